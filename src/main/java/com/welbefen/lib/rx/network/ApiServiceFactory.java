package com.welbefen.lib.rx.network;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services: one OkHttp client with HeaderInterceptor and CacheInterceptor and
 * a response cache, Gson for the beans and the RxJava 2 call adapter, one Retrofit per base URL.
 * The system property "qbank.server" (e.g. http://127.0.0.1:41234) points every base URL at that
 * server: scheme, host and port are replaced and the path is kept.
 */
public enum ApiServiceFactory {
    INSTANCE;

    public static final String SERVER_PROPERTY = "qbank.server";

    private OkHttpClient client;
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public <T> T create(Context context, String baseUrl, Class<T> service) {
        return getRetrofit(context, baseUrl).create(service);
    }

    public <T> T createService(Context context, String baseUrl, Class<T> service) {
        return create(context, baseUrl, service);
    }

    private synchronized Retrofit getRetrofit(Context context, String baseUrl) {
        String url = rewriteUrl(baseUrl);
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(getClient(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    private OkHttpClient getClient(Context context) {
        if (client == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor(appContext))
                    .addInterceptor(new CacheInterceptor(appContext))
                    .cache(new Cache(new File(appContext.getCacheDir(), "http"), 10 * 1024 * 1024))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * With "qbank.server" set, gives url with that server's scheme, host and port and its own
     * path and query (https://qbank-api.example/exam-c/ -> http://127.0.0.1:41234/exam-c/);
     * otherwise, or for a URL that is not http(s), gives url unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl base = HttpUrl.parse(server);
        if (target == null || base == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
