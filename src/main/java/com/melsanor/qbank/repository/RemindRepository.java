/*
 * Reads and writes the note-reminder setting through a QbankApi instance built by
 * ApiServiceFactory on each call. Both methods pass the request through a response mapper and
 * ErrorFunction, then subscribe it with a CallbackObserver wrapped around the caller's callback.
 * Each returns the subscriber so the caller can track or dispose it.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.contract.SettingsContract;

import io.reactivex.subscribers.ResourceSubscriber;

public class RemindRepository extends AccountRepository implements SettingsContract.SettingsModel {

    public RemindRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber setRemindEnabled(int enabled, ResponseCallback<BaseResult<String>> callback) {
        QbankApi api = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.example/ntce-c/", QbankApi.class);
        return subscribeWithLogging(api.enableNoteRemind(enabled).map(new ResultFunction()).onErrorResumeNext(new ErrorFunction()), new CallbackObserver(callback));
    }

    @Override
    public ResourceSubscriber getRemindEnabled(ResponseCallback<Integer> callback) {
        QbankApi remoteApi = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.example/ntce-c/", QbankApi.class);
        // MapValueFunction takes the enableRemind entry from the response, which the callback
        // receives as an Integer. setRemindEnabled instead hands the callback the whole
        // BaseResult.
        return subscribeWithLogging(remoteApi.getNoteConfig().map(new MapValueFunction("enableRemind")).onErrorResumeNext(new ErrorFunction()), new CallbackObserver(callback));
    }

}
