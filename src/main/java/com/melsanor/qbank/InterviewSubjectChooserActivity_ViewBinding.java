/*
 * Binds the subject chooser's group radio group and subject list into its fields, and nulls both
 * on unbind. When no root is given, it searches from the window's decor view. Both lookups are
 * required, so the layout must contain both ids or binding fails, naming the field.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InterviewSubjectChooserActivity_ViewBinding implements Unbinder {
    private InterviewSubjectChooserActivity target;

    @UiThread
    public InterviewSubjectChooserActivity_ViewBinding(InterviewSubjectChooserActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InterviewSubjectChooserActivity_ViewBinding(InterviewSubjectChooserActivity target, View source) {
        this.target = target;

        target.rgMidSubject = Utils.findRequiredViewAsType(source, R.id.rgMidSubject, "field 'rgMidSubject'", RadioGroup.class);
        target.rvSubjects = Utils.findRequiredViewAsType(source, R.id.rvSubjects, "field 'rvSubjects'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterviewSubjectChooserActivity target = this.target;
        // A second unbind sees the cleared target and throws instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rgMidSubject = null;
        target.rvSubjects = null;
    }
}
