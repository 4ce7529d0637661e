/*
 * Connects an InputTextView to its child views. The constructor finds each required view by id,
 * stores it in the target's fields and attaches listeners that forward clicks and checkbox changes
 * to the target's methods; unbind undoes all of this. The view references kept here exist only so
 * that unbind can detach those listeners.
 */
package com.melsanor.qbank.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsanor.qbank.R;

public class InputTextView_ViewBinding implements Unbinder {
  private InputTextView target;

  private View ivClearView;

  private View pwdToggleView;

  private View smsButtonView;

  @UiThread
  public InputTextView_ViewBinding(InputTextView target) {
    // The view itself is used as the search root, because its children are inflated into it.
    this(target, target);
  }

  @UiThread
  public InputTextView_ViewBinding(final InputTextView target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view fails here with an exception that names the field from the
    // description string, so layout ids and field types must match.
    target.tvInputErrorHint = Utils.findRequiredViewAsType(source, R.id.tvInputErrorHint, "field 'tvInputErrorHint'", TextView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'clearInput'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    // The debouncing listener drops clicks that arrive before it has re-armed, so a rapid double
    // tap runs clearInput once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbPwdVisibleState, "field 'cbPwdVisibleState' and method 'togglePwdVisibleState'");
    target.cbPwdVisibleState = Utils.castView(view, R.id.cbPwdVisibleState, "field 'cbPwdVisibleState'", CheckBox.class);
    pwdToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.togglePwdVisibleState(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGetSmsCode, "field 'tvGetSmsCode' and method 'sendSmsCode'");
    target.tvGetSmsCode = Utils.castView(view, R.id.tvGetSmsCode, "field 'tvGetSmsCode'", TextView.class);
    smsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSmsCode();
      }
    });
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InputTextView target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInputErrorHint = null;
    target.et = null;
    target.ivClear = null;
    target.cbPwdVisibleState = null;
    target.tvGetSmsCode = null;
    target.line = null;

    ivClearView.setOnClickListener(null);
    ivClearView = null;
    ((CompoundButton) pwdToggleView).setOnCheckedChangeListener(null);
    pwdToggleView = null;
    smsButtonView.setOnClickListener(null);
    smsButtonView = null;
  }
}
