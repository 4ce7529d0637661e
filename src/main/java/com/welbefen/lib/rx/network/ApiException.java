/*
 * Carries a string code, an optional message and optional data for a failed request;
 * CallbackObserver wraps any other throwable into one of these with code CODE_1000 before the
 * callback sees it.
 */
package com.welbefen.lib.rx.network;

public class ApiException extends Exception {
    private String code;
    private String msg;

    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Wraps a cause; msg stays null here, so getMsg returns null unless setMsg is called.
     */
    public ApiException(String code, Throwable exception) {
        super(exception);
        this.code = code;
    }

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    /**
     * The inner class is not static, but its constants are compile-time strings read through the
     * class name, as ApiException.ErrorCode.CODE_1000.
     */
    public class ErrorCode {
        //默认给网络异常
        public static final String CODE_1000 = "1000";
        public static final String CODE_1001 = "1001";
        public static final String CODE_1002 = "1002";
        public static final String CODE_1003 = "1003";
        public static final String CODE_1004 = "1004";
        public static final String CODE_1005 = "1005";
        public static final String CODE_1006 = "1006";
        public static final String CODE_1007 = "1007";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
