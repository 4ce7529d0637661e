package com.welbefen.lib.update.api;

import com.welbefen.lib.update.model.UpdateResult;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import io.reactivex.Flowable;

import java.util.Map;

/**
 * 版本检查api
 */
public interface VersionApi {
	/**
	 * 接口请求单独列出来了。。
	 */
	@POST(value = "info/AppVersionInfo/checkversion")
    Flowable<UpdateResult> checkVersion(
            @Query(value = "productId") String productId,
            @Query(value = "versionCode") String versionCode,
            @Query(value = "type") String type,
            @Query(value = "oldsha1code") String oldsha1code
    );

    /**
     * 接口请求单独列出来了。。
     */
    @POST(value = "info/AppVersionInfo/checkversion")
    Flowable<UpdateResult> checkVersion(@QueryMap Map<String, String> params);
}
