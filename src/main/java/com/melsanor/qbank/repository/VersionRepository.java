/*
 * Checks for an app update by sending the current version string to getAppVersion and delivering
 * the VersionResult to the callback. The reply passes through ResultDataFunction and
 * ErrorFunction. The returned ResourceSubscriber is disposable, so the caller can cancel a check
 * that is still running.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.VersionResult;
import com.melsanor.qbank.contract.VersionContract;

import io.reactivex.subscribers.ResourceSubscriber;

public class VersionRepository extends BaseRepository implements VersionContract.Model {
    public VersionRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber checkVersion(String currentVersion, ResponseCallback<VersionResult> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .getAppVersion(currentVersion)
                        .map(new ResultDataFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }
}
