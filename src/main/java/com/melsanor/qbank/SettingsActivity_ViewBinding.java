/*
 * Binds and clears SettingsActivity's list view: the constructor finds R.id.rvSetting in the
 * source view, which by default is the window's decor view, and stores it in mRvSetting.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.mRvSetting = Utils.findRequiredViewAsType(source, R.id.rvSetting, "field 'mRvSetting'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Because target is set to null on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvSetting = null;
  }
}
