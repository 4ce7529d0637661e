/*
 * Binds eight views from a ShareActivity2 layout to the activity's fields when it is constructed,
 * and sets those fields back to null in unbind. The binding holds its target only until the first
 * unbind, and any later call throws.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.ui.ScaleFrameLayout;

public class ShareActivity2_ViewBinding implements Unbinder {
  private ShareActivity2 target;

  @UiThread
  public ShareActivity2_ViewBinding(ShareActivity2 target) {
    // The one-argument form searches the whole window decor view, so every id below must be
    // somewhere in the inflated content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareActivity2_ViewBinding(ShareActivity2 target, View source) {
    this.target = target;

    // Each typed lookup throws, naming the field, when the id is absent or the view is not of the
    // given class, so layout edits must keep these ids and types.
    target.containerContent = Utils.findRequiredViewAsType(source, R.id.containerContent, "field 'containerContent'", RelativeLayout.class);
    target.containerIcon = Utils.findRequiredViewAsType(source, R.id.containerIcon, "field 'containerIcon'", LinearLayout.class);
    target.btnWechat = Utils.findRequiredViewAsType(source, R.id.btnWechat, "field 'btnWechat'", ScaleFrameLayout.class);
    target.btnFriendCircle = Utils.findRequiredViewAsType(source, R.id.btnFriendCircle, "field 'btnFriendCircle'", ScaleFrameLayout.class);
    target.btnQQ = Utils.findRequiredViewAsType(source, R.id.btnQQ, "field 'btnQQ'", ScaleFrameLayout.class);
    target.btnQzone = Utils.findRequiredViewAsType(source, R.id.btnQzone, "field 'btnQzone'", ScaleFrameLayout.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ScaleFrameLayout.class);
    // btnClose is looked up without a class check, so any View with this id is accepted.
    target.btnClose = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity2 target = this.target;
    // Because target is nulled before the fields are cleared, a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerContent = null;
    target.containerIcon = null;
    target.btnWechat = null;
    target.btnFriendCircle = null;
    target.btnQQ = null;
    target.btnQzone = null;
    target.btnSave = null;
    target.btnClose = null;
  }
}
