/*
 * Fetches the user's report data with one QbankApi request and hands it to the caller's callback.
 * The reply goes through ResultDataFunction, which yields a UserReport here, and then
 * ErrorFunction. subscribeWithLogging pairs the chain with a CallbackObserver and returns the
 * ResourceSubscriber, which the caller can dispose.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.contract.UserReportContract;

import io.reactivex.subscribers.ResourceSubscriber;

public class UserReportRepository extends BaseRepository implements UserReportContract.Model {


    public UserReportRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber fetchUserReport(ResponseCallback<UserReport> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .getReportData()
                        .map(new ResultDataFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }
}
