/*
 * Checks the server for a newer app version. createRequest builds a Flowable that, on an io
 * thread, reads the product id, update type, update URL, version code and APK hash through
 * DeviceInfo, fails on the first empty value, and emits them once as a map. flatMap posts that map
 * to VersionApi at the read base URL and recasts each UpdateResult as a BaseResult. The result
 * then passes through ResultFunction and ErrorFunction before subscribeWithLogging joins it to a
 * CallbackObserver that wraps the caller's callback.
 */
package com.welbefen.lib.update.model;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.util.DeviceInfo;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.update.api.VersionApi;
import com.welbefen.lib.contract.ModelContracts;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 只负责检查更新模块。。
 */
public class UpdateChecker extends BaseUpdateRepository implements ModelContracts.RequestProvider {
    /**
     * Keys passed to DeviceInfo.getMetaData; the value under update_type is sent as the type
     * parameter.
     */
    private final static String UPDATE_URL_KEY = "update_url";
    private final static String PRODUCT_APP_ID_KEY = "product_app_id";
    private final static String UPDATE_TYPE_KEY = "update_type";

    public UpdateChecker(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber createRequest(ResponseCallback<BaseResult<ResponseModel>> callback) {
        // The values are read inside subscribe, so they are gathered on each subscription, not
        // when createRequest is called.
        return subscribeWithLogging(Flowable.create(new FlowableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(FlowableEmitter<Map<String, String>> e) throws Exception {
                String productId = DeviceInfo.getMetaData(context, PRODUCT_APP_ID_KEY);
                String versionCode = DeviceInfo.getVersionCode(context) + "";
                String channelId = DeviceInfo.getMetaData(context, UPDATE_TYPE_KEY);
                String hash = DeviceInfo.getApkHash(context);
                String updateUrl = DeviceInfo.getMetaData(context, UPDATE_URL_KEY);

                // Checks run in this order and stop at the first empty value: with both the URL
                // and the product id missing, only the update URL error reaches the stream.
                if (TextUtils.isEmpty(updateUrl)) {
                    e.onError(new NullPointerException("update url can not be null!"));
                    return;
                }
                if (TextUtils.isEmpty(productId)) {
                    e.onError(new NullPointerException("app id can not be null!"));
                    return;
                }
                if (TextUtils.isEmpty(versionCode)) {
                    e.onError(new NullPointerException("versionCode can not be null!"));
                    return;
                }
                if (TextUtils.isEmpty(hash)) {
                    e.onError(new NullPointerException("oldsha1code can not be null!"));
                    return;
                }
                if (TextUtils.isEmpty(channelId)) {
                    e.onError(new NullPointerException("update type can not be null!"));
                    return;
                }

                // The base URL rides in the same map as the query values and is split off again in
                // flatMap.
                HashMap<String, String> params = new HashMap<>();
                params.put("updateUrl", updateUrl);
                params.put("productId", productId);
                params.put("versionCode", versionCode);
                params.put("type", channelId);
                params.put("oldsha1code", hash);

                // Only one map is emitted before completion.
                e.onNext(params);
                e.onComplete();
            }
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Function<Map<String, String>, Publisher<BaseResult<ResponseModel>>>() {
            @Override
            public Publisher<BaseResult<ResponseModel>> apply(Map<String, String> params) throws Exception {

                String baseUrl = params.get("updateUrl");
                // Removing updateUrl leaves only productId, versionCode, type and oldsha1code for
                // @QueryMap to send as query parameters.
                params.remove("updateUrl");
                // A VersionApi is created on each request, for the base URL read from metadata.
                return ApiServiceFactory.INSTANCE.create(context, baseUrl, VersionApi.class).checkVersion(params).map(new Function<UpdateResult, BaseResult<ResponseModel>>() {
                    @Override
                    public BaseResult<ResponseModel> apply(UpdateResult updateResult) throws Exception {
                        BaseResult<ResponseModel> baseResult = new BaseResult<>();
                        // The int code becomes a string, so 1002 turns into "1002", the same form
                        // as the codes returned by getCodes.
                        baseResult.setCode(updateResult.getCode() + "");
                        baseResult.setMsg(updateResult.getMsg());
                        baseResult.setData(updateResult.getUpdateInfo());
                        return baseResult;
                    }
                });
            }
        }).map(new ResultFunction<BaseResult<ResponseModel>>() {
            @Override
            public List<String> getCodes() {
                // Adds "1000", the value of UpdateResult.CODE_UPDATE_AVAILABLE, to the list of
                // codes that the superclass returns.
                final List<String> codes = super.getCodes();
                codes.add("1000");
                return codes;
            }
        }).onErrorResumeNext(new ErrorFunction()), new CallbackObserver(callback));
    }
}
