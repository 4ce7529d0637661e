/*
 * Declares the roles for a training plan: the presenter selects an item, updates a plan or its
 * progress and gives the plan title; the model sends a status change by plan id and type, saves a
 * plan and requests share info for an item; the view shows the plan, its id, share info, a result
 * and empty or refresh states.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingShareInfo;

/**
 * <p>Description: 练习题</p>
 *
 */
public interface TrainingContract
{
    interface Presenter
    {
        void onItemSelected(TrainingItem item);
        void updatePlan(Long planId, TrainingPlan updatePlan);
        void updateProgress(Long planId, int type);
        String getPlanTitle();
    }

    interface Model
    {
        /**
         * The status update delivers a bare Long, while savePlan delivers the saved TrainingPlan.
         */
        io.reactivex.subscribers.ResourceSubscriber updateTrainingStatus(Long planId, int type, ResponseCallback<Long> callback);
        io.reactivex.subscribers.ResourceSubscriber savePlan(Long planId, TrainingPlan updatePlan, ResponseCallback<TrainingPlan> callback);
        io.reactivex.subscribers.ResourceSubscriber shareTraining(TrainingItem item, ResponseCallback<TrainingShareInfo> callback);
    }

    interface View2
    {
        void hideRefreshing();
        void showPlanId(Long planId);
        void showShare(TrainingShareInfo shareInfo);
        void showPlan(TrainingPlan plan);
        void showEmptyView();
        void showTrainingResult(int type, String question, String answers, int result);
    }
}
