/*
 * Declares the roles for a study plan state: the model loads or fetches a TrainingPlanState,
 * streams it and submits it; the presenter updates a reminder flag and refreshes; the view shows
 * the state, enables or disables input and confirms a save.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.TrainingPlanState;

import io.reactivex.Flowable;

/**
 * <p>Description: 学习计划</p>
 *
 */
public interface TrainingStateContract
{
    interface Presenter
    {
        void updateRemindState(boolean value);
        void refreshState();
    }

    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber loadState(ResponseCallback<TrainingPlanState> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchState(int target, ResponseCallback<BaseResult<TrainingPlanState>> callback);
        /**
         * observeState and submitState return Flowables instead of taking a callback, so the
         * caller owns subscribing to them and disposing them.
         */
        Flowable<TrainingPlanState> observeState();
        Flowable<BaseResult<String>> submitState(int user_id);
    }

    interface View2
    {
        void showState(TrainingPlanState state);
        void setEnabled(boolean enable);
        void showSaveSuccess();
    }
}
