/*
 * Holds a reply as public code, msg and data fields that a JSON converter can fill directly, and
 * serves them through the ApiResponse getters. The setters and no-argument constructor let one be
 * built by hand.
 */
package com.welbefen.lib.rx;

import com.welbefen.lib.rx.callback.ApiResponse;

import java.io.Serializable;

/**
 * The server's reply envelope {code, msg, data}.
 */
public class BaseResult<T> implements ApiResponse<T>, Serializable {
    /**
     * A string, so status codes are compared as text, as in ErrorConverter's code list.
     */
    public String code;
    public String msg;
    public T data;

    public BaseResult() {
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
