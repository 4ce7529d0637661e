/*
 * Loads the structured questions of one quiz through QuestionListImpl and passes them to a view
 * that is both a dialog view and a question view. loadStructQuestions starts the request and
 * registers the returned subscriber with the presenter. The callback then drives the view. A
 * loading dialog opens on start and closes on cancel, on a result or on an error. A non-empty list
 * is shown with 0 as the second argument, and an error is reported through showApiError.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.StructQuestionContract;
import com.melsanor.qbank.repository.QuestionListImpl;

import java.util.List;

public class QuestionPresenter<T extends UiContract.DialogView & StructQuestionContract.View2> extends BasePresenter<T> implements StructQuestionContract.Presenter {

    /**
     * This value is passed as the page-size argument of every loadQuestions request this presenter
     * makes.
     */
    private static final int PAGE_SIZE = 2;
    private QuestionListImpl questionRepository;

    public QuestionPresenter(Context context) {
        super(context);
        questionRepository = new QuestionListImpl(context);
    }

    @Override
    public void loadStructQuestions(String quizId) {
        // The subscriber that loadQuestions returns goes to addDisposable, so the request is
        // tracked with the presenter's other disposables rather than left running on its own.
        addDisposable(
                questionRepository.loadQuestions(quizId, PAGE_SIZE, new ResponseCallback<List<StructQuestion>>() {

                    @Override
                    public void onStart() {
                        getView().showLoadingDialog();
                    }

                    @Override
                    public void onCancel() {
                        getView().dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(List<StructQuestion> questions) {
                        getView().dismissLoadingDialog();
                        // A null or empty list leaves the view as is, apart from the dismissLoadingDialog()
                        // call that every outcome makes.
                        if (questions != null && questions.size() > 0) {
                            getView().showQuestions(questions, 0);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().dismissLoadingDialog();
                        getView().showApiError(e);
                    }
                })
        );
    }
}
