/*
 * Binds the six annotated views of AnswerSheetActivity from a root view and clears them on unbind.
 * The one-argument constructor uses the activity's decor view as that root. Each lookup is
 * required, so a layout missing any of these ids fails when binding instead of leaving a null
 * field behind for setupViews to hit.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AnswerSheetActivity_ViewBinding implements Unbinder {
  private AnswerSheetActivity target;

  @UiThread
  public AnswerSheetActivity_ViewBinding(AnswerSheetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnswerSheetActivity_ViewBinding(AnswerSheetActivity target, View source) {
    this.target = target;

    target.containerStatistics = Utils.findRequiredViewAsType(source, R.id.containerStatistics, "field 'containerStatistics'", RelativeLayout.class);
    target.viewSepLine = Utils.findRequiredView(source, R.id.viewSepLine, "field 'viewSepLine'");
    target.tvTotalCount = Utils.findRequiredViewAsType(source, R.id.tvTotalCount, "field 'tvTotalCount'", TextView.class);
    target.tvSubCount = Utils.findRequiredViewAsType(source, R.id.tvSubCount, "field 'tvSubCount'", TextView.class);
    target.rvAnswerStatus = Utils.findRequiredViewAsType(source, R.id.rvAnswerStatus, "field 'rvAnswerStatus'", RecyclerView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btnCommit, "field 'btnCommit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerSheetActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call; the view fields are
    // then nulled on the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerStatistics = null;
    target.viewSepLine = null;
    target.tvTotalCount = null;
    target.tvSubCount = null;
    target.rvAnswerStatus = null;
    target.btnCommit = null;
  }
}
