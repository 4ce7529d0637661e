/*
 * Event carrying the newly selected Subject in a public field.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.Subject;

public class SubjectChangeEvent {
    public Subject subject;

    public SubjectChangeEvent(Subject subject) {
        this.subject = subject;
    }
}
