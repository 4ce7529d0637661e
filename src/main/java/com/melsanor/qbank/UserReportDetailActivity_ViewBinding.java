/*
 * Binds the four view fields of UserReportDetailActivity and later clears them. The constructor
 * finds each required view by id under the given root and assigns it to the activity, and unbind
 * sets those fields and its own target to null. A second unbind throws IllegalStateException.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserReportDetailActivity_ViewBinding implements Unbinder {

  private UserReportDetailActivity target;

  @UiThread
  public UserReportDetailActivity_ViewBinding(UserReportDetailActivity target) {
    // Uses the window's decor view as the root, so views anywhere in the activity's layout are
    // found.
    this(target,target.getWindow().getDecorView());
  }

  @UiThread
  public UserReportDetailActivity_ViewBinding(UserReportDetailActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source,R.id.recyclerView,"field \'recyclerView\'",RecyclerView.class);
    target.btnShare = Utils.findRequiredView(source,R.id.btnShare,"field \'btnShare\'");
    target.layoutAzd = Utils.findRequiredView(source,R.id.layoutAzd,"field \'layoutAzd\'");
    target.shadow = Utils.findRequiredView(source,R.id.shadow,"field \'shadow\'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserReportDetailActivity target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;

      target.recyclerView = null;
      target.btnShare = null;
      target.layoutAzd = null;
      target.shadow = null;
    }
  }
}
