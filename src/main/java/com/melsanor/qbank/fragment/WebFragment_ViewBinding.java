/*
 * Ties WebFragment's eight view fields to the views of its layout. The constructor looks each one
 * up by id and requires it to exist and have the expected type, and unbind sets them all back to
 * null so the fragment stops referencing its views after teardown.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.R;

/**
 * Binds WebFragment's @BindView fields, in the shape butterknife-compiler generates.
 */
public class WebFragment_ViewBinding implements Unbinder {
    private WebFragment target;

    @UiThread
    public WebFragment_ViewBinding(WebFragment target, View source) {
        this.target = target;

        target.mBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'mBack'", ImageButton.class);
        target.mExit = Utils.findRequiredViewAsType(source, R.id.btnExit, "field 'mExit'", ImageButton.class);
        target.mForward = Utils.findRequiredViewAsType(source, R.id.btnForward, "field 'mForward'", ImageButton.class);
        target.mHome = Utils.findRequiredViewAsType(source, R.id.btnHome, "field 'mHome'", ImageButton.class);
        target.mMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'mMore'", ImageButton.class);
        target.mPageLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mPageLoadingProgressBar'", ProgressBar.class);
        target.mRefresh = Utils.findRequiredViewAsType(source, R.id.btnRefresh, "field 'mRefresh'", ImageButton.class);
        // The view with id webView is taken as a ViewGroup container, so the layout must declare a
        // ViewGroup there; any other view type fails the lookup.
        target.mViewParent = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mViewParent'", ViewGroup.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WebFragment target = this.target;
        // Only one unbind is allowed per binding: target is cleared before the fields, so a second
        // call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBack = null;
        target.mExit = null;
        target.mForward = null;
        target.mHome = null;
        target.mMore = null;
        target.mPageLoadingProgressBar = null;
        target.mRefresh = null;
        target.mViewParent = null;
    }
}
