/*
 * Event reporting an MP3 encoding step for a session, with type constants for started, progress,
 * finished, failed and length. Only sessionId and eventType come from the constructor. progress,
 * length and md5 keep their defaults unless they are assigned directly.
 */
package com.melsanor.qbank.bean.event;

public class Mp3EncodeEvent {
    public static final int EVENT_TYPE_STARTED = 0;
    public static final int EVENT_TYPE_PROGRESS = 1;
    public static final int EVENT_TYPE_FINISHED = 2;
    public static final int EVENT_TYPE_FAILED = 3;
    public static final int EVENT_TYPE_LENGTH = 4;

    public long sessionId;
    /**
     * The constructor always overwrites this -1 default.
     */
    public int eventType = -1;
    public int progress;
    public long length;
    public String md5;

    public Mp3EncodeEvent(long sessionId, int eventType) {
        this.sessionId = sessionId;
        this.eventType = eventType;
    }
}
