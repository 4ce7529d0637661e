/*
 * Provides the note data layer: it keeps notes and file-upload tasks in two local ObjectBox boxes
 * and reaches the remote API through ApiServiceFactory. Paged reads come either from the local box
 * (wrapped as NoteNode items) or from the server (plain Note items). Each is zipped with a
 * PageData built from the same page and pageSize. Async entry points build an RxJava chain and
 * hand it, with a CallbackObserver around the caller's ResponseCallback, to subscribeWithLogging.
 * Local writes can post NoteUpdateEvent on RxBus so other components see adds, updates and
 * deletes.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.util.ByteStringCodec;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.event.NoteUpdateEvent;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.Note_;
import com.melsanor.qbank.contract.NoteContract2;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.tbs.intercept.UrlPatterns;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements NoteContract2.NoteModel. Several methods do other work than their names suggest:
 * saveNote and saveNoteFlag remove a note, deleteNoteRecord stores one, createNote and updateNote
 * only query, and findNotesByIds deletes.
 */
public class NoteRepository2 extends BaseRepository implements NoteContract2.NoteModel {

    /**
     * Shared by every local note read and write, and by the error recovery in uploadNoteNode.
     */
    private Box<Note> noteBox;
    private Box<FileUploadTask> fileUploadTaskBox;

    /**
     * The application context must be a CustomApplication, or the casts throw ClassCastException.
     * Both boxes come from that single application object, so all repository instances share the
     * same stores.
     */
    public NoteRepository2(Context context) {
        super(context);
        noteBox = ((CustomApplication)context.getApplicationContext()).getNoteBox();
        fileUploadTaskBox = ((CustomApplication)context.getApplicationContext()).getFileUploadTaskBox();
    }

    /**
     * Checks the session before any local query runs. If the user is not logged in, the first
     * source fails with ApiException code "1004", and concat never subscribes to fetchNodePage.
     */
    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchNodePageAsync(String uid, int page, int pageSize, ResponseCallback<PageData<NoteNode>> callback) {
        return subscribeWithLogging(Flowable.concat((Flowable)Flowable.create(new FlowableOnSubscribe<org.reactivestreams.Publisher>() {
            @Override
            public void subscribe(FlowableEmitter<org.reactivestreams.Publisher> emitter) throws Exception {
                if (!SessionManager.getInstance(getContext()).isLoggedIn()) {
                    emitter.onError(new ApiException("1004", "请登录"));
                } else {
                    // Emits a placeholder so the first source completes with one item. That item
                    // is an empty Flowable object, not a page, so the filter below drops it.
                    emitter.onNext(Flowable.empty());
                }
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.DROP), this.fetchNodePage(uid, page, pageSize)).filter(new io.reactivex.functions.Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                // Only the PageData from fetchNodePage passes, so the callback sees exactly one
                // page or an error.
                return o instanceof PageData;
            }
        }), new CallbackObserver<PageData<NoteNode>>(callback));
    }

