/*
 * Event carrying an int code for a button action, with constants for starting or finishing
 * answering, play and pause. The constructor stores whatever int it gets, replacing the -1
 * default.
 */
package com.melsanor.qbank.bean.event;

public class ButtonClickEvent {
    public static final int EVENT_TYPE_START_ANSWER = 0;
    public static final int EVENT_TYPE_FINISH_ANSWER = 1;
    public static final int EVENT_TYPE_PLAY = 2;
    public static final int EVENT_TYPE_PAUSE = 3;

    public int eventType = -1;

    public ButtonClickEvent(int eventType) {
        this.eventType = eventType;
    }
}
