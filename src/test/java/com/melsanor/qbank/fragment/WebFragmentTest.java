/*
 * Robolectric tests of WebFragment in a bare AppCompatActivity, each loading a bundled asset page
 * through the KEY_URL argument. One shows the toolbar, clicks its more button, and checks the URL
 * the web view last loaded and that file access is off. The other runs the web view's file chooser
 * through its chrome client and returns a picked content URI through the host's activity result.
 */
package com.melsanor.qbank.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melsanor.qbank.NewsBrowserActivityTest;
import com.melsanor.qbank.R;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** WebFragment's toolbar page load goes to this machine's server setting, never to the fixed IP the code names. */
@RunWith(AppTestRunner.class)
public class WebFragmentTest {
    @Test
    public void moreButtonLoadsThePageFromTheServerSetting() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() runs onCreate.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        WebFragment web = WebFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(WebFragment.KEY_URL, "file:///android_asset/index.html");
        args.putBoolean(WebFragment.KEY_TOOLBAR_VISIBLE, true);
        web.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commitNow();
        // Idling the main looper runs work the fragment posted while starting, before the button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        host.findViewById(R.id.btnMore).performClick();
        WebView page = NewsBrowserActivityTest.systemView(host);
        // The expected URL is the server setting's URL with a trailing slash added.
        assertEquals(TestEnv.server().url() + "/", shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getAllowFileAccess()); // the page's scripts reach the bridge, not the device's files
    }

    @Test
    public void fileChosenForThePageReachesIt() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebFragment web = WebFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(WebFragment.KEY_URL, "file:///android_asset/index.html");
        web.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the page's file input asks for an image: the system chooser opens, the user picks one
        WebView page = NewsBrowserActivityTest.systemView(host);
        // A one-element array, so the callback lambda can store the result; a lambda may only
        // capture effectively final locals.
        Uri[][] chosen = {null};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public Intent createIntent() { return null; }
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
        });
        // receiveResult matches the started chooser intent to its request and delivers the result
        // to the host, which passes it on to the fragment.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The page's callback must receive exactly one URI: the picked one.
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }
}
