/*
 * Fetches one rehearse question for a chapter from the question-bank API and delivers it to the
 * callback. A new API proxy is built per call. The response passes through ResultDataFunction, and
 * failures go through ErrorFunction. The subscriber made by subscribeWithLogging is returned so
 * the caller can dispose of the request.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.contract.RehearseContract2.RehearseModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class RehearseRepository extends BaseRepository implements RehearseModel {

    public RehearseRepository(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchRehearseQuestion(String chapterId, ResponseCallback<RehearseQuestion> callback) {

        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // chapterId is sent unchanged. Nothing here checks it for null or empty, so that is left
        // to the server.
        Flowable mRequest = apiService.getRehearseQuestion(chapterId)
            .map(new ResultDataFunction())
            .onErrorResumeNext(new ErrorFunction());
        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }
}
