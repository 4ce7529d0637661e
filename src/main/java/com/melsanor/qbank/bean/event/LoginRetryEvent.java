/*
 * Wraps a LoginEvent; the no-argument constructor leaves it null until setEvent is called.
 */
package com.melsanor.qbank.bean.event;

import com.welbefen.lib.bean.LoginEvent;

public class LoginRetryEvent {
    LoginEvent event;

    public LoginRetryEvent() {
    }

    public LoginRetryEvent(LoginEvent event) {

        this.event = event;
    }

    public LoginEvent getEvent() {
        return event;
    }

    public void setEvent(LoginEvent event) {
        this.event = event;
    }
}
