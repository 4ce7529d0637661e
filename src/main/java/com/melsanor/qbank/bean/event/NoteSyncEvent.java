/*
 * Event holding a single immediately flag, set in the constructor and changeable through
 * setImmediately.
 */
package com.melsanor.qbank.bean.event;

public class NoteSyncEvent {
    private boolean isImmediately;
    public NoteSyncEvent(boolean isImmediately){
        this.isImmediately = isImmediately;
    }

    public boolean isImmediately() {
        return isImmediately;
    }

    public void setImmediately(boolean immediately) {
        isImmediately = immediately;
    }
}
