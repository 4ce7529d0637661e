/*
 * Connects each view field of ReportActivity to the view with the matching id, and clears the
 * fields again on unbind. The one-argument constructor passes the window's decor view to the
 * second constructor, which does the lookups. unbind nulls the fields so the activity no longer
 * holds its views.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.ui.ScaleFrameLayout;
import com.welbefen.lib.ui.ftv.FixedTextView;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    // Uses the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.containerAll = Utils.findRequiredViewAsType(source, R.id.containerAll, "field 'containerAll'", LinearLayout.class);
    target.btnBar = Utils.findRequiredViewAsType(source, R.id.btnBar, "field 'btnBar'", LinearLayout.class);
    target.tvAccuracy = Utils.findRequiredViewAsType(source, R.id.tvAccuracy, "field 'tvAccuracy'", TextView.class);
    target.tvBeatRate = Utils.findRequiredViewAsType(source, R.id.tvBeatRate, "field 'tvBeatRate'", TextView.class);
    target.tvMotto = Utils.findRequiredViewAsType(source, R.id.tvMotto, "field 'tvMotto'", FixedTextView.class);
    target.tvShareLabel = Utils.findRequiredViewAsType(source, R.id.tvShareLabel, "field 'tvShareLabel'", TextView.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", ScaleFrameLayout.class);
    target.btnPracticeAgain = Utils.findRequiredViewAsType(source, R.id.btnPracticeAgain, "field 'btnPracticeAgain'", TextView.class);
    target.btnShowAnalysis = Utils.findRequiredViewAsType(source, R.id.btnShowAnalysis, "field 'btnShowAnalysis'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerAll = null;
    target.btnBar = null;
    target.tvAccuracy = null;
    target.tvBeatRate = null;
    target.tvMotto = null;
    target.tvShareLabel = null;
    target.btnShare = null;
    target.btnPracticeAgain = null;
    target.btnShowAnalysis = null;
  }
}
