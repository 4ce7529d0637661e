/*
 * Loads and updates training plans through QbankApi. savePlan is the composed case: it fetches the
 * user plan's daily list and wraps it, with the id, into a UserPlan. It then attaches that
 * UserPlan to a TrainingPlan, which is either the caller's own object or one fetched from
 * getPlanInfo. updateTrainingStatus and shareTraining each wrap a single request. Every method
 * subscribes its chain with subscribeWithLogging and a CallbackObserver and returns the
 * subscriber.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingShareInfo;
import com.melsanor.qbank.bean.UserPlan;
import com.melsanor.qbank.contract.TrainingContract;

import io.reactivex.subscribers.ResourceSubscriber;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * 训练方案
 *
 */
public class TrainingPlanRepository extends BaseRepository implements TrainingContract.Model {
    public TrainingPlanRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber updateTrainingStatus(Long userPlanId, int status, ResponseCallback<Long> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .createStudyPlan(userPlanId, status)
                        .map(new MapValueFunction<Long>("userPlanId"))
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber savePlan(Long userPlanId,
                        TrainingPlan trainingPlan,
                        ResponseCallback<TrainingPlan> callback) {
        QbankApi qbankApi = ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class);
        // Pairs the requested id with the "dailyList" value of getUserPlanList in a new UserPlan.
        // Zip emits only once both are available, and the single-value just source limits it to
        // one UserPlan.
        Flowable<UserPlan> userPlanSource = Flowable.zip(
                Flowable.just(userPlanId),
                qbankApi.getUserPlanList(userPlanId)
                        .map(new MapValueFunction<List<TrainingItem>>("dailyList"))
                        .onErrorResumeNext(new ErrorFunction<>()),
                new BiFunction<Long, List<TrainingItem>, UserPlan>() {
                    @Override
                    public UserPlan apply(Long uid, List<TrainingItem> items) throws Exception {
                        UserPlan userPlan = new UserPlan();
                        userPlan.setUserPlanId(uid);
                        userPlan.setDailyList(items);
                        return userPlan;
                    }
                });
        // A plan passed in by the caller is reused and changed in place by setUserPlan, so the
        // caller's object gains the fetched UserPlan; only the daily list is requested in this
        // branch.
        if (trainingPlan != null) {
            return subscribeWithLogging(
                    Flowable.zip(userPlanSource,
                            Flowable.just(trainingPlan),
                            new BiFunction<UserPlan, TrainingPlan, TrainingPlan>() {
                                @Override
                                public TrainingPlan apply(UserPlan plan, TrainingPlan trainingPlan)
                                        throws Exception {
                                    trainingPlan.setUserPlan(plan);
                                    return trainingPlan;
                                }
                            }),
                    new CallbackObserver<>(callback));
        }
        else {
            // Without a plan, getPlanInfo is zipped with the daily-list source, so the callback
            // waits for both requests and gets the fetched plan with its UserPlan attached.
            return subscribeWithLogging(Flowable.zip(userPlanSource,
                            qbankApi.getPlanInfo(userPlanId)
                                    .map(new ResultDataFunction<>())
                                    .onErrorResumeNext(new ErrorFunction<>()),
                            new BiFunction<UserPlan, TrainingPlan, TrainingPlan>() {
                                @Override
                                public TrainingPlan apply(UserPlan plan, TrainingPlan trainingPlan)
                                        throws Exception {
                                    trainingPlan.setUserPlan(plan);
                                    return trainingPlan;
                                }
                            }),
                    new CallbackObserver<>(callback));
        }
    }

    @Override
    public ResourceSubscriber shareTraining(TrainingItem trainingItem,
                             ResponseCallback<TrainingShareInfo> callback) {
        return subscribeWithLogging(Flowable.zip(Flowable.just(trainingItem),
                        ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                                .getPlanShareReport(trainingItem.getUserPlanDetailId())
                                .map(new ResultDataFunction<>())
                                .onErrorResumeNext(new ErrorFunction<>()),
                        new BiFunction<TrainingItem, TrainingShareInfo, TrainingShareInfo>() {
                            @Override
                            public TrainingShareInfo apply(TrainingItem trainingItem, TrainingShareInfo trainingShareInfo)
                                    throws Exception {
                                // The share response has its detail id and share key overwritten
                                // with the item's values, so those fields always match the item
                                // that was shared.
                                trainingShareInfo.setUserPlanDetailId(trainingItem.getUserPlanDetailId());
                                trainingShareInfo.setShareKey(trainingItem.getShareKey());
                                return trainingShareInfo;
                            }
                        }),
                new CallbackObserver<>(callback));
    }
}
