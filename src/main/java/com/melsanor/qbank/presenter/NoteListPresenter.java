/*
 * Shows a paged note list, preloads each note's media, reconciles local notes with the server, and
 * refreshes the visible list when note update events arrive. loadNotes and loadMoreNotes send
 * pages through one shared callback that fills or extends the view and advances the shared offset.
 * cacheNodeMedia runs on every non-empty page: images are preloaded with Glide and voice files are
 * downloaded with RxDownload, tracked in two maps. syncNotes chains three note sources into one
 * upload pipeline, posts each finished note on RxBus and reloads the list when the run completes.
 * initialize subscribes to NoteUpdateEvent on RxBus, batches events per second and refetches
 * enough rows from offset 0 to cover what is on screen.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.welbefen.lib.rx.network.ResultFunction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.event.NoteUpdateEvent;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.contract.NoteContract2;
import com.melsanor.qbank.repository.NoteRepository2;
import com.melsanor.qbank.login.LoginRetryHandler;
import com.melsanor.qbank.utils.CacheInfo;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.tbs.intercept.UrlPatterns;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * T must be both a dialog view (loading dialog, messages) and the note view (list, refresh,
 * recycler view), because getView() is used for both kinds of calls. Many of those calls are made
 * from stream callbacks that are moved to the main thread with observeOn.
 */
public class NoteListPresenter<T extends UiContract.DialogView & NoteContract2.NoteView> extends BasePresenter<T> implements NoteContract2.NotePresenter {
    /**
     * Start position of the next page that loadMoreNotes asks for. pageCallback, deleteNote's
     * callback and the update subscriber in initialize all write it. It is volatile, so a write
     * from a callback thread is visible to the thread that calls loadMoreNotes next.
     */
    private volatile int offset = 0;
    private NoteRepository2 noteRepository;
    /**
     * Rows per page for list loading. The sync also uses it as its server page size, and
     * initialize uses it as the refetch size and as the extra margin past the last visible row.
     */
    private int pageSize = 10;
    /**
     * Local ids of every note that passes through the sync chain in syncNotes. It stays null until
     * the first sync reaches its download stage, and it is cleared at the start of each later run.
     * The completion action uses it to decide whether the list needs reloading.
     */
    private List<Long> uploadedNoteIds = null;
    /**
     * Wall-clock millis of the last sync that completed. It starts at 0, so the first syncNotes
     * call always passes the 15-minute check.
     */
    private long lastSyncTime;
    /**
     * True for a first-page load and false for load-more. It only controls whether onStart hides
     * the empty view.
     */
    private boolean refreshing;
    /**
     * Handle of the running sync. syncNotes starts a new run only when this is null or reports
     * itself disposed.
     */
    private Disposable syncTask;
    /**
     * Active voice downloads, keyed by the mission's save name. The key blocks a second download
     * of the same file while one is running, and it is removed on success or failure.
     */
    Map<String, Disposable> downloadTasks;
    /**
     * Maps each status consumer instance to its mission. The anonymous consumer finds its own
     * mission by looking itself up here with this.
     */
    Map<Consumer<Status>, Mission> downloadMissions;

    /**
     * Callback shared by loadNotes and loadMoreNotes. It decides from the page's own offset
     * whether to replace the list or append to it.
     */
    private ResponseCallback<PageData<NoteNode>> pageCallback;

