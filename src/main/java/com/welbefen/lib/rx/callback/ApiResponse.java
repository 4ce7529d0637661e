package com.welbefen.lib.rx.callback;

/**
 * What the result functions read from a server reply: the status code, the message and the data.
 * BaseResult is the envelope that implements it.
 */
public interface ApiResponse<T> {
    String getCode();

    String getMsg();

    T getData();
}
