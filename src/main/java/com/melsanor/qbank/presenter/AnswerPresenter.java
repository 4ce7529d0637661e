/*
 * Wraps two UserAnswerRepository requests for a view that shows toasts, API errors and related
 * notes. addAnswer deletes a note on the server, keyed by the answer's question id, and only after
 * that succeeds writes the UserAnswers locally through updateNote. removeNote instead fetches the
 * RelateNote for a note id and hands it to the view. Each request's subscription is registered
 * with addDisposable.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.RelateNote;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.contract.NoteContract;
import com.melsanor.qbank.repository.UserAnswerRepository;

public class AnswerPresenter<T extends NoteContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements NoteContract.Presenter {

    private UserAnswerRepository repository;

    public AnswerPresenter(Context context) {
        super(context);
        repository = new UserAnswerRepository(context);
    }

    @Override
    public void addAnswer(final UserAnswers ua) {
        // The server call is a delete keyed by ua.getQuestionId(). A failure shows the API error
        // and leaves local data untouched.
        addDisposable(repository.deleteNote(ua.getQuestionId(), new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestFinished(BaseResult<String> result) {
                getView().showToast("删除成功");

                // The toast comes first, then this call's answers are written locally.
                repository.updateNote(ua);
            }

            @Override
            public void onRequestError(ApiException ex) {

                // 删除失败
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }

    @Override
    public void removeNote(Long noteId) {
        // Fetches the related note for noteId and shows it; nothing is removed by this method.
        addDisposable(repository.fetchRelateNote(noteId, new ResponseCallback<RelateNote>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestFinished(RelateNote result) {
                getView().showRelateNote(result);
            }

            @Override
            public void onRequestError(ApiException ex) {

                // Only error code 1004 reaches the view. Every other code is just logged, so the
                // user sees nothing for those failures.
                if ("1004".equals(ex.getCode())) {
                    getView().showApiError(ex);
                } else {
                    LogFacade.error(ex.getMsg());
                }
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }
}
