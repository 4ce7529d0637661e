/*
 * Builds its screen in code as a vertical stack of an optional header, a horizontal progress bar
 * and a content frame, then loads the Intent's URL in one of three ways: through openDocument, as
 * a form POST, or as a plain load. The extras are copied, parseExtras reads and strips the known
 * keys, and the rest becomes the POST body. The web view and any document reader share
 * contentLayout, and refreshContent shows the web view only while no reader is set.
 * closeReaderView, onBackPressed and onDestroy all check readerView first, so the reader is
 * stopped before the page is shown again or the screen is torn down.
 */
package com.melsanor.tbs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * In-app browser. The page URL is the Intent's data; extras: KEY_TITLE (title shown),
 * KEY_TITLE_VISIBLE (show the title bar, default true), KEY_TOOLBAR_VISIBLE (a page navigation bar:
 * every caller turns it off and this browser has none), KEY_POST (load the page
 * with a form POST of the remaining String/number/boolean extras). A document link that
 * canOpenFile accepts goes to openDocument, which subclasses show in a TbsReaderView. Back goes
 * from the reader to the page, then back in the page history, then closes.
 */
public class BrowserActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_TITLE_VISIBLE = "KEY_TITLE_VISIBLE";
    public static final String KEY_TOOLBAR_VISIBLE = "KEY_TOOLBAR_VISIBLE";
    public static final String KEY_SHARE_VISIBLE = "KEY_SHARE_VISIBLE";
    public static final String KEY_POST = "KEY_POST";

    protected Uri pageUri;
    protected String pageTitle;
    protected X5WebView webView;
    protected TbsReaderView readerView;
    protected FrameLayout contentLayout;
    protected ProgressBar progressBar;
    protected boolean titleVisible = true;
    protected boolean toolbarVisible = true;
    protected boolean post;
    /**
     * Starts empty so it is never null; onCreate replaces it with the extras left after
     * parseExtras.
     */
    private Bundle postParams = new Bundle();
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUri = getIntent().getData();
        // Works on a copy, so the removals in parseExtras leave the Intent's own extras untouched;
        // with no extras at all it gets an empty Bundle, so parseExtras and buildPostBody need no
        // null checks.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        parseExtras(extras);
        // Holds only what parseExtras left, e.g. extras {KEY_TITLE:"Help", KEY_POST:true, id:"5"}
        // leave {id:"5"} as the POST form.
        postParams = extras;
        // An Intent with no data gives "", which then reaches the load below.
        String url = getUrlFromUri(pageUri);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // headerView stays null when the title bar is off, so updateTitle then changes nothing.
        if (titleVisible) {
            headerView = createHeaderView();
            if (headerView != null) {
                root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        // Zero height with weight 1 gives the content frame all the height left under the header
        // and the progress bar.
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Must run after contentLayout exists, because the web view is added to it, and before the
        // load below, which uses webView.
        initWebView();
        // The document check comes first, so a URL that canOpenFile accepts is never posted, even
        // when KEY_POST is set.
        if (canOpenFile(url)) {
            openDocument(url);
        } else if (post) {
            // The body is URL-encoded and therefore plain ASCII, so its bytes do not depend on the
            // default charset.
            webView.postUrl(url, buildPostBody(postParams).getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    }

    /**
     * Creates the web view as the first child of contentLayout and hooks its page events.
     */
    protected void initWebView() {
        webView = new X5WebView(this);
        contentLayout.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading the link itself; false lets it
                // load in place.
                if (canOpenFile(url)) {
                    openDocument(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The page has finished, so its final title replaces any title taken from
                // onReceivedTitle.
                updateTitle(view.getTitle(), url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows only below 100, so a page that ends at 100 hides it without
                // waiting for onPageFinished.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle(title, view.getUrl());
            }
        });
    }

    protected String getUrlFromUri(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    /**
     * A toolbar with the page title and a back button.
     */
    protected View createHeaderView() {
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(pageTitle);
        toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen at once, skipping the page history that the back key walks
                // through.
                finish();
            }
        });
        return toolbar;
    }

    /**
     * Reads and removes the extras this screen knows; what remains is the POST form.
     */
    protected void parseExtras(Bundle bundle) {
        if (bundle.containsKey(KEY_TITLE)) {
            pageTitle = bundle.getString(KEY_TITLE);
            bundle.remove(KEY_TITLE);
        }
        // Each flag is removed even when absent, so none of these keys can reach the POST body;
        // the defaults are title shown, toolbar shown and no POST.
        titleVisible = bundle.getBoolean(KEY_TITLE_VISIBLE, true);
        bundle.remove(KEY_TITLE_VISIBLE);
        toolbarVisible = bundle.getBoolean(KEY_TOOLBAR_VISIBLE, true);
        bundle.remove(KEY_TOOLBAR_VISIBLE);
        post = bundle.getBoolean(KEY_POST, false);
        bundle.remove(KEY_POST);
    }

    /**
     * Shows the page's own title when no title was given.
     */
    protected void updateTitle(String title, String url) {
        // The page's title is used only when the caller gave none and no document is open, so a
        // title that arrives during reading does not replace the document view's header.
        if (TextUtils.isEmpty(pageTitle) && headerView instanceof Toolbar && readerView == null) {
            ((Toolbar) headerView).setTitle(title);
        }
    }

    /**
     * The base accepts nothing, so every URL is loaded in the web view; subclasses widen this.
     */
    protected boolean canOpenFile(String url) {
        return false;
    }

    protected void openDocument(String url) {
        // Without an override a document link just loads in the web view.
        webView.loadUrl(url);
    }

    protected void showReaderView() {
    }

    /**
     * readerView is set to null before refreshContent runs, because refreshContent reads it to
     * decide that the web view shows again.
     */
    protected void closeReaderView() {
        if (readerView != null) {
            readerView.onStop();
            contentLayout.removeView(readerView);
            readerView = null;
        }
        refreshContent(webView);
    }

    /**
     * The web view shows only while no document reader is open.
     */
    protected void refreshContent(WebView webView) {
        if (webView != null) {
            webView.setVisibility(readerView == null ? View.VISIBLE : View.GONE);
        }
    }

    private static String buildPostBody(Bundle params) {
        StringBuilder body = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Only String, Number and Boolean values become form fields; other extras are skipped.
            // Keys and values are URL-encoded, and '&' goes only between pairs, e.g. {name:"a b",
            // n:3} gives "name=a+b&n=3" in keySet order.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                try {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return body.toString();
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    public void onBackPressed() {
        // Back steps out in order: the open document first, then the page history, and only then
        // the screen itself.
        if (readerView != null) {
            closeReaderView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The reader is stopped and the web view destroyed before the framework's own teardown in
        // super.onDestroy.
        if (readerView != null) {
            readerView.onStop();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
