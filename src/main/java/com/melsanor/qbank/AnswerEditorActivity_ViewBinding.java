/*
 * Connects AnswerEditorActivity's layoutContent, tvReader and editor fields to views found by id
 * under a root view. unbind nulls them and may run only once.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AnswerEditorActivity_ViewBinding implements Unbinder {
  private AnswerEditorActivity target;

  @UiThread
  public AnswerEditorActivity_ViewBinding(AnswerEditorActivity target) {
    // Defaults the lookup root to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnswerEditorActivity_ViewBinding(AnswerEditorActivity target, View source) {
    this.target = target;

    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", FrameLayout.class);
    target.tvReader = Utils.findRequiredViewAsType(source, R.id.tvReader, "field 'tvReader'", TextView.class);
    target.editor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'editor'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerEditorActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContent = null;
    target.tvReader = null;
    target.editor = null;
  }
}
