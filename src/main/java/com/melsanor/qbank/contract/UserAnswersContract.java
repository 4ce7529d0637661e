/*
 * Declares the roles for a single user answer: the presenter reacts to an answer being selected or
 * removed, the model saves it locally and submits or deletes it by question id, and the view shows
 * whether a question is answered.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.UserAnswers;

/**
 * <p>Description: 用户答案</p>
 *
 */
public interface UserAnswersContract
{
    interface Model
    {
        /**
         * submit is a flag on the local save; the remote submitAnswer is a separate call keyed by
         * question id.
         */
        void saveAnswer(UserAnswers answers, boolean submit);
        io.reactivex.subscribers.ResourceSubscriber submitAnswer(Long questionId, ResponseCallback<BaseResult<Long>> callback);
        io.reactivex.subscribers.ResourceSubscriber deleteAnswer(Long questionId, ResponseCallback<BaseResult<Long>> callback);
    }

    interface Presenter
    {
        void onAnswerSelected(UserAnswers answers);
        void onAnswerRemoved(UserAnswers answers);
    }

    interface View2
    {
        void showAnswerState(Long questionId, boolean answered);
    }
}
