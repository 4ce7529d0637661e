/*
 * Looks up the activity's list and tip text views by id and assigns them to its fields, then
 * clears both fields again on unbind.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TargetChooserNewActivity_ViewBinding implements Unbinder {
  private TargetChooserNewActivity target;

  @UiThread
  public TargetChooserNewActivity_ViewBinding(TargetChooserNewActivity target) {
    // Uses the window's decor view as the search root when no source view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TargetChooserNewActivity_ViewBinding(TargetChooserNewActivity target, View source) {
    this.target = target;

    // Required lookups: a missing view or one of the wrong type throws rather than leaving the
    // field null.
    target.recyclerTarget = Utils.findRequiredViewAsType(source, R.id.recyclerTarget, "field 'recyclerTarget'", RecyclerView.class);
    target.mTvTargetTip = Utils.findRequiredViewAsType(source, R.id.tvTargetTip, "field 'mTvTargetTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetChooserNewActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTarget = null;
    target.mTvTargetTip = null;
  }
}
