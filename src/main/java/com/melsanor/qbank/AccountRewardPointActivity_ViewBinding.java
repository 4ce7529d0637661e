/*
 * Connects AccountRewardPointActivity's view fields to views in a layout tree. The constructor
 * looks up each field's view by resource id and casts it to the field's type. unbind clears the
 * fields again and can be called once per binding.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.melsanor.qbank.ui.GifTabLayout;

public class AccountRewardPointActivity_ViewBinding implements Unbinder {
  private AccountRewardPointActivity target;

  @UiThread
  public AccountRewardPointActivity_ViewBinding(AccountRewardPointActivity target) {
    // With no root given, the lookup starts at the activity window's decor view, so the content
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountRewardPointActivity_ViewBinding(AccountRewardPointActivity target,
      View source) {
    this.target = target;

    // A missing id or wrong view type stops binding with an error that names the quoted field.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mLayoutHeader = Utils.findRequiredViewAsType(source, R.id.layoutHeader, "field 'mLayoutHeader'", LinearLayout.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layoutScore, "field 'layoutScore'", LinearLayout.class);
    target.imgUserAvatar = Utils.findRequiredViewAsType(source, R.id.imgUserAvatar, "field 'imgUserAvatar'", SelectableRoundedImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.imgUserVip = Utils.findRequiredViewAsType(source, R.id.imgUserVip, "field 'imgUserVip'", ImageView.class);
    target.mTabController = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabController'", GifTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.tvRewardPointMall = Utils.findRequiredViewAsType(source, R.id.tvRewardPointMall, "field 'tvRewardPointMall'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountRewardPointActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views.
    target.mAppBarLayout = null;
    target.mLayoutHeader = null;
    target.layoutScore = null;
    target.imgUserAvatar = null;
    target.tvUserName = null;
    target.tvScore = null;
    target.imgUserVip = null;
    target.mTabController = null;
    target.mViewPager = null;
    target.tvRewardPointMall = null;
  }
}
