/*
 * Adds a question to the server's favorites or removes it. On success it shows the new state,
 * shows a toast and saves the answers locally with the matching flag. On an API error each method
 * shows the state the question had before the request, together with the error: not favorited
 * after a failed add, favorited after a failed remove. Network errors and cancels change nothing
 * in the view.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.contract.UserAnswersContract;
import com.melsanor.qbank.repository.UserAnswersRepository;

public class FavoritePresenter<T extends UserAnswersContract.View2 & UiContract.DialogView>
        extends BasePresenter<T>
        implements UserAnswersContract.Presenter {

    /**
     * Handles the remote favorite calls and the local record of favorited answers.
     */
    private UserAnswersRepository repository;

    public FavoritePresenter(Context context) {
        super(context);
        repository = new UserAnswersRepository(context);
    }

    @Override
    public void onAnswerSelected(final UserAnswers answers) {
        // The success callback saves this call's answers.
        // answers must not be null because its question id is read at once.
        addDisposable(repository.submitAnswer(answers.getQuestionId(), new ResponseCallback<BaseResult<Long>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<Long> result) {
                // The favorited state is shown for the id the server returns in result.data, not
                // for the id that was sent.
                getView().showAnswerState(result.data, true);
                getView().showToast("收藏成功");

                // The local save runs only after the server has accepted, so the local and remote
                // records agree on success.
                repository.saveAnswer(answers, true);
            }

            @Override
            public void onError(ApiException result) {
                // Marks the question as not favorited again, using the request's id because there
                // is no server id on failure.
                getView().showAnswerState(answers.getQuestionId(), false);
                getView().showApiError(result);
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    @Override
    public void onAnswerRemoved(final UserAnswers answers) {
        // Mirrors onAnswerSelected with the flags inverted; answers must be non-null here for the
        // same reason.
        addDisposable(repository.deleteAnswer(answers.getQuestionId(), new ResponseCallback<BaseResult<Long>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<Long> result) {
                // The removed state is keyed by the id returned from the server.
                getView().showAnswerState(result.data, false);
                getView().showToast("取消收藏");

                repository.saveAnswer(answers, false);
            }

            @Override
            public void onError(ApiException result) {
                // The removal failed, so the question is shown as favorited again.
                getView().showAnswerState(answers.getQuestionId(), true);
                getView().showApiError(result);
            }

            @Override
            public void onFinish() {
            }
        }));
    }
}
