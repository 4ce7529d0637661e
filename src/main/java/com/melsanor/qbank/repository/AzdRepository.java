/*
 * Wraps the qbank service's ad endpoints as subscriptions. Each method builds the service, unwraps
 * the reply with ResultFunction and routes errors through ErrorFunction. It then hands the
 * callback to subscribeWithLogging, which returns the subscriber for later disposal.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.contract.AzdContract;

import io.reactivex.subscribers.ResourceSubscriber;

public class AzdRepository extends BaseRepository implements AzdContract.Model {
    public AzdRepository(Context context) {
        super(context);
    }

    /**
     * Requests the ad detail from getAdAppDetail; the callback gets the whole BaseResult rather
     * than only its data.
     */
    @Override
    public ResourceSubscriber fetchAzd(ResponseCallback<BaseResult<Azd>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getAdAppDetail()
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber updateAzd(int id, ResponseCallback<BaseResult<String>> callback) {
        // Plain delegation, so updating and submitting send the identical logAdView request.
        return submitAzd(id, callback);
    }

    @Override
    public ResourceSubscriber submitAzd(int id, ResponseCallback<BaseResult<String>> callback) {
        // The int id is widened to long for logAdView; every int value converts without loss.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).logAdView((long) id)
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber loadAzd(ResponseCallback<BaseResult<Azd>> callback) {
        // Same chain as fetchAzd, but against the start-screen ad endpoint.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getStartScreenAd()
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }
}
