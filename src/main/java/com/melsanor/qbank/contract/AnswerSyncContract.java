/*
 * Declares the presenter, model and view roles for sending a user's answers and quiz results to
 * the server and showing the resulting report. Presenter and Model extend their BaseContract
 * counterparts, so any implementation also has to provide the login-session and permission methods
 * declared there, while View2 builds on the empty BaseContract.Listener. Each network method on
 * Model takes a ResponseCallback for its result and returns the ResourceSubscriber running the
 * request, which a caller disposes to cancel it.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * <p>Description: 同步答案</p>
 *
 */

public interface AnswerSyncContract
{
    interface Presenter extends BaseContract.Presenter
    {
        void syncAnswers();
        void startSync();
        void stopSync();
        void onAnswerSync(AnswerSyncEvent event);
        void onQuizSync(QuizSyncEvent event);
    }

    interface Model extends BaseContract.Model
    {
        Flowable<BaseResult<String>> observeSyncResult();

        io.reactivex.subscribers.ResourceSubscriber syncAnswers(AnswerSyncEvent event, ResponseCallback<BaseResult<List<UserAnswers>>> callback);

        io.reactivex.subscribers.ResourceSubscriber syncQuiz(QuizSyncEvent event, ResponseCallback<Report> callback);

        io.reactivex.subscribers.ResourceSubscriber fetchSyncResult(ResponseCallback<BaseResult<String>> callback);

        void saveAnswers(List<UserAnswers> answers);

        void saveQuizSync(QuizSyncEvent event);

        List<UserAnswers> getUserAnswers(Quiz quiz);
    }

    interface View2 extends BaseContract.Listener
    {
        void showReport(Report report);
    }
}
