/*
 * Event carrying the newly selected Target in a public field.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.Target;

public class TargetChangeEvent {
    public Target target;

    public TargetChangeEvent(Target target) {
        this.target = target;
    }
}
