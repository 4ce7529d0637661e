/*
 * Binds a TrainingListActivity's ultimateRecyclerView field to the view with that id, and clears
 * it again on unbind.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;

public class TrainingListActivity_ViewBinding implements Unbinder {
  private TrainingListActivity target;

  @UiThread
  public TrainingListActivity_ViewBinding(TrainingListActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingListActivity_ViewBinding(TrainingListActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type.
    target.ultimateRecyclerView = Utils.findRequiredViewAsType(source, R.id.ultimateRecyclerView, "field 'ultimateRecyclerView'", UltimateRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TrainingListActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ultimateRecyclerView = null;
  }
}
