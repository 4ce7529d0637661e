/*
 * Wires fourteen views of NoteEditorActivity to its fields under a root view: the title input, a
 * CardView with three text lines, the content frame, the recorder area with its wave, timer and
 * stop button, and a tip layout with three bubble tips. Each lookup is required and type-checked,
 * so a layout that lacks one of these ids or uses another view class makes binding fail. unbind
 * undoes the assignments field by field and drops the target reference.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.library.bubbleview.BubbleTextView;
import com.melsanor.qbank.ui.RecordWave;

public class NoteEditorActivity_ViewBinding implements Unbinder {
  private NoteEditorActivity target;

  @UiThread
  public NoteEditorActivity_ViewBinding(NoteEditorActivity target) {
    // Without an explicit source the activity's decor view is searched, so the activity must have
    // called setContentView first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteEditorActivity_ViewBinding(NoteEditorActivity target, View source) {
    this.target = target;

    target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
    target.containerQInfo = Utils.findRequiredViewAsType(source, R.id.containerQInfo, "field 'containerQInfo'", CardView.class);
    target.tvQType = Utils.findRequiredViewAsType(source, R.id.tvQType, "field 'tvQType'", TextView.class);
    target.tvQTitle = Utils.findRequiredViewAsType(source, R.id.tvQTitle, "field 'tvQTitle'", TextView.class);
    target.tvQSource = Utils.findRequiredViewAsType(source, R.id.tvQSource, "field 'tvQSource'", TextView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", FrameLayout.class);
    target.recordWave = Utils.findRequiredViewAsType(source, R.id.recordWave, "field 'recordWave'", RecordWave.class);
    target.layoutRecorder = Utils.findRequiredViewAsType(source, R.id.layoutRecorder, "field 'layoutRecorder'", RelativeLayout.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TextView.class);
    target.imgRecorderStop = Utils.findRequiredViewAsType(source, R.id.imgRecorderStop, "field 'imgRecorderStop'", ImageView.class);
    target.layoutTip = Utils.findRequiredViewAsType(source, R.id.layoutTip, "field 'layoutTip'", RelativeLayout.class);
    // The three tips must be BubbleTextView instances from the bubbleview library; plain TextViews
    // at these ids would fail the type check.
    target.tvTipAddNoteTitle = Utils.findRequiredViewAsType(source, R.id.tvTipAddNoteTitle, "field 'tvTipAddNoteTitle'", BubbleTextView.class);
    target.tvTipAddNoteContent = Utils.findRequiredViewAsType(source, R.id.tvTipAddNoteContent, "field 'tvTipAddNoteContent'", BubbleTextView.class);
    target.tvTipAddNoteBar = Utils.findRequiredViewAsType(source, R.id.tvTipAddNoteBar, "field 'tvTipAddNoteBar'", BubbleTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled before the views are cleared, so a
    // repeated unbind throws at once instead of touching the activity again.
    NoteEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTitle = null;
    target.containerQInfo = null;
    target.tvQType = null;
    target.tvQTitle = null;
    target.tvQSource = null;
    target.layoutContent = null;
    target.recordWave = null;
    target.layoutRecorder = null;
    target.tvTimer = null;
    target.imgRecorderStop = null;
    target.layoutTip = null;
    target.tvTipAddNoteTitle = null;
    target.tvTipAddNoteContent = null;
    target.tvTipAddNoteBar = null;
  }
}
