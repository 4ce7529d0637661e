/*
 * Event carrying the id of the recording session to close.
 */
package com.melsanor.qbank.bean.event;

public class ForceCloseEvent {
    public long recordSessionId;

    public ForceCloseEvent(long recordSessionId) {
        this.recordSessionId = recordSessionId;
    }
}
