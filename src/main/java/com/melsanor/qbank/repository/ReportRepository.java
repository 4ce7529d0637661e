/*
 * Fetches the report for one quiz from the question-bank API and delivers it to the callback as a
 * Report. A fresh API proxy is built on each call. The response goes through ResultDataFunction,
 * and failures go through ErrorFunction. The subscriber returned from subscribeWithLogging lets
 * the caller dispose of the request.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.contract.ReportContract.ReportModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class ReportRepository extends BaseRepository implements ReportModel {

    public ReportRepository(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchReport(Long quizId, ResponseCallback<Report> callback) {

        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // quizId is passed to getQuizReport as given, so a null id goes to the API unchanged.
        Flowable mRequest = apiService
            .getQuizReport(quizId)
            .map(new ResultDataFunction())
            .onErrorResumeNext(new ErrorFunction());
        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }
}
