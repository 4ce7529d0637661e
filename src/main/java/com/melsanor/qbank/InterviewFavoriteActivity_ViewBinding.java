/*
 * Links InterviewFavoriteActivity's annotated view fields to the views in its layout and clears
 * those links again. The constructors find each view by id under a root view and assign it to the
 * matching field; unbind detaches the activity and nulls the same fields.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;

public class InterviewFavoriteActivity_ViewBinding implements Unbinder {
    private InterviewFavoriteActivity target;

    @UiThread
    public InterviewFavoriteActivity_ViewBinding(InterviewFavoriteActivity target) {
        // Uses the activity's window decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewFavoriteActivity_ViewBinding(InterviewFavoriteActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has the wrong type, and the message names the
        // field.
        target.mRvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRvList'", UltimateRecyclerView.class);
        target.rgType = Utils.findRequiredViewAsType(source, R.id.rgType, "field 'rgType'", RadioGroup.class);
        target.rbStructrue = Utils.findRequiredViewAsType(source, R.id.rbStructrue, "field 'rbStructrue'", RadioButton.class);
        target.rbRehearse = Utils.findRequiredViewAsType(source, R.id.rbRehearse, "field 'rbRehearse'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewFavoriteActivity target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvList = null;
        target.rgType = null;
        target.rbStructrue = null;
        target.rbRehearse = null;
    }
}
