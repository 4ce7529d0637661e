/*
 * Finds the rehearse index screen's change and subject text views, its start button and its
 * subject layout, and writes them into that activity's fields. unbind sets all four fields back to
 * null. The one-argument constructor searches from the window's decor view, so it only works after
 * the content view is set. Each lookup is required, so a missing id fails at bind time with the
 * field name in the message.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InterviewRehearseIndexActivity_ViewBinding implements Unbinder {
    private InterviewRehearseIndexActivity target;

    @UiThread
    public InterviewRehearseIndexActivity_ViewBinding(InterviewRehearseIndexActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewRehearseIndexActivity_ViewBinding(InterviewRehearseIndexActivity target, View source) {
        this.target = target;

        target.tvChange = Utils.findRequiredViewAsType(source, R.id.tvChange, "field 'tvChange'", TextView.class);
        target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tvSubject, "field 'tvSubject'", TextView.class);
        target.btnStart = Utils.findRequiredViewAsType(source, R.id.btnStart, "field 'btnStart'", Button.class);
        target.layoutSubject = Utils.findRequiredView(source, R.id.layoutSubject, "field 'layoutSubject'");
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewRehearseIndexActivity target = this.target;
        // Unbind works only once. A second call finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvChange = null;
        target.tvSubject = null;
        target.btnStart = null;
        target.layoutSubject = null;
    }
}
