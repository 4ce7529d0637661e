package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.TrainingPlanState;

import io.a.l_2;

/**
 * <p>Description: 学习计划</p>
 *
 */
public interface TrainingStateContract
{
    interface Presenter
    {
        void setRunning(boolean value);
        void refreshState();
    }

    interface Model
    {
        /**
         * loadState hands the state to the callback directly. fetchState takes an int target and
         * wraps the state in a result.
         */
        io.a.o.c_2 loadState(ResponseCallback<TrainingPlanState> callback);
        io.a.o.c_2 fetchState(int target, ResponseCallback<BaseResult<TrainingPlanState>> callback);
        l_2<TrainingPlanState> observeState();
        /**
         * submitState takes the user id as an int, not a boxed Long.
         */
        l_2<BaseResult<String>> submitState(int user_id);
    }

    interface View2
    {
        void showState(TrainingPlanState state);
        void setEnabled(boolean enable);
        void showError6();
    }
}
