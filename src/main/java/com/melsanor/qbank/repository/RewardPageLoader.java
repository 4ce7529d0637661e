/*
 * Loads one page of rewards from the remote API for the requested page and size. The response is
 * zipped with a fresh PageData built from those numbers, its records are copied in, and the result
 * is delivered through subscribeWithLogging to a CallbackObserver wrapping the caller's callback.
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
import com.melsanor.qbank.bean.Reward;
import com.melsanor.qbank.contract.RewardContract;

import io.reactivex.Flowable;

public class RewardPageLoader extends BaseRepository implements RewardContract.Model {
    public RewardPageLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchRewards(int page, int size, ResponseCallback<PageData<Reward>> callback) {
        // ResultDataFunction unwraps the page from the response, and onErrorResumeNext replaces
        // any error with the stream ErrorFunction returns.
        final Flowable<PageWithTotal<Reward>> total = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class)
                .getRewardList(page, size)
                .map(new ResultDataFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
        // The single PageData from Flowable.just limits the zip to at most one emission. Unlike
        // the article pages, no update time is copied over here.
        return subscribeWithLogging(Flowable.zip(total, Flowable.just(new PageData<>(page, size)),
                new io.reactivex.functions.BiFunction<PageWithTotal<Reward>, PageData<Reward>, PageData<Reward>>() {
                    @Override
                    public PageData<Reward> apply(PageWithTotal<Reward> total, PageData<Reward> data) throws Exception {
                        data.data = total.records;
                        return data;
                    }
                }), new CallbackObserver<>(callback));
    }
}
