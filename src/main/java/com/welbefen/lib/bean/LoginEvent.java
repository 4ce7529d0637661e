package com.welbefen.lib.bean;

/**
 * Posted on the RxBus when the login state changes or a login is needed. LOGIN and USER_CHANGE
 * carry the account as data; NONE asks for the login screen (finish: close the asking screen).
 */
public class LoginEvent<T> {

    public enum EventType {NONE, LOGIN, LOGOUT, LOGIN_CANCEL, USER_CHANGE, INVALID}

    public EventType eventType;
    public T data;
    private boolean finish;

    public LoginEvent(boolean finish) {
        this(EventType.NONE);
        this.finish = finish;
    }

    public LoginEvent(EventType eventType) {
        this(eventType, null);
    }

    public LoginEvent(EventType eventType, T data) {
        this.eventType = eventType;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isFinish() {
        return finish;
    }
}
