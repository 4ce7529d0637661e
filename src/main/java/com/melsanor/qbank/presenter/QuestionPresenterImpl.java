/*
 * Loads the question for a selected note and saves note content. onNoteSelected fetches the
 * question by id behind a loading dialog and passes it to onQuestionLoaded. saveNote hands the
 * content to the repository and asks the view for a rating prompt when the note had not been
 * stored. onSave and onClose do nothing here.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.contract.NoteEditContract;
import com.melsanor.qbank.repository.NoteRepository;

public class QuestionPresenterImpl<T extends NoteEditContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements NoteEditContract.Presenter{
    private NoteRepository repository;

    public QuestionPresenterImpl(Context context) {
        super(context);
        repository = new NoteRepository(context);
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onNoteSelected(Long data) {
        // data is the id passed to fetchQuestion; an error only calls dismissLoadingDialog().
        addDisposable(repository.fetchQuestion(data, new ResponseCallback<Question>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(Question data) {
                getView().dismissLoadingDialog();
                // Only success reaches the view; cancel and error just close the dialog.
                getView().onQuestionLoaded(data);
            }

            @Override
            public void onError(ApiException error) {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onComplete() {

            }
        }));

    }

    @Override
    public void saveNote(String content, NoteNode node, boolean close) {
        // Nothing is saved when the node or its note is missing.
        if(node == null || node.getNote() == null) {
            return;
        }

        // A note without both ids has not been stored before
        boolean isNew = node.getNote().getId() == 0 || node.getNote().getNoteId() == null || node.getNote().getNoteId() == 0;

        // isNew is computed before saveNoteContent runs, so it reflects the note as passed in.
        // Example: id 5 with a null noteId counts as new, while id 5 with noteId 12 does not.
        repository.saveNoteContent(content, node.getNote(), close);

        // promptRating (the first-note rating prompt) is called only for new notes, whatever the value of close.
        if(isNew) {
            getView().promptRating();
        }
    }
}
