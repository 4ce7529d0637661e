/*
 * Looks up AzdActivity's close button and content container in a view tree, stores them in the
 * activity's fields, and clears them again in unbind. The one-argument constructor searches the
 * activity's decor view. A missing view throws, and a second unbind() throws rather than clearing
 * twice.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AzdActivity_ViewBinding implements Unbinder {
  private AzdActivity target;

  @UiThread
  public AzdActivity_ViewBinding(AzdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AzdActivity_ViewBinding(AzdActivity target, View source) {
    this.target = target;

    // btnClose is taken as a plain View with no type check, while containerContent must be a
    // FrameLayout.
    target.btnClose = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
    target.containerContent = Utils.findRequiredViewAsType(source, R.id.containerContent, "field 'containerContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AzdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.containerContent = null;
  }
}
