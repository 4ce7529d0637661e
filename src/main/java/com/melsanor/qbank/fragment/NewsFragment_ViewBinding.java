/*
 * Connects NewsFragment's mRecyclerView field to the view with id ultimateRecyclerView in the
 * given root, and clears that field in unbind. A second unbind throws because target is already
 * null.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.melsanor.qbank.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not an UltimateRecyclerView, so layout errors
    // fail at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ultimateRecyclerView, "field 'mRecyclerView'", UltimateRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as released, which is what the check above tests on the
    // next call.
    this.target = null;

    target.mRecyclerView = null;
  }
}
