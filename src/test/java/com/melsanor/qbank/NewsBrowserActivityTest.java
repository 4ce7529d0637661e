/*
 * Drives the in-app browser through three entry points: a news deep link turned into an article
 * URL, ShareUtils.shareWeb from a plain host activity, and MineFragment.openFeedback, whose
 * started intent is replayed into NewsBrowserActivity. Each test finds the page's system WebView
 * by walking the decor view tree with find, then reads what was loaded from its Robolectric
 * shadow. The class-level Config installs PostRecordingWebView, so a POSTed URL and body can be
 * read back as well. The title text and the action menu's item count show whether the page offers
 * sharing.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.fragment.MineFragment;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** The in-app browser (BrowserActivity / NewsBrowserActivity): news links, title and share, POST pages. */
@RunWith(AppTestRunner.class)
@Config(shadows = NewsBrowserActivityTest.PostRecordingWebView.class)
public class NewsBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's WebView keeps loadUrl's URL but drops postUrl's: this keeps both for the test. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the page calls postUrl; each call overwrites the last pair,
         * so only the most recent post is kept.
         */
        String postedUrl;
        byte[] postedBody;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = body;
        }
    }

    /** The system WebView the TBS web view falls back to here. */
    public static WebView systemView(android.app.Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first, pre-order search: a view is checked before its children, and children in index
     * order, so the first WebView met is returned, or null when the tree has none. For a view that
     * is no ViewGroup the loop condition fails at once.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newsLinkOpensTheArticleWithTitleShareAndJsBridge() {
        Intent intent = new Intent(app, NewsBrowserActivity.class).setData(Uri.parse("ntce://news?infoId=8003"));
        NewsBrowserActivity screen = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();

        // infoId 8003 from the link must become QbankConstants.newsUrl("8003") as the last URL
        // passed to loadUrl.
        assertEquals(QbankConstants.newsUrl("8003"), shadowOf(systemView(screen)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.title_news_detail), ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // One menu item, the share action; the feedback page below expects none.
        assertEquals(1, ((ActionMenuView) screen.findViewById(R.id.actionMenuView)).getMenu().size());
        // JsBridge must be registered on the page under the JavaScript name qbank.
        assertTrue(shadowOf(systemView(screen)).getJavascriptInterface("qbank") instanceof JsBridge);
    }

    @Test
    public void shareGoesOnWithoutTheLocationPermission() {
        // Storage, network and internet are granted but location is not, so a null last permission
        // request shows the share went ahead without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareUtils.shareWeb(host, "https://ntce.example/ntce-c/course.html", "课程", 0, "当教师");
        assertNull(shadowOf(host).getLastRequestedPermission()); // nothing more to ask the user: the share board opens
    }

    @Test
    public void feedbackPagePostsItsParametersWithoutShare() {
        // Clears the session so the feedback page is opened with no signed-in user.
        com.melsanor.qbank.utils.SessionManager.getInstance(app).clear();
        MineFragment.openFeedback(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewsBrowserActivity screen = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();

        // The feedback page is sent with postUrl, not loadUrl, so only the recording shadow holds
        // its URL and form body.
        PostRecordingWebView web = (PostRecordingWebView) org.robolectric.shadow.api.Shadow.extract(systemView(screen));
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID", web.postedUrl);
        String body = new String(web.postedBody, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("nickname=%E5%8C%BF%E5%90%8D%E7%94%A8%E6%88%B7"));
        assertTrue(body, body.contains("openid=") && body.contains("clientVersion=2.3.0_23") && body.contains("osVersion="));
        // No text starting with KEY_ may remain in the body.
        assertFalse(body, body.contains("KEY_"));
        assertEquals(app.getString(R.string.title_feekback), ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // No menu items: the feedback page offers no share.
        assertEquals(0, ((ActionMenuView) screen.findViewById(R.id.actionMenuView)).getMenu().size());
    }
}
