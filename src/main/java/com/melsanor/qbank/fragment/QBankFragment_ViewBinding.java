/*
 * Butterknife view binding for QBankFragment. The constructor fills nine view fields from the
 * fragment's layout by id and fails at once when a required view is absent or of the wrong type,
 * and unbind releases the same nine fields. Binding must run before the fragment touches these
 * fields, and unbind may run only once per binding.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.R;

public class QBankFragment_ViewBinding implements Unbinder {
  private QBankFragment target;

  @UiThread
  public QBankFragment_ViewBinding(QBankFragment target, View source) {
    this.target = target;

    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rvMain, "field 'rvMain'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvInterview = Utils.findRequiredViewAsType(source, R.id.tvInterview, "field 'mTvInterview'", TextView.class);
    // These three are fetched without a type check, so only their presence is checked, not their
    // class.
    target.mLayoutInterviewTip = Utils.findRequiredView(source, R.id.layoutInterviewTip, "field 'mLayoutInterviewTip'");
    target.mLayoutTitle = Utils.findRequiredView(source, R.id.layoutTitle, "field 'mLayoutTitle'");
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mImgExpandMore = Utils.findRequiredViewAsType(source, R.id.imgExpandMore, "field 'mImgExpandMore'", ImageView.class);
    target.mRvSubjects = Utils.findRequiredViewAsType(source, R.id.rvSubjects, "field 'mRvSubjects'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QBankFragment target = this.target;
    // A binding can be undone only once: target is dropped before the fields, so a repeat call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMain = null;
    target.mToolbar = null;
    target.mTvTitle = null;
    target.mTvInterview = null;
    target.mLayoutInterviewTip = null;
    target.mLayoutTitle = null;
    target.mDivider = null;
    target.mImgExpandMore = null;
    target.mRvSubjects = null;
  }
}
