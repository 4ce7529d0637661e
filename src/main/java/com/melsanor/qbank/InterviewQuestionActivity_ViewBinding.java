/*
 * Binds the views of InterviewQuestionActivity's layout to its fields and clears them again on
 * unbind. The two-argument constructor looks up each required id in the given root view and casts
 * it to the field's type, and the one-argument form uses the activity's decor view as that root.
 * unbind nulls every field it set and drops its own target, so a second call throws.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.ui.SpeechRecorder;

public class InterviewQuestionActivity_ViewBinding implements Unbinder {
    private InterviewQuestionActivity target;

    /**
     * Searches the whole window, so it must run after the activity's content view is set.
     */
    @UiThread
    public InterviewQuestionActivity_ViewBinding(InterviewQuestionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewQuestionActivity_ViewBinding(InterviewQuestionActivity target, View source) {
        this.target = target;
        // The recorder and player fields both use the SpeechRecorder type, bound to two different
        // ids.
        target.speechRecorder = Utils.findRequiredViewAsType(source, R.id.speechRecorder, "field 'speechRecorder'", SpeechRecorder.class);
        target.speechPlayer = Utils.findRequiredViewAsType(source, R.id.speechPlayer, "field 'speechPlayer'", SpeechRecorder.class);
        // These two are bound as plain View without a cast, so a view of any type at these ids is
        // accepted.
        target.layoutAnswer = Utils.findRequiredView(source, R.id.layoutAnswer, "field 'layoutAnswer'");
        target.layoutAnswerText = Utils.findRequiredView(source, R.id.layoutAnswerText, "field 'layoutAnswerText'");
        // A missing id or a view of another type makes the lookup throw, with the field name in
        // the message.
        target.layoutController = Utils.findRequiredViewAsType(source, R.id.layoutController, "field 'layoutController'", LinearLayout.class);
        target.layoutPre = Utils.findRequiredViewAsType(source, R.id.layoutPre, "field 'layoutPre'", LinearLayout.class);
        target.layoutNext = Utils.findRequiredViewAsType(source, R.id.layoutNext, "field 'layoutNext'", LinearLayout.class);
        target.layoutFavorite = Utils.findRequiredViewAsType(source, R.id.layoutFavorite, "field 'layoutFavorite'", FrameLayout.class);
        target.tvFavorite = Utils.findRequiredViewAsType(source, R.id.tvFavorite, "field 'tvFavorite'", TextView.class);
        target.layoutPracticeAgain = Utils.findRequiredViewAsType(source, R.id.layoutPracticeAgain, "field 'layoutPracticeAgain'", FrameLayout.class);
        target.layoutEdit = Utils.findRequiredViewAsType(source, R.id.layoutEdit, "field 'layoutEdit'", RelativeLayout.class);
        target.tvNoteTitle = Utils.findRequiredViewAsType(source, R.id.tvNoteTitle, "field 'tvNoteTitle'", TextView.class);
        target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
        target.tvRecogState = Utils.findRequiredViewAsType(source, R.id.tvRecogState, "field 'tvRecogState'", TextView.class);
        target.tvAnswerText = Utils.findRequiredViewAsType(source, R.id.tvAnswerText, "field 'tvAnswerText'", TextView.class);
        target.tvRecordAgain = Utils.findRequiredViewAsType(source, R.id.tvRecordAgain, "field 'tvRecordAgain'", TextView.class);
        target.tvRecordCancel = Utils.findRequiredViewAsType(source, R.id.tvRecordCancel, "field 'tvRecordCancel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewQuestionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a repeated unbind fail the check above instead
        // of running twice.
        this.target = null;

        // Drops the activity's references to its views so they are no longer held after unbind.
        target.speechRecorder = null;
        target.speechPlayer = null;
        target.layoutAnswer = null;
        target.layoutAnswerText = null;
        target.layoutController = null;
        target.layoutPre = null;
        target.layoutNext = null;
        target.layoutFavorite = null;
        target.tvFavorite = null;
        target.layoutPracticeAgain = null;
        target.layoutEdit = null;
        target.tvNoteTitle = null;
        target.tvEdit = null;
        target.tvRecogState = null;
        target.tvAnswerText = null;
        target.tvRecordAgain = null;
        target.tvRecordCancel = null;
    }
}
