package com.welbefen.lib.update.api;

import com.welbefen.lib.update.model.UpdateResult;

import e.c.o;
import e.c.t;
import e.c.u;

import io.reactivex.Flowable;

import java.util.Map;

/**
 * 版本检查api
 */
public interface VersionApi {
	/**
	 * 接口请求单独列出来了。。
	 */
	@o(a = "info/AppVersionInfo/checkversion")
    Flowable<UpdateResult> checkVersion(
            @t(a = "productId") String productId,
            @t(a = "versionCode") String versionCode,
            @t(a = "type") String type,
            @t(a = "oldsha1code") String oldsha1code
    );

    /**
     * 接口请求单独列出来了。。
     */
    @o(a = "info/AppVersionInfo/checkversion")
    Flowable<UpdateResult> checkVersion(@u Map<String, String> params);
}
