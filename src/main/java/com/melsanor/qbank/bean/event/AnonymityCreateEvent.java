/*
 * Event with one mutable flag, isContinue, set in the constructor and exposed through a getter and
 * a setter.
 */
package com.melsanor.qbank.bean.event;

public class AnonymityCreateEvent {


    public AnonymityCreateEvent(boolean isContinue) {
        this.isContinue = isContinue;
    }

    boolean isContinue;

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }
}
