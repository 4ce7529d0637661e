/*
 * Reads the credit rules and paged credit records, and adds a credit record, through the
 * question-bank API, handing each result to a callback. Each method builds its own API proxy, runs
 * the response through ResultDataFunction and ErrorFunction, and subscribes a CallbackObserver via
 * subscribeWithLogging. It returns that subscriber for disposal. The paging method also merges the
 * server's page into a locally built PageData.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.PageWithTotal;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.RewardRuleList;
import com.melsanor.qbank.contract.RewardContract2.RewardModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.Map;

public class RewardRepository extends BaseRepository implements RewardModel {

    public RewardRepository(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchRewardRules(ResponseCallback<RewardRuleList> callback) {
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        Flowable mRequest = apiService.getCreditRules()
            .map(new ResultDataFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchRewardRecords(int pageNum, int pageSize, ResponseCallback<PageData<RewardRecord>> callback) {
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // The caller's page number and size are kept locally because only the records list is
        // copied from the server's page, so its other fields never reach the callback.
        PageData<RewardRecord> pageData = new PageData<>(pageNum, pageSize);

        Flowable<PageData<RewardRecord>> pageDataObservable = Flowable.just(pageData);

        Flowable<PageWithTotal<RewardRecord>> pageWithTotalObservable = apiService.getCreditRecords(pageNum,
            pageSize)
            .map(new ResultDataFunction())
            .onErrorResumeNext(new ErrorFunction());

        // zip waits for the single local PageData and the server's page, then puts the page's
        // records into pageData. If the request fails, no PageData is emitted and the error goes
        // down the stream. For example, pageNum 2 and pageSize 20 give PageData(2, 20) carrying
        // that page's records.
        Flowable p = Flowable.zip(
            pageDataObservable,
            pageWithTotalObservable,
            new BiFunction<PageData<RewardRecord>, PageWithTotal<RewardRecord>, PageData<RewardRecord>>() {
                @Override
                public PageData<RewardRecord> apply(PageData<RewardRecord> pageData,
                                                    PageWithTotal<RewardRecord> pageWithTotal) throws Exception {
                    pageData.data = pageWithTotal.records;
                    return pageData;
                }
            });

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(p, subscriber);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchRewardSummary(int code, ResponseCallback<Map<String, String>> callback) {
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Sends code to addCreditRecord. The callback receives a Map<String, String>.
        Flowable mRequest = apiService.addCreditRecord(code)
            .map(new ResultDataFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }
}
