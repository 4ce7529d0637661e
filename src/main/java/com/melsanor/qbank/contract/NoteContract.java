/*
 * Declares the roles for notes related to a question: the presenter adds an answer or removes a
 * note by answer id, the model updates a note locally, deletes one remotely and fetches the
 * RelateNote for a question id, and the view shows it.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.RelateNote;
import com.melsanor.qbank.bean.UserAnswers;

/**
 * <p>Description: 关联笔记</p>
 *
 */
public interface NoteContract
{
    interface Presenter
    {
        void addAnswer(UserAnswers answers);
        void removeNote(Long answerId);
    }

    interface Model
    {
        void updateNote(UserAnswers answers);
        /**
         * Deletion is keyed by answer id while fetching is keyed by question id.
         */
        io.reactivex.subscribers.ResourceSubscriber deleteNote(Long answerId, ResponseCallback<BaseResult<String>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchRelateNote(Long questionId, ResponseCallback<RelateNote> callback);
    }

    interface View2
    {
        void showRelateNote(RelateNote relateNote);
    }
}
