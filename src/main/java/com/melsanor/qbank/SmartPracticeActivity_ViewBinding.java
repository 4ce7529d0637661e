/*
 * Finds the four views SmartPracticeActivity uses for its countdown and assigns them to its
 * fields, then nulls them in unbind. unbind can succeed only once per binding.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SmartPracticeActivity_ViewBinding implements Unbinder {
  private SmartPracticeActivity target;

  @UiThread
  public SmartPracticeActivity_ViewBinding(SmartPracticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmartPracticeActivity_ViewBinding(SmartPracticeActivity target, View source) {
    this.target = target;

    // Typed lookups throw, naming the field, if the id is missing or the view has another class.
    // viewCircle is accepted as any View.
    target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tvMemberCount, "field 'tvMemberCount'", TextView.class);
    target.containerAnim = Utils.findRequiredViewAsType(source, R.id.containerAnim, "field 'containerAnim'", FrameLayout.class);
    target.ivCountDown = Utils.findRequiredViewAsType(source, R.id.ivCountDown, "field 'ivCountDown'", ImageView.class);
    target.viewCircle = Utils.findRequiredView(source, R.id.viewCircle, "field 'viewCircle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartPracticeActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMemberCount = null;
    target.containerAnim = null;
    target.ivCountDown = null;
    target.viewCircle = null;
  }
}
