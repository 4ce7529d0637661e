/*
 * Connects RewardListActivity's two @BindView fields to views found by id under a source view; the
 * one-argument constructor uses the activity's decor view. unbind nulls both fields and forgets
 * the target, so a second call throws IllegalStateException.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;

public class RewardListActivity_ViewBinding implements Unbinder {
  private RewardListActivity target;

  @UiThread
  public RewardListActivity_ViewBinding(RewardListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardListActivity_ViewBinding(RewardListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType treats both ids as required, so the layout must contain views of
    // these types.
    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRvList'", UltimateRecyclerView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any repeat call hit the IllegalStateException above.
    this.target = null;

    target.mRvList = null;
    target.errorView = null;
  }
}
