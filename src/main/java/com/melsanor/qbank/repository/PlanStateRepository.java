/*
 * Reads and writes a training-plan push setting through QbankApi. fetchState and loadState
 * subscribe a chain through subscribeWithLogging with a CallbackObserver and return the
 * subscriber. submitState and observeState return the bare Flowables those two are built on. Each
 * request uses the same chain: a QbankApi from ApiServiceFactory, a result-mapping function, then
 * ErrorFunction as the error fallback.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.TrainingPlanState;
import com.melsanor.qbank.contract.TrainingStateContract;

import io.reactivex.subscribers.ResourceSubscriber;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;

public class PlanStateRepository extends BaseRepository implements TrainingStateContract.Model {

    public PlanStateRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber fetchState(final int config, ResponseCallback<BaseResult<TrainingPlanState>> callback) {
        return subscribeWithLogging(Flowable.zip(Flowable.just(config),
                        submitState(config),
                        new BiFunction<Integer, BaseResult<String>, BaseResult<TrainingPlanState>>() {
                            @Override
                            public BaseResult<TrainingPlanState> apply(Integer config, BaseResult<String> result)
                                    throws Exception {
                                BaseResult<TrainingPlanState> state = new BaseResult<>();
                                state.setCode(result.getCode());
                                state.setMsg(result.getMsg());
                                TrainingPlanState planState = new TrainingPlanState();
                                planState.setConfig(config);
                                state.setData(planState);
                                return state;
                            }
                        }),
                new CallbackObserver<>(callback));
    }

    @Override
    public Flowable<BaseResult<String>> submitState(int config) {
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                .setPlanPushStatus(config, -1L)
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
    }

    @Override
    public ResourceSubscriber loadState(ResponseCallback<TrainingPlanState> callback) {
        // loadState is observeState subscribed to the callback; callers that need the Flowable
        // itself use observeState.
        return subscribeWithLogging(observeState(),
                new CallbackObserver<TrainingPlanState>(callback));
    }

    @Override
    public Flowable<TrainingPlanState> observeState() {
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                .getPlanPushStatus()
                .map(new ResultDataFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
    }
}
