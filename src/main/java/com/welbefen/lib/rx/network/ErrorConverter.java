package com.welbefen.lib.rx.network;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

/**
 * Turns any stream error into the ApiException the callbacks receive: an ApiException passes
 * through, a rejected response keeps the server's code, message and data (a server code in the
 * login-invalid list set by setCodes becomes "1004"), network failures become "1000", an HTTP
 * error "1003" and an unreadable reply "1001".
 */
public class ErrorConverter {

    private static List<String> loginInvalidCodes = new ArrayList<>();

    public static void setCodes(List<String> codes) {
        loginInvalidCodes = codes == null ? new ArrayList<String>() : codes;
    }

    public static Throwable convert(Throwable t) {
        if (t instanceof ApiException) {
            return t;
        }
        if (t instanceof ResultException) {
            ResultException re = (ResultException) t;
            String code = loginInvalidCodes.contains(re.getCode()) ? ApiException.ErrorCode.CODE_1004 : re.getCode();
            ApiException e = new ApiException(code, re.getMsg());
            e.setData(re.getData());
            return e;
        }
        if (t instanceof HttpException) {
            return new ApiException(ApiException.ErrorCode.CODE_1003, "服务器错误(" + ((HttpException) t).code() + ")");
        }
        if (t instanceof JsonParseException || t instanceof JSONException) {
            return new ApiException(ApiException.ErrorCode.CODE_1001, "数据解析错误");
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException
                || t instanceof SocketTimeoutException || t instanceof IOException) {
            return new ApiException(ApiException.ErrorCode.CODE_1000, "网络连接失败，请检查网络");
        }
        return new ApiException(ApiException.ErrorCode.CODE_1002, t == null ? "" : String.valueOf(t.getMessage()));
    }
}
