/*
 * Fetches the red-dot data from the question-bank API and passes it to the callback. No
 * ResultFunction or ErrorFunction is applied here, so the observer receives the raw response and
 * any error unchanged.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.melsanor.qbank.api.QbankApi;

import io.reactivex.disposables.Disposable;

public class ConfigRepository2 extends BaseRepository {

    public ConfigRepository2(Context context) {
        super(context);
    }

    public io.reactivex.subscribers.ResourceSubscriber loadConfig(ResponseCallback callback) {

        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        return subscribeWithLogging(apiService.getRedDot(), new CallbackObserver(callback));
    }
}
