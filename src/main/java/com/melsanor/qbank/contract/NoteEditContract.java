/*
 * Declares the roles for editing a note on a question: the presenter saves, closes and selects a
 * note by question id, the model saves note content under a paper id, clears the note and fetches
 * the question, and the view receives the question and may prompt for a rating.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteNode;

/**
 * <p>Description: 笔记编辑</p>
 *
 */
public interface NoteEditContract
{
    interface Model
    {
        /**
         * The presenter's saveNote takes the same removeWhenEmpty flag, so a caller's choice can
         * reach storage unchanged.
         */
        void saveNoteContent(String paperId, Note note, boolean removeWhenEmpty);
        void clearNote();

        io.reactivex.subscribers.ResourceSubscriber fetchQuestion(Long questionId, ResponseCallback<Question> callback);
    }

    interface Presenter
    {
        void onSave();
        void saveNote(String imagePath, NoteNode courseNote, boolean removeWhenEmpty);

        void onClose();
        void onNoteSelected(Long questionId);
    }

    interface View2
    {
        void onQuestionLoaded(Question question);
        void promptRating();
    }
}
