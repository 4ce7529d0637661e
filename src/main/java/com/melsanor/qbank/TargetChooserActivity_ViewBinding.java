/*
 * Binds the target list and the tip text view to TargetChooserActivity's fields and clears them in
 * unbind. The binding keeps the activity only until the first unbind.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TargetChooserActivity_ViewBinding implements Unbinder {
  private TargetChooserActivity target;

  @UiThread
  public TargetChooserActivity_ViewBinding(TargetChooserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TargetChooserActivity_ViewBinding(TargetChooserActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if recyclerTarget is missing or is not a RecyclerView.
    target.recyclerTarget = Utils.findRequiredViewAsType(source, R.id.recyclerTarget, "field 'recyclerTarget'", RecyclerView.class);
    // The view with id tvTargetTip goes into the field mTvTargetTip; the id and field names
    // differ.
    target.mTvTargetTip = Utils.findRequiredViewAsType(source, R.id.tvTargetTip, "field 'mTvTargetTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetChooserActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTarget = null;
    target.mTvTargetTip = null;
  }
}
