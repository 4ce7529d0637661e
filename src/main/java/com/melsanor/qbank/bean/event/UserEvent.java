/*
 * Holds a single AccountInfo that callers can read or replace; neither the constructor nor the
 * setter checks for null.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.AccountInfo;

public class UserEvent {
    private AccountInfo info;

    public UserEvent(AccountInfo info) {
        this.info = info;
    }

    public AccountInfo getInfo() {
        return info;
    }

    public void setInfo(AccountInfo info) {
        this.info = info;
    }
}
