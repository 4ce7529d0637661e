/*
 * Event with an int type code and constants for cleared and closed; the constructor stores any
 * value it gets.
 */
package com.melsanor.qbank.bean.event;

public class BufferEvent {
    public static final int EVENT_TYPE_CLEARED = 0;
    public static final int EVENT_TYPE_CLOSED = 1;

    public int eventType = -1;

    public BufferEvent(int eventType) {
        this.eventType = eventType;
    }
}
