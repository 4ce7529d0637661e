/*
 * Binds the structured-interview index screen's start button and speech-to-text checkbox into its
 * fields, and nulls them on unbind. The one-argument constructor searches from the window's decor
 * view. A view missing from that tree makes the required lookup fail, naming the field.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InterviewStructIndexActivity_ViewBinding implements Unbinder {
    private InterviewStructIndexActivity target;

    @UiThread
    public InterviewStructIndexActivity_ViewBinding(InterviewStructIndexActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewStructIndexActivity_ViewBinding(InterviewStructIndexActivity target, View source) {
        this.target = target;

        target.btnStart = Utils.findRequiredViewAsType(source, R.id.btnStart, "field 'btnStart'", Button.class);
        target.cbSpeechToText = Utils.findRequiredViewAsType(source, R.id.cbSpeechToText, "field 'cbSpeechToText'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewStructIndexActivity target = this.target;
        // The target is cleared first, so a repeat unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnStart = null;
        target.cbSpeechToText = null;
    }
}
