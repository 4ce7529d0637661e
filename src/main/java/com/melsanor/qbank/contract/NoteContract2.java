package com.melsanor.qbank.contract;

import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteNode;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Note screen contract: the model covers local and remote note data, the presenter takes user
 * actions, and the view renders the list and its states.
 */
public interface NoteContract2 {

    interface NoteModel {

        Flowable<Note> loadNote(String questionId);

        List<Note> queryNotes(String planId, List<Long> referIds);

        List<Note> queryNotesByIds(String planId, long[] referIds);

        long countNotes(String planId);

        List<Note> queryAllNotes(String planId);

        /**
         * Fetches one page of note nodes for a plan and reports through the callback. The
         * repositories return the value from subscribeWithLogging as this result.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchNoteNodes(String planId, int refer, int page,
                ResponseCallback<PageData<NoteNode>> callback);

        Flowable<PageData<NoteNode>> loadNoteNodes(String planId, int refer, int page);

        Note saveNote(Note question);

        void updateNote(Note question);

        void removeNote(Note question);

        Flowable<Note> loadNoteByServerId(Long questionServerId);

        void setFavor(Note note, boolean isFavor);

        void syncFavor(Note note, boolean isFavor);

        /**
         * planId is a long here but a String in the other lookups, so callers convert it before
         * calling.
         */
        Note findNote(String noteId, long planId);

        Flowable<PageData<Note>> loadNotePage(int page, int size);

        io.reactivex.subscribers.ResourceSubscriber submitNoteNode(NoteNode node,
                ResponseCallback<NoteNode> callback);

        io.reactivex.subscribers.ResourceSubscriber uploadFile(FileUploadTask task,
                ResponseCallback<FileUploadTask> callback);

        void saveUploadTask(FileUploadTask task);

        /**
         * The result stays wrapped in BaseResult, so callers see the server status as well as the
         * created note.
         */
        Flowable<BaseResult<Note>> createNote(Long courseId, Long planId, String contentId, String content, int type);

    }

    interface NotePresenter {

        void refresh();

        void loadNotes(String questionId);

        void filterNotes(String filterId);

        void deleteNote(String id);

        void openNote(NoteNode note);

        void toggleFavor(String contentId, boolean isFavor);

    }

    interface NoteView {

        /**
         * isLoadMore tells the view whether a refresh or a page append finished, matching
         * showNotes versus appendNotes.
         */
        void finishLoading(boolean isLoadMore);

        void showNotes(List<NoteNode> list);

        void appendNotes(List<NoteNode> list);

        void addNote(NoteNode node);

        void refreshNote(NoteNode node);

        /**
         * Exposes the list widget and its adapter so the presenter can drive them directly.
         */
        WrapRecyclerView getRecyclerView();

        SingleLayoutAdapter getAdapter();

        void showLoadingView();

        void showContentView();

        void showEmptyView();

        void stopRefresh();

        void showErrorView();

        void showMessage(String message);

        void showStatus(int status, String title, String content, int contentType);

    }
}
