/*
 * OkHttp interceptor that rewrites caching per call: with network and caching on, responses get
 * max-age 0; otherwise the request is forced onto the cache and the response is marked usable
 * while up to a week stale. cacheEnabled is static, so setCacheEnabled switches every instance at
 * once.
 */
package com.welbefen.lib.rx.network;

import android.content.Context;

import com.welbefen.util.NetworkUtils;
import com.welbefen.logging.LogFacade;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    private Context context;
    private static volatile boolean cacheEnabled = true;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        //特殊地址的一些网络请求就不用设置缓存多去麻烦
        if (request.url().toString().endsWith("heartBeat")
                || request.url().toString().contains("user/login")
                || request.url().toString().contains("ad/app/in/detail")) {
            // Calls matching these URL patterns skip both the request and the response rewrite.
            return chain.proceed(request);
        }
        // FORCE_CACHE lets OkHttp answer only from its cache; with no stored entry it returns a
        // 504 instead of going to the network.
        if (!NetworkUtils.isNetworkAvailable(context) || !cacheEnabled) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            LogFacade.debug("no network");
        }
        response = chain.proceed(request);
        // Network state is checked again here, so it can differ from the check made before the
        // call.
        if (NetworkUtils.isNetworkAvailable(context) && cacheEnabled) {
            int maxAge = 0;
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // 60 * 60 * 24 * 7 = 604800 seconds, one week.
            int maxStale = 60 * 60 * 24 * 7;
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }

        return response;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }
}
