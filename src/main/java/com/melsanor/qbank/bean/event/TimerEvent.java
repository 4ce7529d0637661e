/*
 * Event reporting a timer session's start, progress or finish by int code. progress is set only by
 * the three-argument constructor and is otherwise 0.
 */
package com.melsanor.qbank.bean.event;

public class TimerEvent {
    public static final int EVENT_TYPE_START = 0;
    public static final int EVENT_TYPE_PROGRESS = 1;
    public static final int EVENT_TYPE_FINISH = 2;

    public long sessionId;
    public int eventType;
    public long progress;
    public TimerEvent(long sessionId, int eventType) {
        this.sessionId = sessionId;
        this.eventType = eventType;
    }

    public TimerEvent(long sessionId, int eventType,long progress) {
        this.sessionId = sessionId;
        this.eventType = eventType;
        this.progress = progress;
    }
}
