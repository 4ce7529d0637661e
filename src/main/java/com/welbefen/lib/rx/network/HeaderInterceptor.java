/*
 * Adds fixed client headers and, when set, a token header to every OkHttp request. The token is a
 * static field shared by all instances and changed through setToken.
 */
package com.welbefen.lib.rx.network;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.util.DeviceInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private final Context context;

    private static String TAG = "HTTP-Interceptor";
    private static volatile String token;
    private static Object LOCK = new Object();

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        // The lock guards only writes; reads go straight to the volatile field, which makes a new
        // token visible to request threads.
        synchronized (LOCK) {
            HeaderInterceptor.token = token;
        }
    }

    public HeaderInterceptor(Context context) {
        this.context = context;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any same-named value already on the request, so these override
        // caller-set headers.
        Request.Builder builder = chain.request().newBuilder()
                .header("platform", "Android")
                .header("version", DeviceInfo.getVersionName(context)+ "_" + DeviceInfo.getVersionCode(context))
                .header("API_Version", "95")
                .header("deviceNo", DeviceInfo.getDeviceId(context));
        // Reads the field once so the empty check and the header use the same value even if
        // setToken runs meanwhile.
        String token = HeaderInterceptor.token;
        if (!TextUtils.isEmpty(token)) {
            builder.header("token",token);
        }
        return chain.proceed(builder.build());
    }

    /**
     * Puts the token into a token query parameter, replacing any existing one; a null or empty
     * token leaves the request unchanged.
     */
    private Request addTokenToUrl(Request request) {
        if (!TextUtils.isEmpty(token)) {
            HttpUrl.Builder builder = request.url()
                    .newBuilder()
                    .setQueryParameter("token", token);
            request = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(builder.build()).build();
        }
        return request;
    }
}
