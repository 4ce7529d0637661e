/*
 * Event carrying the id of the recording session to start.
 */
package com.melsanor.qbank.bean.event;

public class ForceStartEvent {
    public long recordSessionId;

    public ForceStartEvent(long recordSessionId) {
        this.recordSessionId = recordSessionId;
    }
}
