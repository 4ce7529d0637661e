/*
 * Event reporting a recording session's state change by int type, with constants for start,
 * partial, finish, error, pause and stop. The four-argument constructor also carries a result
 * type, meant to be one of the partial or final string constants, and a bestResult string.
 */
package com.melsanor.qbank.bean.event;

public class RecordEvent {
    public static final String RESULT_TYPE_PARTIAL = "partial_result";
    public static final String RESULT_TYPE_FINAL = "final_result";

    public static final int EVENT_TYPE_START = 0;
    public static final int EVENT_TYPE_PARTIAL = 1;
    public static final int EVENT_TYPE_FINISH = 2;
    public static final int EVENT_TYPE_ERROR = 3;
    public static final int EVENT_TYPE_PAUSE = 4;
    public static final int EVENT_TYPE_STOP = 5;

    public long sessionId;
    public int eventType = -1;
    public String resultType;
    public String bestResult;

    /**
     * Leaves resultType and bestResult null.
     */
    public RecordEvent(long sessionId, int eventType) {
        this.sessionId = sessionId;
        this.eventType = eventType;
    }

    public RecordEvent(long sessionId, int eventType, String resultType, String bestResult) {
        this.sessionId = sessionId;
        this.eventType = eventType;
        this.resultType = resultType;
        this.bestResult = bestResult;
    }
}
