/*
 * Binds five views of MainActivity under a root view (the window's decor view when none is given):
 * the tab bar, the pager, two tip layouts and the training-tip button, each cast to its field's
 * type. unbind nulls the same five fields and drops the target, so a second call throws.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.ui.GifTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Delegating with the decor view makes the whole window the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTabController = Utils.findRequiredViewAsType(source, R.id.ctlTabController, "field 'mTabController'", GifTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mLayoutNoteTip = Utils.findRequiredViewAsType(source, R.id.layoutNoteTip, "field 'mLayoutNoteTip'", FrameLayout.class);
    target.mLayoutTrainingTip = Utils.findRequiredViewAsType(source, R.id.layoutTrainingTip, "field 'mLayoutTrainingTip'", RelativeLayout.class);
    // No type check is made here; the field receives whatever view the layout has under this id.
    target.mBtnTrainingTip = Utils.findRequiredView(source, R.id.btnTrainingTip, "field 'mBtnTrainingTip'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabController = null;
    target.mViewPager = null;
    target.mLayoutNoteTip = null;
    target.mLayoutTrainingTip = null;
    target.mBtnTrainingTip = null;
  }
}