    /**
     * Reads a page of the user's local notes lazily, on subscription, through fromCallable. Each
     * Note is paired with a NoteDesc built from it inside a NoteNode.
     */
    @Override
    public Flowable<PageData<NoteNode>> fetchNodePage(final String uid, final int page, final int pageSize) {
        return Flowable.zip(Flowable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return this.queryNotes();
            }

            public List<Note> queryNotes() throws Exception {
                // Matches uid case-insensitively and skips notes marked DELETED. ObjectBox's
                // find(offset, limit) receives page as the offset and pageSize as the limit, so
                // page 20 with pageSize 10 returns result rows 20 to 29.
                return noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).notEqual(Note_.uploadeState, Note.UPLOAD_STATE.DELETED.getValue().intValue()).order(Note_.modifyTime, 17).orderDesc(Note_.rtime).build().find(page, pageSize);
            }
        }), Flowable.just(new PageData(page, pageSize)), new io.reactivex.functions.BiFunction() {
            @Override
            public Object apply(Object o, Object o1) throws Exception {
                return buildPage((List<Note>) o, (PageData<NoteNode>) o1);
            }

            public PageData<NoteNode> buildPage(List<Note> notes, PageData<NoteNode> data) throws Exception {
                // Always replaces data with a fresh list, so an empty query still yields a page
                // with an empty, non-null list.
                data.data = new ArrayList<NoteNode>();

                for (int i = 0; i < notes.size(); ++i) {
                    Note note = notes.get(i);
                    NoteDesc desc = new NoteDesc(note);
                    data.data.add(new NoteNode(note, desc));
                }

                return data;
            }
        });
    }

    /**
     * Server-side paging. The "notes" value of the response becomes the page's data, and
     * ErrorFunction handles any failure before zip runs.
     */
    @Override
    public Flowable<PageData<Note>> fetchNotePage(final int page, final int pageSize) {
        return Flowable.zip(ApiServiceFactory.INSTANCE.create(getContext(), "https://service.example/api/", QbankApi.class).listNotes(page, pageSize).map(new MapValueFunction("notes")).onErrorResumeNext(new ErrorFunction()), Flowable.just(new PageData(page, pageSize)), new io.reactivex.functions.BiFunction() {
            @Override
            public Object apply(Object o, Object o1) throws Exception {
                return attachData((List<Note>) o, (PageData<Note>) o1);
            }

            public PageData<Note> attachData(List<Note> notes, PageData<Note> pageData) throws Exception {
                // 完全替换
                pageData.data = notes;
                return pageData;
            }
        });
    }

    @Override
    public Flowable<Note> fetchNote(Long noteId) {
        // Fetches one note from the server and unwraps it through ResultDataFunction.
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://service.example/api/", QbankApi.class).getNoteDetail(noteId).map(new ResultDataFunction()).onErrorResumeNext(new ErrorFunction());
    }

    /**
     * Removes one note, on the server if it has a server noteId and always locally. If the node
     * has no Note, the filter leaves the stream empty, so nothing reaches the callback.
     */
    @Override
    public io.reactivex.subscribers.ResourceSubscriber uploadNoteNode(final NoteNode node, ResponseCallback<NoteNode> callback) {
        return subscribeWithLogging(Flowable.just(node).filter(new io.reactivex.functions.Predicate<NoteNode>() {
            @Override
            public boolean test(NoteNode node) throws Exception {
                return node.getNote() != null;
            }
        }).flatMap(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return loadNoteNode((NoteNode) o);
            }

            public Flowable<NoteNode> loadNoteNode(final NoteNode item) throws Exception {
                // A null noteId means the note never reached the server, so only the local entry
                // is removed (saveNote calls noteBox.remove) and the node is emitted.
                return item.getNote().getNoteId() == null ?

                                // 检测是否已保存过
                                Flowable.just(item).doOnNext(new io.reactivex.functions.Consumer<NoteNode>() {
                                    @Override
                                    public void accept(NoteNode note) throws Exception {
                                        saveNote(note.getNote());
                                    }
                                }) :

                                // 如果已经上传过，直接删除
                                Flowable.zip(Flowable.just(item), ApiServiceFactory.INSTANCE.create(getContext(), "https://service.example/api/", QbankApi.class).deleteNote(item.getNote().getNoteId()).map(new ResultFunction()).onErrorResumeNext(new ErrorFunction()), new io.reactivex.functions.BiFunction() {
                                    @Override
                                    public Object apply(Object o, Object o1) throws Exception {
                                        // The delete result is ignored; zip only makes sure the
                                        // node is emitted after the server call succeeded.
                                        return mergeResult((NoteNode) o, (BaseResult<String>) o1);
                                    }

                                    public NoteNode mergeResult(NoteNode node, BaseResult<String> result) throws Exception {
                                        return node;
                                    }
                                }).doOnNext(new io.reactivex.functions.Consumer<NoteNode>() {
                                    // 删除本地
                                    @Override
                                    public void accept(NoteNode note) throws Exception {
                                        // The local removal runs only after a successful remote
                                        // delete. An exception thrown here is also caught by the
                                        // recovery below.
                                        saveNote(note.getNote());
                                    }
                                }).onErrorResumeNext(new io.reactivex.functions.Function() {
                                    // 如果发生异常，也把它转换为NoteNode数据
                                    @Override
                                    public Object apply(Object o) throws Exception {
                                        return recoverFromError((Throwable) o);
                                    }

                                    public org.reactivestreams.Publisher<? extends NoteNode> recoverFromError(Throwable e) throws Exception {
                                        Note note;

                                        // On any failure, the local copy found by its local id is
                                        // kept and marked DELETED instead of removed.
                                        // fetchNodePage then hides it, while listNotes returns it
                                        // for a later retry. The node is still emitted, so the
                                        // callback sees success.
                                        if (noteBox != null &&
                                            (note = noteBox.query().equal(Note_.id, item.getNote().getId()).build().findFirst()) != null) {
                                            note.setUploadeState(Note.UPLOAD_STATE.DELETED);
                                            noteBox.put(note);
                                        }

                                        return Flowable.just(item);
                                    }
                                });
            }
        }), new CallbackObserver<NoteNode>(callback));
    }

    @Override
    public Flowable<BaseResult<Note>> fetchNoteShare(Long noteId, Long shareId, String uid, String token, int type) {
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://service.example/api/", QbankApi.class).saveNote(noteId, shareId, uid, token, type);
    }

    /**
     * The file part is built when this method is called, not on subscription. Its form field is
     * "file" and its name is the local file's name, while task.getFileName() is sent as a separate
     * argument.
     */
    @Override
    public io.reactivex.subscribers.ResourceSubscriber uploadFile(final FileUploadTask task, ResponseCallback<FileUploadTask> callback) {
        File file = new File(task.getLocal());
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part partFile = MultipartBody.Part.createFormData(
                "file", file.getName(), fileRequestBody);

        String fileName = task.getFileName();

        return subscribeWithLogging(Flowable.zip(Flowable.just(task), ApiServiceFactory.INSTANCE.create(getContext(), "https://service.example/api/", QbankApi.class).uploadNoteFile(fileName, partFile).map(new MapValueFunction("url")).onErrorResumeNext(new ErrorFunction()), new io.reactivex.functions.BiFunction() {
            @Override
            public Object apply(Object o, Object o1) throws Exception {
                return setWeb((FileUploadTask) o, (String) o1);
            }

            public FileUploadTask setWeb(FileUploadTask task, String url) throws Exception {
                // Stores the returned "url" value on the same task object the caller passed in.
                // Persisting it is left to saveUploadTask.
                task.setWeb(url);
                return task;
            }
        }), new CallbackObserver<FileUploadTask>(callback));
    }

    @Override
    public void saveNote(Note note) {
        // Removes the note from the local box and posts no event.
        saveNoteFlag(note, false);
    }

    @Override
    public void saveNoteFlag(Note note, boolean broadcast) {
        // With a null box the call does nothing, and no event is posted even if broadcast is true.
        if (null != noteBox) {
            noteBox.remove(note);

            if (broadcast) {
                RxBus.getDefault().post(new NoteUpdateEvent(NoteUpdateEvent.TYPE.DELETE, note));
            }
        }
    }

    @Override
    public Note createNote(String uid, long localId) {
        // Finds a note only when both the local id and the uid match. It creates nothing and
        // returns null when either one differs.
        return noteBox.query().equal(Note_.id, localId).equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
    }

    @Override
    public List<Note> findNotesByArray(String uid, long[] localIds) {
        // Returns only those ids in localIds that belong to uid. Unknown ids are silently skipped.
        return noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).in(Note_.id, localIds).build().find();
    }

    @Override
    public Note updateNote(Note note) {
        // Looks the note up by its server noteId and returns the stored copy, or null. The
        // argument itself is not written.
        return noteBox.query().equal(Note_.noteId, note.getNoteId()).build().findFirst();
    }

    @Override
    public void deleteNoteRecord(Note note) {
        // Stores the note and broadcasts ADD or UPDATE.
        updateNoteFlag(note, true);
        LogFacade.debug("保存笔记：" + note.toString());
    }

    @Override
    public void updateNoteFlag(Note note, boolean broadcast) {
        // Captured before put, because ObjectBox assigns a new id to an entity whose id is 0
        // during put. An id of 0 here means a new note, so the event is ADD; any other id gives
        // UPDATE.
        long oldId = note.getId();

        noteBox.put(note);

        if (broadcast) {
            RxBus.getDefault().post(new NoteUpdateEvent(oldId == 0 ? NoteUpdateEvent.TYPE.ADD : NoteUpdateEvent.TYPE.UPDATE, note));
        }
    }

    @Override
    public Flowable<Note> fetchNoteByUuid(String uid) {
        // Emits, one at a time, the user's notes that have no server noteId, which are the ones
        // not yet uploaded.
        return Flowable.fromIterable(noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).isNull(Note_.noteId).build().find());
    }

    @Override
    public long countNotes(String uid) {
        // Counts all of the user's local notes, including those marked DELETED.
        return noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().count();
    }

    /**
     * Keeps only the given local ids for this uid: every other local note of the user is removed,
     * and the removed notes are returned. For example, with localIds [1, 2] and local notes 1, 2
     * and 3, note 3 is removed and returned. A null or empty list removes nothing and returns an
     * empty list.
     */
    @Override
    public List<Note> findNotesByIds(String uid, List<Long> localIds) {
        final List<Note> insertNotes;

        if (null != localIds && !localIds.isEmpty()  ) {
            // 转成数组
            long[] ids = new long[localIds.size()];

            for (int i = 0, c = localIds.size(); i < c; ++i) {
                ids[i] = localIds.get(i);
            }

            LogFacade.debug("本地处理的ID有：" + Arrays.toString(ids));

            // 查询不在列表中的本地笔记
            insertNotes = noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).notIn(Note_.id, ids).build().find();

            // Collects the ids of the notes just found, because noteBox.remove(long...) takes ids.
            ids = new long[insertNotes.size()];

            for (int i = 0, c = insertNotes.size(); i < c; ++i) {
                ids[i] = insertNotes.get(i).getId();
            }

            LogFacade.debug("需要删除的ID有：" + Arrays.toString(ids));

            noteBox.remove(ids);
        } else {
            insertNotes = new ArrayList<Note>();
        }

        return insertNotes;
    }

    @Override
    public List<Note> listNotes(String uid) {
        List<Note> savedNotes = new ArrayList<Note>();

        // 查询已标记删除的笔记
        List<Note> notes = noteBox.query().equal(Note_.uid, uid, QueryBuilder.StringOrder.CASE_INSENSITIVE).equal(Note_.uploadeState, (long) Note.UPLOAD_STATE.DELETED.getValue().intValue()).build().find();

        // Copies the result into a new list so the caller always gets a mutable, non-null list.
        if (notes != null) {
            savedNotes.addAll(notes);
        }

        return savedNotes;
    }

    /**
     * Persists the task first, so the upload result is stored even if the rename below fails.
     */
    @Override
    public void saveUploadTask(FileUploadTask task) {
        LogFacade.debug("保存上传记录：" + task.toString());
        // 保存上传结果到本地
        fileUploadTaskBox.put(task);

        // For an audio URL, the local file is moved into the media storage directory. Its new name
        // is the encoded web URL plus the URL's file extension, so the same URL always maps to the
        // same file name.
        if (UrlPatterns.isAudioUrl(task.getWeb())) { // 重命名音频
            // 生成新文件地址
            String newlocal = ByteStringCodec.encode(task.getWeb()) + UrlPatterns.getFileExtension(task.getWeb());

            // 移动到新文件地址
            FileUtils.moveToNamedDir(task.getLocal(), newlocal, FileUtils.getMediaStorageDir());
        }
    }
}
