/*
 * Looks up AzdSplahActivity's skip button and content container in a view tree and stores them in
 * its fields, then clears them in unbind. The one-argument constructor searches the activity's
 * decor view. Both lookups throw if a view is missing or of the wrong type, and a second unbind()
 * throws instead of repeating.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AzdSplahActivity_ViewBinding implements Unbinder {
  private AzdSplahActivity target;

  @UiThread
  public AzdSplahActivity_ViewBinding(AzdSplahActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AzdSplahActivity_ViewBinding(AzdSplahActivity target, View source) {
    this.target = target;

    // The skip button must be a TextView, because the countdown writes its text.
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", TextView.class);
    target.containerContent = Utils.findRequiredViewAsType(source, R.id.containerContent, "field 'containerContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AzdSplahActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so the null check above rejects any later
    // call.
    this.target = null;

    target.btnClose = null;
    target.containerContent = null;
  }
}