    public NoteListPresenter(Context context) {
        super(context);
        noteRepository = new NoteRepository2(context);
        downloadTasks = new HashMap<>();
        downloadMissions = new HashMap<>();
        pageCallback = new ResponseCallback<PageData<NoteNode>>() {
            @Override
            public void onStart() {
                // Only a fresh load hides the empty view. A load-more keeps whatever the list
                // already shows.
                if(refreshing) {
                    getView().hideEmpty();
                }
            }

            @Override
            public void onCancel() {
                getView().showError8();
            }

            @Override
            public void onNext(PageData<NoteNode> pagedata) {
                getView().showError8();
                getView().hideLoading();
                // A null page or null list only ends the refresh state. The list and offset stay
                // untouched.
                if (pagedata != null && pagedata.data != null) {
                    List<NoteNode> data = pagedata.data;
                    if (data.isEmpty()) {
                        // An empty first page is still passed to showNoteList so the view replaces
                        // old rows with nothing. An empty later page leaves the list as it is and
                        // only stops further loading.
                        if(pagedata.offset == 0){
                            getView().showNoteList(data);
                        }
                        getView().finishRefresh();
                    } else {
                        // Preloading starts before the rows are shown, so image and voice fetches
                        // are already queued when the items bind.
                        cacheNodeMedia(pagedata.data);
                        // Offset 0 means a fresh page and replaces the list. Any other offset is a
                        // continuation and is appended.
                        if(pagedata.offset == 0){
                            getView().showNoteList(data);
                        }else {
                            getView().appendNoteList(data);
                        }
                        // The next request starts right after this page, so a page at offset 10
                        // that holds 10 rows sets offset to 20.
                        offset = pagedata.offset + data.size();
                        // A page shorter than requested means the server has no more rows. For
                        // example, 7 rows for a size of 10 ends the refresh, and load-more stops.
                        if(data.size() < pagedata.size){
                            getView().finishRefresh();
                        }
                    }
                } else {
                    getView().finishRefresh();
                }
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().showError8();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {

            }
        };
    }



    /**
     * For each node, warms the cache for its current description. For notes in CONFLICT or
     * MODIFIED state it also warms the cache for the origin keys, so both the local version and
     * the server version have their media ready. Calls getNote() on each node without a null
     * check.
     */
    private void cacheNodeMedia(List<NoteNode> data) {
        if(data != null){
            for (NoteNode node : data) {
                Note note = node.getNote();
                cacheMedia(node.getDesc());
                switch (note.getState()){
                    case CONFLICT:
                    case MODIFIED:
                        cacheMedia(new NoteDesc(note.getOriginKeys()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Preloads two sizes of every image in the description and starts background downloads for its
     * voice files. A null description or a null image or voice list is skipped.
     */
    private void cacheMedia(NoteDesc desc) {
        if(desc != null) {
            int count = desc.getImages() == null?0:desc.getImages().size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Full-size preload at low priority, capped at the screen size or at
                    // 1080x1920, whichever is smaller. A 720x1280 screen gives a 720x1280 target,
                    // and a 1440x2560 screen gives 1080x1920.
                    Glide.with(getViewContext().getApplicationContext())
                            .load(desc.getImages().get(i))
                            .apply(new RequestOptions().priority(Priority.LOW).override(
                                    Math.min(1080, DensityUtils.getScreenWidth(context)),
                                    Math.min(1920, DensityUtils.getScreenHeight(context))))
                            .preload();
                    // Only the first image also gets a square thumbnail preload, sized by
                    // item_note_image_size. This matches the single square preview that a list
                    // item shows.
                    if(i == 0){
                        int width = (int) getViewContext().getResources().getDimension(R.dimen.item_note_image_size);
                        int height = width;
                        // The server URL is rewritten for the item width before loading, so the
                        // cached thumbnail comes from a smaller image. centerCrop and the error
                        // drawable are part of the request, so the preloaded entry matches the
                        // list item's request.
                        String imagePath = UrlPatterns.resizeImageUrl(desc.getImages().get(0), width);
                        Glide.with(getViewContext().getApplicationContext())
                                .load(imagePath)
                                .apply(new RequestOptions().centerCrop().override(width,height).error(R.drawable.ic_note_pic_error))
                                .thumbnail(0.1f)
                                .preload();
                    }
                }
            }
            // Voice files are downloaded to disk instead of through Glide. count is reused for the
            // voice list.
            count = desc.getVoices() == null?0:desc.getVoices().size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String url = desc.getVoices().get(i).getUrl();
                    CacheInfo cacheInfo = new CacheInfo(url);
                    // Skips files that are already cached on disk, or that already have a running
                    // download under the same file name. This keeps a file that appears on several
                    // pages, or in both the desc and the origin keys, from being downloaded twice.
                    if (!downloadTasks.containsKey(cacheInfo.getFileName()) && !cacheInfo.isCached()) {
                        Mission downloadMission = new Mission(cacheInfo.getUrl(), cacheInfo.getFileName(), cacheInfo.getCacheDir());
                        // Receives every status change of one mission. On Failed or Succeed it
                        // disposes its own subscription and removes both map entries. After a
                        // failure the file can then be retried the next time it appears.
                        Consumer<Status> downloadAction = new Consumer<Status>() {
                            @Override
                            public void accept(Status downloadStatus) throws Exception {
                                // Finds its own mission by identity. A status that arrives after
                                // the entry has been removed is ignored.
                                Mission mission = downloadMissions.get(this);
                                if(mission != null) {
                                    if (downloadStatus instanceof zlc.season.rxdownload3.core.Normal) {
                                        LogFacade.debug("开始 Mission:" + mission.getSaveName());
                                    } else if (downloadStatus instanceof zlc.season.rxdownload3.core.Suspend) {
                                        LogFacade.debug("已暂停 Mission:" + mission.getSaveName());
                                    } else if (downloadStatus instanceof zlc.season.rxdownload3.core.Waiting) {
                                        LogFacade.debug("等待中 Mission:" + mission.getSaveName());
                                    } else if (downloadStatus instanceof zlc.season.rxdownload3.core.Downloading) {
                                        LogFacade.debug("下载中 Mission:" + mission.getSaveName() + " Download = " + downloadStatus.getDownloadSize() + ", Total = " + downloadStatus.getTotalSize());
                                    } else if (downloadStatus instanceof zlc.season.rxdownload3.core.Failed) {
                                        LogFacade.debug("下载失败 Mission:" + mission.getSaveName());
                                        // Removal happens only while the subscription is live and
                                        // not yet disposed, so a repeated terminal status does
                                        // nothing.
                                        Disposable disposable = downloadTasks.get(mission.getSaveName());
                                        if (disposable != null && !disposable.isDisposed()) {
                                            disposable.dispose();
                                            downloadTasks.remove(mission.getSaveName());
                                            downloadMissions.remove(this);
                                        }
                                    } else if (downloadStatus instanceof zlc.season.rxdownload3.core.Succeed) {
                                        LogFacade.debug("下载成功 Mission:" + mission.getSaveName());
                                        Disposable disposable = downloadTasks.get(mission.getSaveName());
                                        if (disposable != null && !disposable.isDisposed()) {
                                            disposable.dispose();
                                            downloadTasks.remove(mission.getSaveName());
                                            downloadMissions.remove(this);
                                        }
                                    }
                                }
                            }
                        };
                        // The mapping is stored before subscribing. A status emitted right away on
                        // subscribe can then already find its mission.
                        downloadMissions.put(downloadAction,downloadMission);
                        // create returns a stream of status updates for the mission. Its
                        // disposable is kept under the save name and also registered with
                        // addDisposable.
                        Disposable task = RxDownload.INSTANCE.create(downloadMission, false).subscribe(downloadAction);
                        downloadTasks.put(downloadMission.getSaveName(),task);
                        addDisposable(task);
                        // start begins the actual transfer. Until it is called, the status
                        // subscription above only reports state.
                        RxDownload.INSTANCE.start(downloadMission).subscribe();
                    }
                }
            }
        }
    }

    @Override
    public void loadNotes(String uuid) {
        // Resets paging to the first page and marks the load as a refresh, so pageCallback
        // replaces the list and hides the empty view.
        refreshing = true;
        offset = 0;
        getView().hideError();
        LogFacade.debug("getNoteListFirst offset = " + offset + ",size = " + pageSize);
        addDisposable(noteRepository.fetchNodePageAsync(uuid, offset, pageSize, pageCallback));
    }

    @Override
    public void loadMoreNotes(String uuid) {
        // Continues from the offset that the last page left behind. refreshing is cleared, so
        // onStart keeps the current list visible.
        refreshing = false;
        LogFacade.debug("getNoteListMore offset = " + offset + ",size = " + pageSize);
        addDisposable(noteRepository.fetchNodePageAsync(uuid, offset, pageSize, pageCallback));
    }

    @Override
    public void deleteNote(NoteNode node) {
        // Hands the node to uploadNoteNode. A loading dialog stays up from onStart until onNext,
        // onCancel or an error.
        addDisposable(noteRepository.uploadNoteNode(node, new ResponseCallback<NoteNode>() {

            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(NoteNode nodeNote) {
                getView().dismissLoadingDialog();
                if (nodeNote != null) {
                    // On a non-null result the paging offset drops by one, so the next load-more
                    // starts one position earlier. The returned node is then passed to the view's
                    // addNote.
                    offset--;
                    getView().addNote(nodeNote);
                    LogFacade.debug("删除笔记成功 " + nodeNote.getNote().toString());
                }
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().dismissLoadingDialog();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {

            }
        }));


    }

    @Override
    public void syncNotes(final String uid, boolean resetFlowState) {
        // Only one sync runs at a time. A call made while the previous task is still live is just
        // logged.
        if(syncTask == null || syncTask.isDisposed()){
            // 900000 ms is 15 minutes. With lastSyncTime at 10:00, a call at 10:10 is skipped
            // unless resetFlowState is true, and a call at 10:16 runs.
            if(resetFlowState || System.currentTimeMillis() - lastSyncTime >= 900000L) {
                LogFacade.debug("准备进行同步任务...");
                // Three sources run one after another through concat: server deletes for local
                // notes, reconciliation of every server page, and the local notes of uid. All
                // emitted notes then share the filter and upload stages below. listNotes and
                // fetchNoteByUuid are called right here on the calling thread, when the chain is
                // built. Their subscriptions follow the concat order.
                addDisposable(syncTask = Flowable.concat(
                        Flowable.fromIterable(noteRepository.listNotes(uid))
                                .observeOn(Schedulers.io())
                                .doOnSubscribe(new Consumer<Subscription>() {
                                    @Override
                                    public void accept(Subscription subscription) throws Exception {
                                        LogFacade.debug("删除任务执行开始...");
                                    }
                                })
                                .flatMap(new Function<Note, Publisher<? extends Note>>() {
                                    @Override
                                    public Publisher<? extends Note> apply(Note note) throws Exception {
                                        // For each local note from listNotes, calls the server's
                                        // deleteNote with its id. ResultFunction maps the result,
                                        // ErrorFunction handles errors, and LoginRetryHandler
                                        // retries. A failure that stays after these ends the whole
                                        // sync in the error consumer.
                                        return Flowable.zip(Flowable.just(note), ApiServiceFactory.INSTANCE.create(getViewContext(), "https://ntce.example/ntce-c/", QbankApi.class).deleteNote(note.getNoteId())
                        .map(new ResultFunction())
                        .onErrorResumeNext(new ErrorFunction())
                        .retryWhen(new LoginRetryHandler(SessionManager.getInstance(getViewContext()))), new BiFunction<Note, BaseResult<String>, Note>() {
                                            @Override
                                            public Note apply(Note note, BaseResult<String> s) throws Exception {
                                                LogFacade.debug("删除笔记：" + note.toString());
                                                // After the server call succeeds, the note's flag is
                                                // saved as true locally.
                                                noteRepository.saveNoteFlag(note, true);
                                                return note;
                                            }
                                        }).flatMap(new Function<Note, Publisher<? extends Note>>() {
                                            @Override
                                            public Publisher<? extends Note> apply(Note note) throws Exception {
                                                // This stage emits nothing, so deleted notes never
                                                // reach doOnNext or the upload stages. It also means
                                                // the second source's doOnSubscribe has created
                                                // uploadedNoteIds before doOnNext first runs.
                                                return Flowable.empty();
                                            }
                                        });
                                    }
                                }), Flowable.range(0, Integer.MAX_VALUE).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                LogFacade.debug("下载任务执行开始...");
                                // The list is reused across runs, so only the ids from this run
                                // decide whether the completion action reloads.
                                if (uploadedNoteIds == null) {
                                    uploadedNoteIds = new ArrayList<>();
                                } else {
                                    uploadedNoteIds.clear();
                                }
                            }
                        }).concatMap(new Function<Integer, Publisher<PageData<Note>>>() {
                            @Override
                            public Publisher<PageData<Note>> apply(Integer page) throws Exception {
                                // Page n is fetched at offset n * pageSize, so with a size of 10,
                                // page 0 asks for 0 and page 3 asks for 30. concatMap fetches one
                                // page at a time, in order, each with login retry.
                                return noteRepository.fetchNotePage(page * pageSize, pageSize).retryWhen(new LoginRetryHandler(SessionManager.getInstance(getViewContext())));
                            }
                        }).takeWhile(new Predicate<PageData<Note>>() {
                            @Override
                            public boolean test(PageData<Note> pageData) throws Exception {
                                // The first empty page ends the stage and cancels the open range.
                                // If pages 0 and 1 have data and page 2 is empty, exactly three
                                // requests are made.
                                return !pageData.data.isEmpty();
                            }
                        }).flatMap(new Function<PageData<Note>, Publisher<? extends Note>>() {
                            @Override
                            public Publisher<? extends Note> apply(PageData<Note> pageData) throws Exception {
                                // Page contents are flattened so each server note is reconciled on
                                // its own.
                                return Flowable.fromIterable(pageData.data);
                            }
                        }).flatMap(new Function<Note, Publisher<? extends Note>>() {
                            @Override
                            public Publisher<? extends Note> apply(Note note) throws Exception {
                                LogFacade.debug("检查笔记：" + note.toString());
                                // updateNote returns the matching local note, or null when none
                                // exists. The branch below depends on that result.
                                Note exists = noteRepository.updateNote(note);
                                Flowable<Note> flow;
                                // A server note with no local copy is stamped with uid and DONE
                                // and stored. Its full content is then fetched, and html, keys and
                                // rtime are copied into both the current and the origin fields.
                                if (exists == null) {
                                    note.setUid(uid);
                                    note.setUploadeState(Note.UPLOAD_STATE.DONE);
                                    noteRepository.deleteNoteRecord(note);
                                    flow = Flowable.zip(Flowable.just(note), noteRepository.fetchNote(note.getNoteId()), new BiFunction<Note, Note, Note>() {
                                        @Override
                                        public Note apply(Note local, Note server) throws Exception {
                                            local.setUploadeState(Note.UPLOAD_STATE.DONE);
                                            local.setKeys(local.getKeys());
                                            local.setHtml(server.getHtml());
                                            local.setOrigin(server.getHtml());
                                            local.setOriginKeys(server.getKeys());
                                            local.setOriginTime(server.getRtime());
                                            noteRepository.deleteNoteRecord(local);
                                            return local;
                                        }
                                    });
                                } else {
                                    // The case is chosen from three times: the server's rtime, and
                                    // the local note's originTime and modifyTime.
                                    switch (Note.getState(note.getRtime(), exists.getOriginTime(), exists.getModifyTime())) {
                                        case CONFLICT:
                                            // CONFLICT: the server's keys, html and rtime are
                                            // copied into the local note and it is marked FAILED.
                                            // The origin fields stay as they were, so the note
                                            // still shows as changed against its old base.
                                            flow = Flowable.zip(Flowable.just(exists), noteRepository.fetchNote(exists.getNoteId()), new BiFunction<Note, Note, Note>() {
                                                @Override
                                                public Note apply(Note note, Note note2) throws Exception {
                                                    note.setKeys(note2.getKeys());
                                                    note.setHtml(note2.getHtml());
                                                    note.setRtime(note2.getRtime());
                                                    note.setUploadeState(Note.UPLOAD_STATE.FAILED);
                                                    noteRepository.deleteNoteRecord(note);
                                                    return note;
                                                }
                                            });
                                            break;
                                        case ORIGIN:
                                            // ORIGIN: no content is fetched. The local note is
                                            // stored again only if its upload state or uid had to
                                            // change, which avoids a write per unchanged note.
                                            boolean dirty = false;
                                            if (exists.getUploadeState() != Note.UPLOAD_STATE.DONE) {
                                                exists.setUploadeState(Note.UPLOAD_STATE.DONE);
                                                dirty = true;
                                            }
                                            if (!uid.equals(exists.getUid())) {
                                                exists.setUid(uid);
                                                dirty = true;
                                            }
                                            if (dirty) {
                                                noteRepository.deleteNoteRecord(exists);
                                            }
                                            flow = Flowable.just(exists);
                                            break;
                                        case NEED_UPDATE:
                                        case DOWNLOADING:
                                            // NEED_UPDATE and DOWNLOADING: the server version
                                            // replaces both the current and the origin content and
                                            // times, and the note is marked DONE.
                                            flow = Flowable.zip(Flowable.just(exists), noteRepository.fetchNote(exists.getNoteId()), new BiFunction<Note, Note, Note>() {
                                                @Override
                                                public Note apply(Note local, Note remote) throws Exception {
                                                    local.setKeys(local.getKeys());
                                                    local.setHtml(remote.getHtml());
                                                    local.setRtime(remote.getRtime());
                                                    local.setOrigin(remote.getHtml());
                                                    local.setOriginKeys(remote.getKeys());
                                                    local.setOriginTime(remote.getRtime());
                                                    local.setUploadeState(Note.UPLOAD_STATE.DONE);
                                                    noteRepository.deleteNoteRecord(local);
                                                    return local;
                                                }
                                            });
                                            break;
                                        default:
                                            // Every other state is marked UPLOADING and given the
                                            // current uid, and is stored only if one of them
                                            // changed. It then goes on to the MODIFIED filter
                                            // below.
                                            boolean changed = false;
                                            if (exists.getUploadeState() != Note.UPLOAD_STATE.UPLOADING) {
                                                exists.setUploadeState(Note.UPLOAD_STATE.UPLOADING);
                                                changed = true;
                                            }
                                            if (!uid.equals(exists.getUid())) {
                                                exists.setUid(uid);
                                                changed = true;
                                            }
                                            if (changed) {
                                                noteRepository.deleteNoteRecord(exists);
                                            }
                                            flow = Flowable.just(exists);
                                            break;
                                    }
                                }
                                return flow;
                            }
                        }), noteRepository.fetchNoteByUuid(uid).doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                // Third source: the local notes for uid. It starts only after
                                // every server page has been reconciled.
                                LogFacade.debug("本地笔记上传任务执行开始...");
                            }
                        })
                ).doOnNext(new Consumer<Note>() {
                    @Override
                    public void accept(Note note) throws Exception {
                        // Records the id of every note from the second and third sources. This
                        // happens before filtering, so notes that are not uploaded also count for
                        // the reload check at completion.
                        uploadedNoteIds.add(note.getId());
                    }
                })
                        .filter(new Predicate<Note>() {
                            @Override
                            public boolean test(Note note) throws Exception {
                                boolean valid = true;
                                // Only notes whose own state is MODIFIED go on to upload. Notes
                                // from all three sources reach this point, including ones just
                                // updated by the reconciliation branches.
                                switch (note.getState()) {
                                    case MODIFIED:
                                        break;
                                    default:
                                        valid = false;
                                        break;
                                }
                                return valid;
                            }
                        })
                        .flatMap(new Function<Note, Publisher<? extends NoteNode>>() {
                            @Override
                            public Publisher<? extends NoteNode> apply(Note note) throws Exception {
                                // The description is built from the note to find out whether any
                                // attached file still lacks a server path.
                                NoteDesc desc = new NoteDesc(note);
                                Publisher<? extends NoteNode> publisher;
                                // A note with no pending files skips file upload and goes straight
                                // to the share stage.
                                if (desc.isUploadDone()) {
                                    LogFacade.debug("文件上传完成：" + note);
                                    publisher = Flowable.just(new NoteNode(note, desc));
                                } else {
                                    LogFacade.debug("准备处理文件上传：" + note);
                                    publisher = Flowable.just(new NoteNode(note, desc))
                                            // 生成上传任务列表
                                            .flatMap(new Function<NoteNode, Publisher<? extends FileUploadTask>>() {
                                                @Override
                                                public Publisher<? extends FileUploadTask> apply(NoteNode noteNode) throws Exception {
                                                    // createList turns every pending file of the note
                                                    // into one upload task.
                                                    return Flowable.fromIterable(FileUploadTask.createList(getViewContext(), noteNode));
                                                }
                                            }).flatMap(new Function<FileUploadTask, Publisher<? extends FileUploadTask>>() {
                                                @Override
                                                public Publisher<FileUploadTask> apply(FileUploadTask task) throws Exception {
                                                    LogFacade.debug("准备文件上传：" + task.toString());
                                                    // toFlowable performs the upload of one task and
                                                    // emits the task afterwards. A task without a web
                                                    // path counts as failed below.
                                                    return task.toFlowable(getViewContext());
                                                }
                                                //检查文件是否完成上传
                                            }).filter(new Predicate<FileUploadTask>() {
                                                @Override
                                                public boolean test(FileUploadTask task) throws Exception {
                                                    boolean accept;
                                                    // A task with an empty web path is dropped, so its
                                                    // key stays unreplaced. The note's rebuilt
                                                    // description then does not pass isUploadDone later.
                                                    if (TextUtils.isEmpty(task.getWeb())) {
                                                        //仍然未得到网络上传的路径
                                                        LogFacade.error("文件上传失败：" + task.toString());
                                                        accept = false;
                                                    } else {
                                                        LogFacade.debug("文件上传成功：" + task.toString());
                                                        accept = true;
                                                    }
                                                    return accept;
                                                }
                                            }).concatMap(new Function<FileUploadTask, Publisher<? extends NoteNode>>() {
                                                @Override
                                                public Publisher<? extends NoteNode> apply(final FileUploadTask uploadTask) throws Exception {
                                                    LogFacade.debug("得到图片地址：" + uploadTask.toString());
                                                    // The note is reloaded for uid by the task's local
                                                    // note id, so each successful task works on the
                                                    // stored copy and not on the note that started the
                                                    // flow.
                                                    Note note = noteRepository.createNote(uid, uploadTask.getLocalNoteId());
                                                    Flowable<NoteNode> flow;
                                                    if (note != null) {
                                                        // replace matches the key and inserts the web path
                                                        // literally. Both
                                                        // modifyKeys and modify are rewritten before the
                                                        // note is stored.
                                                        if (note.getModifyKeys().indexOf(uploadTask.getKey()) != -1) {
                                                            note.setModifyKeys(note.getModifyKeys().replace(uploadTask.getKey(), uploadTask.getWeb()));
                                                            note.setModify(note.getModify().replace(uploadTask.getKey(), uploadTask.getWeb()));
                                                            // The rewritten note is stored and the task saved.
                                                            // The task is posted on RxBus so other listeners can
                                                            // react to the finished file.
                                                            noteRepository.updateNoteFlag(note, false);
                                                            LogFacade.debug("写回成功：" + note.toString());
                                                            noteRepository.saveUploadTask(uploadTask);
                                                            RxBus.getDefault().post(uploadTask);
                                                        }
                                                        // Each successful task emits one node, so a note
                                                        // with several files can emit several nodes. The
                                                        // description is rebuilt from the reloaded note
                                                        // after the key replacement.
                                                        NoteDesc desc = new NoteDesc(note);
                                                        flow = Flowable.just(
                                                                new NoteNode(note, desc));

                                                    } else {
                                                        // When no stored note matches the task's local id,
                                                        // this task contributes nothing.
                                                        LogFacade.debug("无法找到笔记，进行空发射");
                                                        flow = Flowable.empty();
                                                    }
                                                    return flow;
                                                }
                                            });
                                }
                                return publisher;
                            }
                        })
                        //检查合并后的笔记是否已经上传完成
                        .filter(new Predicate<NoteNode>() {
                            @Override
                            public boolean test(NoteNode nodeNote) throws Exception {
                                // Only nodes whose description shows every file uploaded go on to
                                // the share call.
                                return nodeNote.getDesc().isUploadDone();
                            }
                        })
                        //没有失败的地方，那么一切Okay就可以上传整个笔记了
                        .flatMap(new Function<NoteNode, Publisher<? extends Note>>() {
                            @Override
                            public Publisher<? extends Note> apply(final NoteNode nodeNote) throws Exception {
                                final Note note = nodeNote.getNote();
                                // Sends the note's id, qid, modified keys, modified html and stype
                                // through fetchNoteShare. ResultDataFunction maps the answer to a
                                // Note.
                                return Flowable.zip(Flowable.just(note), noteRepository.fetchNoteShare(note.getNoteId(), note.getQid(), note.getModifyKeys(), note.getModify(), note.getStype())
                                                .map(new ResultDataFunction()),
                                        new BiFunction<Note, Note, Note>() {
                                            @Override
                                            public Note apply(Note noteLocal, Note noteServer) throws Exception {
                                                // The server's answer becomes the stored note: the
                                                // local id and uid are kept, and the server's html,
                                                // keys and rtime become the new origin. The note is
                                                // then marked DONE and passed to deleteNoteRecord.
                                                noteServer.setId(noteLocal.getId());
                                                noteServer.setUid(noteLocal.getUid());
                                                noteServer.setOriginTime(noteServer.getRtime());
                                                noteServer.setOrigin(noteServer.getHtml());
                                                noteServer.setOriginKeys(noteServer.getKeys());
                                                noteServer.setUploadeState(Note.UPLOAD_STATE.DONE);
                                                noteRepository.deleteNoteRecord(noteServer);
                                                return noteServer;
                                            }
                                        })
                                        .onErrorResumeNext(new Function<Throwable, Publisher<? extends Note>>() {
                                            @Override
                                            public Publisher<? extends Note> apply(Throwable throwable) throws Exception {
                                                // Any failure of one note's share call is swallowed,
                                                // so one note cannot stop the rest of the sync.
                                                return Flowable.empty();
                                            }
                                        });
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Note>() {

                                               @Override
                                               public void accept(Note note) throws Exception {
                                                   // Each note that finished the share stage is posted
                                                   // on RxBus on the main thread.
                                                   LogFacade.debug("笔记文件同步完成" + note.toString());
                                                   RxBus.getDefault().post(note);
                                               }
                                           },
                                        new Consumer<Throwable>() {

                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // A failure in any stage that is not swallowed ends
                                                // the run. The view gets the server's message when
                                                // the error is a ResultException or ApiException,
                                                // and a generic text otherwise. lastSyncTime is not
                                                // updated on this path.
                                                if (throwable != null) {
                                                    String msg;
                                                    if (throwable instanceof ResultException) {
                                                        msg = ((ResultException) throwable).getMsg();
                                                        getView().showMessage4(msg + "，同步失败，进入等待");
                                                    } else if (throwable instanceof ApiException) {
                                                        msg = ((ApiException) throwable).getMsg();
                                                        getView().showMessage4(msg + "，同步失败，进入等待");
                                                    } else {
                                                        msg = throwable.getMessage();
                                                        getView().showMessage4("同步失败，进入等待");
                                                    }
                                                    LogFacade.error(msg);
                                                }
                                            }
                                        },
                                        new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                // After a complete run, the list is reloaded from
                                                // the first page only if some note that passed
                                                // through the chain still exists locally for uid.
                                                List<Note> notes = noteRepository.findNotesByIds(uid, uploadedNoteIds);
                                                if (notes != null && notes.size() > 0) {
                                                    loadNotes(uid);
                                                }
                                                // Set only on completion, so a failed run does not
                                                // start the 15-minute wait.
                                                lastSyncTime = System.currentTimeMillis();
                                            }
                                        }));
            }else{
                LogFacade.debug("距离上次同步时间少于15分钟");
            }
        }else{
            LogFacade.debug("已经在进行同步任务...");
        }
    }

    @Override
    public void deleteNote(String path) {
        addDisposable(noteRepository.uploadFile(new FileUploadTask(getViewContext(), path), new ResponseCallback<FileUploadTask>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(FileUploadTask task) {
                getView().dismissLoadingDialog();
                // The uploaded task's toString is shown as a toast.
                getView().showToast(task.toString());
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().dismissLoadingDialog();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void initialize() {
        // Turns bursts of NoteUpdateEvent into one refetch of the list. Events are counted against
        // the rows shown, enough rows are fetched from offset 0 to cover the visible part, and the
        // list is replaced. DROP discards events when the stream cannot keep up. After an error
        // the subscription ends and later events are no longer handled.
        addDisposable((Disposable) RxBus.getDefault()
                .toObservable(NoteUpdateEvent.class)
                .toFlowable(BackpressureStrategy.DROP)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<NoteUpdateEvent>() {
                    @Override
                    public boolean test(NoteUpdateEvent event) throws Exception {
                        // Events are ignored while the view has no adapter or recycler view, or
                        // when the session is not logged in.
                        if (getView().getRefreshLayout() != null && getView().getRecyclerView() != null) {
                            return SessionManager.getInstance(getViewContext()).isLoggedIn();
                        }
                        return false;
                    }
                })
                .buffer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<List<NoteUpdateEvent>>() {
                    @Override
                    public boolean test(List<NoteUpdateEvent> noteUpdateEvents) throws Exception {
                        // buffer emits a list every 1000 ms even when no event arrived, so empty
                        // lists are dropped. Several events within one second lead to a single
                        // refetch.
                        return !noteUpdateEvents.isEmpty();
                    }
                })
                .doOnNext(new Consumer<List<NoteUpdateEvent>>() {
                    @Override
                    public void accept(List<NoteUpdateEvent> noteUpdateEvents) throws Exception {
                        // The loading indicator stays on until the subscriber's onNext or onError
                        // turns it off.
                        getView().setLoadingVisible(true);
                    }
                })
                .map(new Function<List<NoteUpdateEvent>, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> apply(List<NoteUpdateEvent> noteUpdateEvents) throws Exception {
                        // 计算当前列表对于新刷新的数据来说新增和修改的数量
                        int countAdd = 0, countUpdate = 0, countDelete = 0;
                        // Each event is checked against the adapter's current rows with indexOf,
                        // so the matching depends on NoteNode equality.
                        SingleLayoutAdapter adapter = getView().getRefreshLayout();
                        for (int i = 0; i < noteUpdateEvents.size(); i++) {
                            NoteUpdateEvent event = noteUpdateEvents.get(i);
                            switch (event.getType()) {
                                case ADD:
                                    // ADD counts only nodes not already shown, while UPDATE and
                                    // DELETE count only nodes that are shown. Three adds for one
                                    // new node and two known nodes give countAdd = 1.
                                    if (adapter.getDataList().indexOf(event.getNoteNode()) == -1) {
                                        countAdd++;
                                    }
                                    break;
                                case UPDATE:
                                    if (adapter.getDataList().indexOf(event.getNoteNode()) != -1) {
                                        countUpdate++;
                                    }
                                    break;
                                case DELETE:
                                    if (adapter.getDataList().indexOf(event.getNoteNode()) != -1) {
                                        countDelete++;
                                    }
                                    break;
                            }
                        }
                        LogFacade.debug("Add  = " + countAdd + "; Update = " + countUpdate + " Deleted = " + countDelete);
                        // The counts travel in a map under fixed keys. They are unboxed from these
                        // exact keys in the fetch stage and again in onNext.
                        Map<String, Object> map = new HashMap<>();
                        map.put("countAdd", countAdd);
                        map.put("countUpdate", countUpdate);
                        map.put("countDelete", countDelete);
                        return map;
                    }
                })
                .flatMap(new Function<Map<String, Object>, Publisher<Map<String, Object>>>() {
                    @Override
                    public Publisher<Map<String, Object>> apply(final Map<String, Object> map) throws Exception {
                        int countAdd = (Integer) map.get("countAdd");
                        int countUpdate = (Integer) map.get("countUpdate");
                        int countDelete = (Integer) map.get("countDelete");
                        int size = 0;
                        WrapRecyclerView wrapRecyclerView = getView().getRecyclerView();
                        RecyclerView.LayoutManager manager = wrapRecyclerView.getLayoutManager();
                        // New rows mean the list restarts at one page. Otherwise the fetch covers
                        // up to the last visible row plus one page. For example, last visible
                        // position 12, 1 header and a page size of 10 give 12 - 1 + 10 = 21 rows.
                        if (countAdd > 0) {
                            size = pageSize;
                        } else if (manager instanceof LinearLayoutManager) {
                            int max = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                            LogFacade.debug("最后可见Item下标为" + max);
                            size = max - wrapRecyclerView.getHeadersCount();
                            size += pageSize;
                            LogFacade.debug("即将拉取的大小为" + size);
                        }
                        // With no adds and a layout manager that is not linear, size stays 0, so
                        // the adapter's current item count is fetched instead.
                        if (size == 0) {
                            size = getView().getRefreshLayout().getItemCount();
                            LogFacade.debug("Adapter的大小为" + size);
                        }
                        int finalSize = size;
                        // Always fetches from offset 0 for the logged-in account's uid. The map is
                        // zipped with the page, so onNext receives both the counts and the data.
                        return Flowable.zip(Flowable.just(map),
                                noteRepository.fetchNodePage(SessionManager.getInstance(getViewContext()).getAccountInfo().getUid(), 0, finalSize),
                                new BiFunction<Map<String, Object>, PageData<NoteNode>, Map<String, Object>>() {
                                    @Override
                                    public Map<String, Object> apply(Map<String, Object> stringObjectMap, PageData<NoteNode> noteNodePageData) throws Exception {
                                        stringObjectMap.put("page", noteNodePageData);
                                        return stringObjectMap;
                                    }
                                });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.ResourceSubscriber<Map<String, Object>>() {
                    @Override
                    public void onNext(Map<String, Object> map) {
                        // Runs on the main thread. It hides the loading indicators, then handles
                        // the page much like pageCallback, except that an empty page does not
                        // clear the list.
                        getView().showError8();
                        getView().setLoadingVisible(false);
                        getView().hideLoading();
                        int countAdd = (Integer) map.get("countAdd");
                        int countUpdate = (Integer) map.get("countUpdate");
                        int countDelete = (Integer) map.get("countDelete");
                        PageData<NoteNode> pagedata = (PageData<NoteNode>) map.get("page");
                        if (pagedata != null && pagedata.data != null) {
                            List<NoteNode> data = pagedata.data;
                            if (data.isEmpty()) {
                                getView().finishRefresh();
                            } else {
                                if (pagedata.offset == 0) {
                                    getView().showNoteList(data);
                                } else {
                                    getView().appendNoteList(data);
                                }
                                // The paging offset moves to the end of the refetched rows, so a
                                // later load-more continues after them. A fetch of 21 rows at
                                // offset 0 sets it to 21.
                                offset = pagedata.offset + data.size();
                                if (data.size() < pagedata.size) {
                                    getView().finishRefresh();
                                }
                                //如果有新增或者修改滚动到顶部
                                if (countAdd > 0 || countUpdate > 0) {
                                    WrapRecyclerView recyclerView = getView().getRecyclerView();
                                    // Position headersCount is the first data row, so the list
                                    // shows the newest rows without scrolling into the headers.
                                    recyclerView.scrollToPosition(recyclerView.getHeadersCount());
                                }
                            }
                        } else {
                            getView().finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null error is logged as an empty string. The loading indicator is
                        // turned off so the view does not stay in its loading state.
                        LogFacade.error(e != null ? e.getMessage() : "");
                        getView().showError8();
                        getView().setLoadingVisible(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
