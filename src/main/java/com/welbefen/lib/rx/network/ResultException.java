/*
 * Failure for a response whose code is not accepted or whose expected map key is absent; it keeps
 * code, message and data, and dataMissing tells the two cases apart.
 */
package com.welbefen.lib.rx.network;

import com.welbefen.lib.rx.callback.ApiResponse;

public class ResultException extends Exception {

    private boolean dataMissing;

    /**
     * No message reaches the Exception superclass, so getMessage() is null; read the text through
     * getMsg.
     */
    public ResultException(String code, String msg) {
        this(code, msg, null);
    }

    public ResultException(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public ResultException(ApiResponse response) {
        this(response, false);
    }

    /**
     * Copies code, msg and data from the response; MapValueFunction passes true only when the code
     * was accepted and data present but the key was absent.
     */
    public ResultException(ApiResponse response, boolean dataMissing) {
        this.code = response.getCode();
        this.msg = response.getMsg();
        this.data = response.getData();
        this.dataMissing = dataMissing;
    }

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    Object data;

    public boolean isDataMissing() {
        return dataMissing;
    }

    public void setDataMissing(boolean dataMissing) {
        this.dataMissing = dataMissing;
    }
}
