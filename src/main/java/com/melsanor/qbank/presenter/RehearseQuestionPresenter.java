/*
 * Loads one rehearse question by id from RehearseRepository and shows it in the view. A loading
 * dialog is shown when the request starts and is dismissed on the result, on cancel or on error,
 * and an error is also passed to showApiError. Each call to loadRehearseQuestion starts its own
 * request and hands the subscription to addDisposable.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract.DialogView;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.contract.RehearseContract2;
import com.melsanor.qbank.repository.RehearseRepository;

public class RehearseQuestionPresenter<T extends DialogView & RehearseContract2.RehearseView> extends BasePresenter<T> implements RehearseContract2.RehearsePresenter {

    /**
     * Created once in the constructor and used for every question loaded by this presenter.
     */
    private RehearseRepository rehearseModel;

    public RehearseQuestionPresenter(Context context) {
        super(context);

        this.rehearseModel = new RehearseRepository(context);
    }

    @Override
    public void loadRehearseQuestion(String questionId) {
        ResponseCallback<RehearseQuestion> callback = new ResponseCallback<RehearseQuestion>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            // View state is already set in onNext, onCancel or dispatchError, so completion
            // adds nothing.
            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().dismissLoadingDialog();
                // The dialog is dismissed before the error is shown, so the error does not appear
                // behind it.
                getView().showApiError(ex);
            }

            @Override
            public void onNext(RehearseQuestion rehearseQuestion) {
                // dismissLoadingDialog runs on success too, as on the cancel and error paths, and before
                // showQuestion, so the question is shown after it.
                getView().dismissLoadingDialog();
                getView().showRehearse(rehearseQuestion);
            }
        };

        // The id is passed to the repository unchanged; this class checks no value, including
        // null.
        addDisposable(rehearseModel.fetchRehearseQuestion(questionId, callback));
    }
}
