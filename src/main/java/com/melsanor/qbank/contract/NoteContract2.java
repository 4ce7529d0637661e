/*
 * Declares the note feature's three roles. The model works with notes in two styles: calls that
 * return a Flowable for the caller to compose, and calls that take a ResponseCallback and return
 * the ResourceSubscriber for the subscription they start. The presenter loads, pages, deletes and
 * syncs notes, and drives the view through list, loading, empty, error and detail states. The view
 * also hands out its recycler view and adapter so a presenter can work on them directly.
 */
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

public interface NoteContract2 {

    interface NoteModel {

        Flowable<Note> fetchNoteByUuid(String questionId);

        /**
         * Same lookup as findNotesByArray, but the reference ids come as a List of boxed Long
         * instead of a primitive long array.
         */
        List<Note> findNotesByIds(String planId, List<Long> referIds);

        List<Note> findNotesByArray(String planId, long[] referIds);

        long countNotes(String planId);

        List<Note> listNotes(String planId);

        /**
         * Callback form of fetchNodePage: it takes the same planId, refer and page arguments, and
         * the returned ResourceSubscriber is the handle for the running request.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchNodePageAsync(String planId, int refer, int page,
                ResponseCallback<PageData<NoteNode>> callback);

        Flowable<PageData<NoteNode>> fetchNodePage(String planId, int refer, int page);

        Note updateNote(Note question);

        void saveNote(Note question);

        void deleteNoteRecord(Note question);

        Flowable<Note> fetchNote(Long questionServerId);

        void saveNoteFlag(Note note, boolean isFavor);

        void updateNoteFlag(Note note, boolean isFavor);

        Note createNote(String noteId, long planId);

        Flowable<PageData<Note>> fetchNotePage(int page, int size);

        /**
         * Both upload methods report their outcome through the callback, typed to the same node or
         * task that was passed in.
         */
        io.reactivex.subscribers.ResourceSubscriber uploadNoteNode(NoteNode node,
                ResponseCallback<NoteNode> callback);

        io.reactivex.subscribers.ResourceSubscriber uploadFile(FileUploadTask task,
                ResponseCallback<FileUploadTask> callback);

        void saveUploadTask(FileUploadTask task);

        /**
         * Returns the whole BaseResult wrapper rather than bare data, so the caller can inspect
         * the result beyond the Note it carries.
         */
        Flowable<BaseResult<Note>> fetchNoteShare(Long courseId, Long planId, String contentId, String content, int type);

    }

    interface NotePresenter {

        void initialize();

        void loadNotes(String questionId);

        void loadMoreNotes(String filterId);

        void deleteNote(String id);

        /**
         * Overload of deleteNote that takes the node object instead of its string id.
         */
        void deleteNote(NoteNode note);

        void syncNotes(String contentId, boolean isFavor);

    }

    interface NoteView {

        /**
         * visible tells the view whether a sync is under way (the list does not take taps
         * meanwhile).
         */
        void setLoadingVisible(boolean visible);

        void showNoteList(List<NoteNode> list);

        void appendNoteList(List<NoteNode> list);

        void addNote(NoteNode node);

        void showNote(NoteNode node);

        /**
         * The view exposes its list widget and adapter here, so a presenter can reach them without
         * routing each change through the other view methods.
         */
        WrapRecyclerView getRecyclerView();

        SingleLayoutAdapter getRefreshLayout();

        void hideEmpty();

        void showContent();

        void showEmptyView();

        void showError8();

        void finishRefresh();

        void hideError();

        void showMessage4(String message);

        /**
         * status and contentType are plain ints whose meaning is settled by the implementing view.
         */
        void showNoteDetail(int status, String title, String content, int contentType);

    }
}
