/*
 * Looks up the toolbar and list views of InterviewIndexActivity, by default in its decor view,
 * assigns them to its fields, and sets them back to null on unbind.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InterviewIndexActivity_ViewBinding implements Unbinder {

    private InterviewIndexActivity target;

    @UiThread
    public InterviewIndexActivity_ViewBinding(InterviewIndexActivity target) {
        // Uses the decor view as root, so both ids must exist once the content view is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewIndexActivity_ViewBinding(InterviewIndexActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.rvMain = Utils.findRequiredViewAsType(source, R.id.rvMain, "field 'rvMain'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewIndexActivity target = this.target;
        // A second unbind finds target already null and throws, because the first call cleared it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.rvMain = null;


    }
}
