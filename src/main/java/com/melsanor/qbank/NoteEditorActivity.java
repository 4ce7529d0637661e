/*
 * Shows one note in a rich-text editor fragment, switches it between read-only and edit modes, and
 * saves it through a presenter when the user taps finish. The note comes from the launching intent
 * in one of three ways: it is built from a question, passed in as a NoteNode, or created blank.
 * bindNoteToEditor then pushes it into the editor. RxBus subscriptions replace the note when a
 * matching Note is posted, pass finished uploads to the editor, and close the screen on a user
 * change. Images come from the picker, or from the camera followed by the graffiti screen. Audio
 * is recorded through the shared RecordManager under a per-second countdown, and onPause, onResume
 * and onDestroy pause, offer to continue, or finish that recording. loadIntentData needs
 * permissionChecker to be assigned already by addPresenters. setupViews needs editorFragment to be
 * captured already by onAttachFragment, so the editor fragment must attach while setContentView
 * runs.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.ByteStringCodec;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.util.DrawableUtil;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.bean.PopupClickEvent;
import com.welbefen.lib.ui.dialog.RxPopupWindow;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.library.bubbleview.BubbleTextView;
import com.google.gson.Gson;
import com.kw.rxbus.RxBus;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.GraffitiActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.event.NoteSyncEvent;
import com.melsanor.qbank.bean.event.RecordEvent;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.bean.note.FileUploadTask_;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.VoicesDesc;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.NoteEditContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.QuestionPresenterImpl;
import com.melsanor.qbank.ui.RecordWave;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.CacheInfo;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.GlideImageLoader;
import com.melsanor.qbank.utils.RecordManager;
import com.melsanor.qbank.utils.RecordSession;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.tbs.intercept.UrlPatterns;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.wordpress.android.util.helpers.MediaFile;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the presenter-facing view contract, which supplies onQuestionLoaded and promptRating.
 * It also implements the editor fragment's listener and drag-and-drop callbacks, and most of those
 * are left empty here.
 */
public class NoteEditorActivity extends BaseActivity
        implements NoteEditContract.View2, org.wordpress.android.editor.EditorFragmentAbstract.EditorFragmentListener,
        org.wordpress.android.editor.EditorFragmentAbstract.EditorDragAndDropListener {
    /**
     * Request codes for the picker, camera and graffiti screens. onActivityResult handles them
     * only when the result code is 1004 and the result intent is non-null.
     */
    public static final int REQUEST_PICK_IMAGE = 1111;
    public static final int REQUEST_TAKE_PHOTO = 1112;
    public static final int REQUEST_GRAFFITI = 1113;

    /**
     * Settings-screen request codes. When one comes back, the matching permission request runs
     * again with settings=true, which re-checks the permissions without starting the action.
     */
    private static final int REQUEST_SETTINGS_AUDIO = 1000;
    /**
     * Used by requestCameraPermission when a camera request (pick=false) is denied, while
     * REQUEST_SETTINGS_CAMERA is used when a pick request is denied.
     */
    private static final int REQUEST_SETTINGS_PICTURE = 1001;
    private static final int REQUEST_SETTINGS_CAMERA = 1002;
    /**
     * Cap on images in one note, counted from the editor's current HTML. For example, 7 images
     * already present leave room for 2 more.
     */
    private static final int MAX_IMAGE_COUNT = 9;
    /**
     * Countdown length for a fresh recording. A resumed recording uses remainingSeconds instead.
     */
    private static final Long RECORD_MAX_SECONDS = 120L;

    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.containerQInfo)
    CardView containerQInfo;
    @BindView(R.id.tvQType)
    TextView tvQType;
    @BindView(R.id.tvQTitle)
    TextView tvQTitle;
    @BindView(R.id.tvQSource)
    TextView tvQSource;
    @BindView(R.id.layoutContent)
    FrameLayout layoutContent;
    @BindView(R.id.recordWave)
    RecordWave recordWave;
    @BindView(R.id.layoutRecorder)
    RelativeLayout layoutRecorder;
    @BindView(R.id.tvTimer)
    TextView tvTimer;
    @BindView(R.id.imgRecorderStop)
    ImageView imgRecorderStop;
    @BindView(R.id.layoutTip)
    RelativeLayout layoutTip;
    @BindView(R.id.tvTipAddNoteTitle)
    BubbleTextView tvTipAddNoteTitle;
    @BindView(R.id.tvTipAddNoteContent)
    BubbleTextView tvTipAddNoteContent;
    @BindView(R.id.tvTipAddNoteBar)
    BubbleTextView tvTipAddNoteBar;


    /**
     * Both popups are built on first use; the RxPopupWindow initializer stores them, and later
     * calls only show the stored window again.
     */
    private PopupWindow conflictPopup;
    private PopupWindow editPopup;
    /**
     * These subscriptions are released in onDestroy. recordEventSubscription is also replaced each
     * time a recording starts.
     */
    private io.reactivex.disposables.Disposable noteSubscription;
    private io.reactivex.disposables.Disposable fileUploadSubscription;
    private io.reactivex.disposables.Disposable recordEventSubscription;
    private io.reactivex.disposables.Disposable loginSubscription;
    private io.reactivex.disposables.Disposable countdownSubscription;

    /**
     * Set from onAttachFragment, and used directly in most methods without a null check.
     */
    private org.wordpress.android.editor.EditorFragmentAbstract editorFragment;
    private NoteNode noteNode;
    private QuestionPresenterImpl noteService;
    private AccountPresenter permissionChecker;
    private View previewView;
    private PopupWindow previewPopup;

    /**
     * True while in edit mode. It decides whether back asks to discard edits and whether the
     * conflict popup may appear.
     */
    private boolean editable;
    /**
     * Set only after the user confirms editing a conflicted note. saveNote then copies the current
     * html, keys and time into the origin fields and passes the flag on to the presenter.
     */
    private boolean edited;
    /**
     * Records that startRecording toggled the soft keyboard, so that stopRecording or
     * discardRecording toggles it back exactly once.
     */
    private boolean keyboardWasShown;
    private boolean accessExternalStorage; // 为true时语音从本地缓存读取

    private RecordSession recordSession;
    /**
     * Rewritten on every countdown tick as maxSecond - tick - 1.
     */
    private long remainingSeconds; //中断后恢复录音时的剩余秒数

    private ToolbarMenuHelper toolbar;

    private int unusedCounter;
    private PreferenceHelper prefs;
    /**
     * Position in the first-use tip tour; it advances on each tap of the tip overlay.
     */
    private int tipStep = 0;
    /**
     * Free image slots worked out in onAddImageClicked. openImageGrid reads it only after
     * permissions are granted, so it must be set before the permission request.
     */
    private int imageLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound and the intent read before setupViews, because
        // setupViews reads noteNode, editable and the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);
        ButterKnife.bind(this);

        initImagePicker();

        loadIntentData();

        setupViews();

        // Reacts to a Note posted on the bus that is the same note as the one shown. It matches
        // when the local ids are equal, or when both noteIds are null, or when both noteIds are
        // equal. For example, an incoming note with noteId null matches any shown note whose
        // noteId is also null, whatever its local id.
        noteSubscription = RxBus.getDefault().toObservable(Note.class)
                .filter(new Predicate<Note>() {
                    @Override
                    public boolean test(Note note) throws Exception {
                        return noteNode != null && (note.getId() == noteNode.getNote().getId()
                                || (note.getNoteId() == null ? noteNode.getNote().getNoteId() == null
                                        : note.getNoteId().equals(noteNode.getNote().getNoteId())));
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Note>() {
                    @Override
                    public void accept(Note note) throws Exception {
                        // Replaces the shown note and rebuilds its desc, then re-applies the
                        // origin fields. showConflictPopup shows something only if the screen is
                        // read-only and the new note is in CONFLICT state.
                        noteNode.setNote(note);
                        noteNode.setDesc(new NoteDesc(note));
                        applyOriginState();
                        showConflictPopup();
                    }
                });

        // Each finished FileUploadTask is forwarded to the editor with its type, key and web
        // address, so that the editor can update the matching media.
        fileUploadSubscription = RxBus.getDefault().toObservable(FileUploadTask.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileUploadTask>() {
                    @Override
                    public void accept(FileUploadTask uploadTask) throws Exception {
                        if (editorFragment != null) {
                            editorFragment.onMediaUploaded(uploadTask.getType(),
                                    uploadTask.getKey(),
                                    uploadTask.getWeb());
                        }
                    }
                });

        // A USER_CHANGE login event closes the editor; other login event types fall through with
        // no effect.
        loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                switch (event.eventType) {
                    case USER_CHANGE:
                        finish();
                        break;
                }
            }
        });

        // Returning false removes this handler after its single run. That defers the first
        // conflict popup until the message queue is idle, when the decor view it is anchored to
        // has been attached.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                showConflictPopup();
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a recording that is in progress is paused; onResume then offers to restart or
        // continue it.
        pauseRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A paused session means recording was interrupted by leaving the screen. The first button
        // discards the file and the second resumes with the seconds that were left. Any open
        // dialog is dismissed first so the two do not stack.
        if (recordSession != null && recordSession.getState() == RecordSession.RecordState.PAUSE) {
            dismissDialog();
            showDialog(false, "", getString(R.string.tip_record_interrupt), Gravity.CENTER,
                    getString(R.string.restart_record),
                    getString(R.string.continue_record),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            discardRecording();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            resumeRecording();
                        }
                    },
                    null);
        }
    }

    @Override
    protected void onDestroy() {
        // Each bus subscription is dropped here; the countdown is a plain Disposable and is
        // disposed directly below.
        RxBus.getDefault().unsubscribe(noteSubscription);
        RxBus.getDefault().unsubscribe(fileUploadSubscription);
        RxBus.getDefault().unsubscribe(recordEventSubscription);
        RxBus.getDefault().unsubscribe(loginSubscription);

        if (countdownSubscription != null) {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }

        // On destroy, the shared recorder's session is finished when this session reports it
        // was saved, or is still recording or paused.
        if (recordSession != null && (recordSession.isSaved()
                || recordSession.getState() == RecordSession.RecordState.PROGRESSING
                || recordSession.getState() == RecordSession.RecordState.PAUSE)) {
            RecordManager.getInstance().finishSession(true);
        }

        super.onDestroy();
    }

    /**
     * Precedence: a Question extra wins and starts a new note bound to that question. Otherwise a
     * NoteNode extra is used as is. Otherwise a blank note with stype 1 is created. Both new-note
     * paths take the uid from permissionChecker, so the presenters must exist by now.
     */
    private void loadIntentData() {
        Serializable question = getIntent().getSerializableExtra("KEY_QUESTION");
        if (question != null && question instanceof Question) {
            Question q = (Question) question;
            Note n = new Note();
            n.setQid(q.getQid());
            n.setUid(permissionChecker.getAccountInfo().getUid());
            // The quiz type maps to the note source: 5 gives stype 3 and 6 gives stype 2. Any
            // other value, including the default 1, leaves stype as Note sets it.
            int quizType = getIntent().getIntExtra("KEY_QUIZ_TYPE", 1);
            if (quizType == 5) {
                n.setStype(3);
            } else if (quizType == 6) {
                n.setStype(2);
            }
            NoteDesc d = new NoteDesc(n);
            d.initQuestion(this, q);
            noteNode = new NoteNode(n, d);
        }
        if (noteNode == null) {
            Serializable content = getIntent().getSerializableExtra("KEY_CONTENT");
            if (content != null && content instanceof NoteNode) {
                noteNode = (NoteNode) content;
            } else {
                Note n = new Note();
                n.setStype(1);
                n.setUid(permissionChecker.getAccountInfo().getUid());
                NoteDesc d = new NoteDesc(n);
                noteNode = new NoteNode(n, d);
            }
        }
        applyOriginState();

        if (noteNode == null) {
            showToast(getString(R.string.error_data));
            finish();
        }
        // Without the extra the note opens read-only, and voices are looked up in the local cache
        // unless the extra says otherwise.
        editable = getIntent().getBooleanExtra("KEY_EDITABLE", false);
        accessExternalStorage = getIntent().getBooleanExtra("KEY_ACCESS_EXTERNAL_STORAGE", true);
    }

    /**
     * 当笔记实体处于初始状态时，使笔记实体保持原内容不变
     */
    private void applyOriginState() {
        Note note = noteNode.getNote();
        // Only in ORIGIN state are the modify content, keys and time overwritten. All three come
        // from the origin fields together, so they stay consistent with each other.
        if (note.getState() == Note.EDIT_STATE.ORIGIN) {
            note.setModify(note.getOrigin());
            note.setModifyKeys(note.getOriginKeys());
            note.setModifyTime(note.getOriginTime());
        }
    }

    private void setupViews() {
        // The back arrow goes through handleBackNavigation, the same path as the hardware back
        // key.
        toolbar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        toolbar.setTitle("记笔记");
        toolbar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
        // setEditMode and setReadOnlyMode both install the toolbar action and set whether the
        // editor is editable, so exactly one of them must run before content is bound.
        if (editable) {
            setEditMode();
        } else {
            setReadOnlyMode();
        }

        // Binds with isOriginState=true, so the editor first shows the note's content field rather
        // than its html.
        bindNoteToEditor(noteNode.getNote(), noteNode.getDesc(), true);

        editorFragment.setTitlePlaceholder(getString(R.string.tip_note_title));
        editorFragment.setContentPlaceholder(getString(R.string.tip_note_content));

        // throttleFirst keeps the first tap and drops any further taps within 300 ms, so a double
        // tap does not stop and save the same recording twice.
        com.jakewharton.rxbinding2.view.RxView.clicks(imgRecorderStop)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        stopRecording();
                    }
                });

        setupTipViews();
    }

    private void setupTipViews() {
        if (prefs == null) {
            prefs = new PreferenceHelper(this);
        }
        // The tour shows only for a note without a noteId, and only if this app version name
        // differs from the one stored when the tour was last completed.
        if (noteNode.getNote().getNoteId() == null
                && !DeviceInfo.getVersionName(this).equals(prefs.getString("PREF_VER_FIRST_EDIT_NOTE"))) {
            layoutTip.setVisibility(View.VISIBLE);
            tvTipAddNoteTitle.setVisibility(View.VISIBLE);
            tvTipAddNoteContent.setVisibility(View.GONE);
            tvTipAddNoteBar.setVisibility(View.GONE);
        } else {
            layoutTip.setVisibility(View.GONE);
            tvTipAddNoteTitle.setVisibility(View.GONE);
            tvTipAddNoteContent.setVisibility(View.GONE);
            tvTipAddNoteBar.setVisibility(View.GONE);
        }

        // Each tap advances the tour. Step 0 shows the toolbar tip, step 1 shows the content tip,
        // and step 2 hides everything and stores the current version name. tipStep keeps counting
        // after that, but higher values match no case and do nothing.
        com.jakewharton.rxbinding2.view.RxView.clicks(layoutTip)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        switch (tipStep) {
                            case 0:
                            tvTipAddNoteTitle.setVisibility(View.GONE);
                            tvTipAddNoteContent.setVisibility(View.GONE);
                            tvTipAddNoteBar.setVisibility(View.VISIBLE);
                            break;
                            case 1:
                                tvTipAddNoteTitle.setVisibility(View.GONE);
                                tvTipAddNoteContent.setVisibility(View.VISIBLE);
                                tvTipAddNoteBar.setVisibility(View.GONE);
                                break;
                            case 2:
                                tvTipAddNoteTitle.setVisibility(View.GONE);
                                tvTipAddNoteContent.setVisibility(View.GONE);
                                tvTipAddNoteBar.setVisibility(View.GONE);
                                layoutTip.setVisibility(View.GONE);
                                prefs.putString("PREF_VER_FIRST_EDIT_NOTE", DeviceInfo.getVersionName(NoteEditorActivity.this));
                                break;
                        }
                        tipStep++;
                    }
                });
    }

    /**
     * isOriginState chooses what the editor body shows: the note's content (empty when null) when
     * true, or its html when false. The question fields are read from noteNode's own note and
     * desc, not from the n and d arguments, and they stay empty strings when there is no qid.
     */
    private void bindNoteToEditor(Note n, NoteDesc d, boolean isOriginState) {
        String qid = "";
        String qtitle = "";
        String qtype = "";
        String qsource = "";
        if (noteNode.getNote().getQid() != null) {
            qid = "" + noteNode.getNote().getQid();
            // The question card is visible only for notes tied to a question, and tapping it opens
            // that question through the presenter.
            containerQInfo.setVisibility(View.VISIBLE);

            com.jakewharton.rxbinding2.view.RxView.clicks(containerQInfo)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            openNoteQuestion();
                        }
                    });
            if (noteNode.getDesc() != null) {
                qtitle = TextUtils.isEmpty(d.getQtitle()) ? "" : d.getQtitle();
                qtype = TextUtils.isEmpty(d.getQtype()) ? "" : d.getQtype();
                // The source line is prefixed with a localized label. When there is no source it
                // becomes an empty string with no label.
                qsource = TextUtils.isEmpty(d.getQsource()) ? "" : getString(R.string.tip_note_qsource) + d.getQsource();
            }
        }
        String title = "";
        if (d != null && d.getTitle() != null) {
            title = d.getTitle();
        }
        String content = n == null ? "" : isOriginState ? (n.getContent() == null ? "" : n.getContent()) : n.getHtml();

        etTitle.setText(title);

        // 提前替换声音映射表，使声音从本地读取
        if (accessExternalStorage && d.getVoices() != null && !d.getVoices().isEmpty()) {
            // Maps each voice's remote address to a file URI, but only for voices whose cached
            // copy exists. For example, three voices with two cached give a JSON object with two
            // entries. Voices without a cached copy keep their remote address in the editor.
            Map<String, String> vmap = new HashMap<>();
            for (VoicesDesc v : d.getVoices()) {
                CacheInfo file = new CacheInfo(v.getUrl());
                if (file.isCached()) {
                    vmap.put(file.getUrl(), Uri.fromFile(file.getFile()).toString());
                }
            }
            Gson gson = new Gson();

            editorFragment.setAudioUrlMap(gson.toJson(vmap));
        }
        // The editor gets its title, then its content, then the question block. Callers that
        // change content afterwards, such as the conflict popup, also call reloadContent.
        editorFragment.setTitle(title);
        editorFragment.setContent((CharSequence) content);
        editorFragment.setQuestion(qid, qtitle, qtype, qsource);
    }

    private void showConflictPopup() {
        // Applies only in read-only mode and only to a note whose state is CONFLICT. Otherwise the
        // call does nothing, which is why it can be called freely from the bus handler, the idle
        // handler and the edit popup.
        if (!editable && noteNode.getNote().getState() == Note.EDIT_STATE.CONFLICT) {
            if (conflictPopup == null) {
                // The popup sits 44 dp below the top of the window. Its click subscription is made
                // once here and stays with the stored popup, so later calls only show the same
                // window again.
                new RxPopupWindow.Builder(this)
                        .setContentView(R.layout.popup_tip_note_confict, new RxPopupWindow.Initializer() {
                            @Override
                            public void initialize(PopupWindow popup, LayoutInflater inflater, View contentView) {
                                conflictPopup = popup;
                            }
                        })
                        .setClickIds(new Integer[]{R.id.btnCancel, R.id.btnOk})
                        .setFocusable(false)
                        .setTouchable(true)
                        .setOutsideTouchable(false)
                        .build()
                        .showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                DensityUtils.dpToPx(this, 44.0F))
                        .clickFlowable()
                        .subscribe(new Consumer<PopupClickEvent>() {
                            @Override
                            public void accept(PopupClickEvent event) throws Exception {
                                // The two buttons choose which side of the conflict to show.
                                // Cancel builds the desc from the origin side and shows content,
                                // while OK builds it from the modified side and shows html. The
                                // chosen desc then becomes the note's desc before the editor
                                // reloads.
                                if (noteNode == null || noteNode.getNote() == null) {
                                    return;
                                }

                                NoteDesc desc = null;
                                Note note = noteNode.getNote();
                                switch (event.getViewId()) {
                                    case R.id.btnCancel:
                                        desc = new NoteDesc(note, true);
                                        bindNoteToEditor(note, desc, true);
                                        break;
                                    case R.id.btnOk:
                                        desc = new NoteDesc(note, false);
                                        bindNoteToEditor(note, desc, false);
                                        break;
                                }

                                noteNode.setDesc(desc);
                                editorFragment.reloadContent();
                            }
                        });
            } else {
                conflictPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                        DensityUtils.dpToPx(this, 44.0F));
            }
        }
    }

    private void showEditPopup() {
        if (editPopup == null) {
            // Anchored top-right, 44 dp down, the popup asks whether to edit a conflicted note.
            // Cancel brings back the conflict popup, while OK closes both popups and enters edit
            // mode with edited set.
            new RxPopupWindow.Builder(this)
                    .setContentView(R.layout.popup_tip_note_edit, new RxPopupWindow.Initializer() {
                        @Override
                        public void initialize(PopupWindow popup, LayoutInflater inflater, View contentView) {
                            editPopup = popup;
                        }
                    })
                    .setClickIds(new Integer[]{R.id.btnCancel, R.id.btnOk})
                    .setFocusable(false)
                    .setTouchable(true)
                    .setOutsideTouchable(false)
                    .build()
                    .showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, DensityUtils.dpToPx(this, 44.0F))
                    .clickFlowable()
                    .subscribe(new Consumer<PopupClickEvent>() {
                        @Override
                        public void accept(PopupClickEvent event) throws Exception {
                            switch (event.getViewId()) {
                                case R.id.btnCancel:
                                    event.getPopupWindow().dismiss();
                                    showConflictPopup();
                                    break;
                                case R.id.btnOk:
                                    if (conflictPopup != null) {
                                        conflictPopup.dismiss();
                                    }
                                    event.getPopupWindow().dismiss();

                                    // edited must be set before saving so that saveNote rolls the
                                    // origin fields forward for this conflicted note.
                                    edited = true;
                                    editable = true;
                                    setEditMode();
                                    break;
                            }
                        }
                    });
        } else {
            editPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, DensityUtils.dpToPx(this, 44.0F));
        }
    }

    /**
     * The question is opened through the presenter, which reports back in onQuestionLoaded.
     */
    public void openNoteQuestion() {
        if (noteNode != null && noteNode.getNote() != null && noteNode.getNote().getQid() != null) {
            openQuestionById(noteNode.getNote().getQid());
        }
    }

    public void openQuestionById(Long qid) {
        if (qid != null) {
            noteService.onNoteSelected(qid);
        }
    }

    private void setReadOnlyMode() {
        // The toolbar action here means edit. Without NOTE_EDIT permission it asks for login and
        // stays read-only. A conflicted note first goes through the edit popup, and any other note
        // switches to edit mode at once.
        toolbar.setHeaderMenus(R.id.NO_ICON, getString(R.string.edit_note), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!permissionChecker.canPerform(Operator.OP.NOTE_EDIT)) {
                    requestLogin();
                    return;
                }

                if (noteNode.getNote().getState() == Note.EDIT_STATE.CONFLICT) {
                    if (conflictPopup != null && conflictPopup.isShowing()) {
                        conflictPopup.dismiss();
                    }
                    showEditPopup();
                } else {
                    editable = true;
                    setEditMode();
                }
            }
        }, R.id.NO_ICON, null, null);

        // Both the title field and the editor are locked, and the editor is put into its read-only
        // presentation.
        etTitle.setEnabled(false);
        editorFragment.setEditable(false);
        editorFragment.setReadOnlyMode();
    }

    private void setEditMode() {
        // The toolbar action here means finish. Without NOTE_SAVE permission it only asks for
        // login. Otherwise it returns to read-only mode before saveNote, which closes the activity
        // on every path that does not throw.
        toolbar.setHeaderMenus(R.id.NO_ICON, getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!permissionChecker.canPerform(Operator.OP.NOTE_SAVE)) {
                    requestLogin();
                    return;
                }
                editable = false;
                setReadOnlyMode();
                saveNote();
            }
        }, R.id.NO_ICON, null, null);

        etTitle.setEnabled(true);
        editorFragment.setEditable(true);
        editorFragment.setEditMode();
    }

    private void saveNote() {
        if (noteNode == null) {
            return;
        }

        // Change detection compares digests of the serialized NoteNode taken before and after
        // update(title, content). If the user taps finish without changing anything, the digests
        // match, so the screen closes with no save.
        try {
            String title = editorFragment.getTitle().toString();
            String content = editorFragment.getContent().toString();

            Gson gson = new Gson();
            String origin = ByteStringCodec.digest(gson.toJson(noteNode));

            noteNode.update(title, content);

            String modify = ByteStringCodec.digest(gson.toJson(noteNode));

            // For a conflicted note the user chose to edit, the note's current time, keys and html
            // become the new origin values.
            if (edited) {
                Note note = noteNode.getNote();
                note.setOriginTime(note.getRtime());
                note.setOriginKeys(note.getKeys());
                note.setOrigin(note.getHtml());
            }

            // A changed note is saved only if it has a title, or non-empty modify content, or a
            // question id. A changed note with none of these is dropped, and the activity still
            // finishes.
            if (!origin.equals(modify) && (!TextUtils.isEmpty(noteNode.getDesc().getTitle()) ||
                    !TextUtils.isEmpty(noteNode.getNote().getModify()) ||
                    noteNode.getNote().getQid() != null)) {
                // The modify state is updated before the presenter's saveNote call, and the save
                // is followed by statistics and a sync event.
                noteNode.updateModifyState();
                // do save
                noteService.saveNote(permissionChecker.getAccountInfo().getUid(), noteNode, edited);

                // add statistics
                trackNewNote();

                // notify note sync
                RxBus.getDefault().post(new NoteSyncEvent(true));

                finish();
            } else {
                LogFacade.debug("无需更新");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackNewNote() {
        // Counts only notes whose local id is 0. It records a pic event when the note has images,
        // then always a done event, then a source event for stype 0 to 3; other stype values get
        // no source event.
        if (noteNode.getNote() != null && noteNode.getNote().getId() == 0L) {
            if (noteNode.getDesc() != null && noteNode.getDesc().getImageCount() > 0) {
                trackAnalyticsEvent("pic");
            }
            trackAnalyticsEvent("done");

            switch (noteNode.getNote().getStype()) {
                case 0:
                    trackAnalyticsEvent("demo");
                    break;
                case 1:
                    trackAnalyticsEvent("notebook");
                    break;
                case 2:
                    trackAnalyticsEvent("favorite");
                    break;
                case 3:
                    trackAnalyticsEvent("wrong");
                    break;
            }
        }
    }

    // 初次添加笔记（按本地版本）时弹出评分，每个版本只评分一次
    @Override
    public void promptRating() {
        // Overrides the presenter view contract. Both preferences are set to the current version
        // name before the dialog shows, so the rating prompt appears at most once per version
        // name.
        PreferenceHelper preferences = new PreferenceHelper(this);
        String ver = DeviceInfo.getVersionName(this);
        if (!ver.equals(preferences.getString("PREF_APPRAISE_VER_HAD_SHOWN"))
                && !ver.equals(preferences.getString("PREF_APPRAISE_VER_FIRST_ADDNOTE"))) {
            preferences.putString("PREF_APPRAISE_VER_FIRST_ADDNOTE", ver);
            preferences.putString("PREF_APPRAISE_VER_HAD_SHOWN", ver);
            AppraiseHelper.show(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores edit mode and the whole NoteNode as a Serializable, under the keys that
        // onRestoreInstanceState reads back.
        outState.putBoolean("mEditable", editable);
        outState.putSerializable("NoteNode", noteNode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Edit mode falls back to read-only when the key is missing. The noteNode from
            // onCreate is replaced only when a saved one exists.
            editable = savedInstanceState.getBoolean("mEditable", false);
            NoteNode savedNoteNode = (NoteNode) savedInstanceState.getSerializable("NoteNode");
            if (savedNoteNode != null) {
                noteNode = savedNoteNode;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the editor fragment is captured; other attached fragments are ignored.
        if (fragment instanceof org.wordpress.android.editor.EditorFragmentAbstract) {
            this.editorFragment = (org.wordpress.android.editor.EditorFragmentAbstract) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    private void handleBackNavigation() {
        // In edit mode, back asks before leaving, and confirming finishes without saving. The key
        // listener returns false, so key events reach the dialog as usual.
        if (editable) {
            showDialog(false, "", getString(R.string.dialog_content_give_up_editing), Gravity.CENTER,
                    getString(R.string.dialog_btn_ok), getString(R.string.dialog_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            dismissDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    },
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
        } else if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Each presenter is assigned to its field while it is registered, which makes noteService
        // and permissionChecker usable by later calls such as loadIntentData.
        presenters.add(noteService = new QuestionPresenterImpl(this));
        presenters.add(permissionChecker = new AccountPresenter(this));
    }

    @Override
    public void onMediaDropped(ArrayList<Uri> uris) {
        // nothing to do
    }

    @Override
    public void onRequestDragAndDropPermissions(DragEvent event) {
        // nothing to do
    }

    @Override
    public void onSettingsClicked() {
        // nothing to do
    }

    @Override
    public void onAddMediaClicked() {
        // nothing to do
    }

    @Override
    public void onMediaRetryClicked(String title) {
        // nothing to do
    }

    @Override
    public void onMediaUploadCancelClicked(String title, boolean isUrlLink) {
        // nothing to do
    }

    @Override
    public void onFeaturedImageChanged(long progress) {
        // nothing to do
    }

    @Override
    public void onVideoPressInfoRequested(String id) {
        // nothing to do
    }

    @Override
    public String onAuthHeaderRequested(String mediaId) {
        // No auth header is supplied for any media id.
        return "";
    }

    @Override
    public void saveMediaFile(MediaFile data) {
        // nothing to do
    }

    @Override
    public void onTrackableEvent(org.wordpress.android.editor.EditorFragmentAbstract.TrackableEvent mode) {
        // nothing to do
    }

    @Override
    public void onEditorFragmentInitialized() {
        // Applied once the editor reports that it is ready. The image width limit is passed as the
        // string "600".
        editorFragment.setFeaturedImageSupported(true);
        editorFragment.setBlogSettingMaxImageWidth("600");
        editorFragment.setDebugModeEnabled(false);
    }

    private void initImagePicker() {
        // Configures the picker singleton with the Glide loader, no camera tile and no cropping.
        // openImageGrid and openCamera both set multi-mode and the select limit on the same
        // singleton, so each launch must set them again.
        com.lzy.imagepicker.ImagePicker imagePicker = com.lzy.imagepicker.ImagePicker.getInstance();

        // override default ImageLoader
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);
    }

    @Override
    public void onAddImageClicked() {
        // The free-slot count is saved to imageLimit before the permission request, because
        // openImageGrid runs later from the permission callback. For example, 9 minus 6 existing
        // images gives a limit of 3.
        if (noteNode == null || noteNode.getDesc() == null) return;

        int count = countImages();
        int n = MAX_IMAGE_COUNT - count;
        if (n <= 0) {
            showToast(getString(R.string.tip_image_num_limit));
            return;
        }
        imageLimit = n;
        requestCameraPermission(false, true);
    }

    private void openImageGrid() {
        // The existing Chinese comment marks the photo-count limit; multi-select is on, and the
        // empty IMAGES list means nothing is preselected.
        com.lzy.imagepicker.ImagePicker.getInstance().setSelectLimit(imageLimit); // 限制图片张数
        com.lzy.imagepicker.ImagePicker.getInstance().setMultiMode(true);

        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("IMAGES", new ArrayList<ImageItem>());
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onTakePhotoClicked() {
        // This uses the same cap as adding images. If the device reports no camera, the permission
        // request never starts; if getPackageManager returns null, the request goes ahead.
        int n = MAX_IMAGE_COUNT - countImages();
        if (n <= 0) {
            showToast(getString(R.string.tip_image_num_limit));
        } else {
            PackageManager pm = getPackageManager();
            if ((pm != null && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))) {
                showToast(getString(R.string.no_camera));
            } else {
                requestCameraPermission(false, false);
            }
        }
    }

    private void openCamera() {
        // The picker opens straight into capture through the TAKE extra, with a single selection
        // and no crop. Its result then goes to the graffiti screen.
        com.lzy.imagepicker.ImagePicker.getInstance().setMultiMode(false);
        //单选
        com.lzy.imagepicker.ImagePicker.getInstance().setSelectLimit(1);
        com.lzy.imagepicker.ImagePicker.getInstance().setCrop(false);

        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        intent.putExtra("IMAGES", new ArrayList<ImageItem>());
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onMediaTapped(org.wordpress.android.editor.EditorFragmentAbstract.TrackableEvent mode, String id) {
        // Only image-view taps are handled, and the preview opens only when UrlPatterns.isImageUrl
        // returns false for the tapped id.
        if (mode == org.wordpress.android.editor.EditorFragmentAbstract.TrackableEvent.IMAGE_VIEW) {
            if (!UrlPatterns.isImageUrl(id)) {
                showImagePreview(id);
                return;
            }
        }
    }

    @Override
    public void onQuestionLinkTapped(String mediaId, String url) {
        // A non-empty mediaId must be a decimal question id, because Long.valueOf throws
        // NumberFormatException for anything else.
        if (!TextUtils.isEmpty(mediaId)) {
            openQuestionById(Long.valueOf(mediaId));
        }
    }

    @Override
    public void onQuestionLoaded(Question question) {
        // The question loaded through the presenter opens in QuestionActivity; a null result opens
        // nothing.
        if (question != null) {
            new ActivityLauncher.Builder(this)
                    .setTargetClass(QuestionActivity.class)
                    .putSerializable("KEY_QUESTION", question)
                    .build()
                    .start();
        }
    }

    @Override
    public void onRecordAudioClicked() {
        requestRecordPermission(false);
    }

    private void requestRecordPermission(final boolean settings) {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are both needed before recording can start.
        // ACCESS_FINE_LOCATION is requested too, but it is not part of the check.
        rxPermissions.request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        boolean granted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
                                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (granted) {
                            // When settings is true the call comes back from the settings screen,
                            // so a grant does nothing and the user must tap record again. A denial
                            // shows the dialog again.
                            if (!settings) {
                                startRecording(RECORD_MAX_SECONDS);
                            }
                        } else {
                            showDialog(false, "", getString(R.string.request_permission_record), Gravity.CENTER,
                                    getString(R.string.open_setting),
                                    getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();

                                            new ActivityLauncher.Builder(NoteEditorActivity.this)
                                                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                    .setData(Uri.fromParts("package", getPackageName(), null))
                                                    .buildForResult(REQUEST_SETTINGS_AUDIO)
                                                    .build();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();
                                        }
                                    },
                                    null);
                        }
                    }
                });
    }

    private void startRecording(long maxSecond) {
        // The cursor is saved before the editor is locked, so the finished audio can be inserted
        // where the user was typing.
        editorFragment.saveCursorPosition();

        Rect r = new Rect();
        layoutContent.getGlobalVisibleRect(r);
        // Any height missing from the content area, compared with the full screen, is treated as
        // an open keyboard once it reaches 120 dp. For example, a 1920 px screen with 1100 px
        // visible leaves 820 px, which passes at 3x density where 120 dp is 360 px. The keyboard
        // is then toggled closed and marked for toggling back.
        int visibleHeight = DensityUtils.getScreenHeight(this) - r.height();
        if (visibleHeight >= DensityUtils.dpToPx(this, 120.0F)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            keyboardWasShown = true;
        }

        tvTimer.setText(maxSecond + getString(R.string.second));
        layoutRecorder.setVisibility(View.VISIBLE);
        editorFragment.setEditable(false);

        // listen to record events
        if (recordEventSubscription != null) {
            RxBus.getDefault().unsubscribe(recordEventSubscription);
            recordEventSubscription = null;
        }

        recordEventSubscription = RxBus.getDefault().toObservable(RecordEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecordEvent>() {
                    @Override
                    public void accept(RecordEvent event) throws Exception {
                        // Only events for the current session id count. Type 0 starts the
                        // countdown and returns; type 3 shows an error; types 4 and 5 stop the
                        // countdown; any other type is ignored. The countdown stops after types 3,
                        // 4 and 5.
                        if (recordSession != null && event.sessionId == recordSession.getSessionId()) {
                            switch (event.eventType) {
                                case 0:
                                    startCountdown(maxSecond);
                                    return;
                                case 3:
                                    showToast(getString(R.string.error_record));
                                    break;
                                case 4:
                                case 5:
                                    break;
                                default:
                                    return;
                            }
                            cancelCountdown();
                        }
                    }
                });

        // A paused session is resumed on the shared manager, and maxSecond is then the seconds
        // left. Otherwise a new session writes to a cache file named from the current time in
        // milliseconds with an .mp3 suffix, and the wave view becomes the level listener.
        if (recordSession != null && recordSession.getState() == RecordSession.RecordState.PAUSE) {
            RecordManager.getInstance().resumeSession(this);
        } else {
            String dir = FileUtils.getCacheDir(this);
            StringBuilder sb = new StringBuilder();
            sb.append(dir).append(File.separator).append(System.currentTimeMillis()).append(".mp3");
            String file = sb.toString();
            recordSession = RecordManager.getInstance().createSession(this, file);
            RecordManager.getInstance().setListener(recordWave);
        }
    }

    private void stopRecording() {
        // The session is finished before the file is read, so saveRecording sees the complete
        // recording.
        RecordManager.getInstance().finishSession(true);

        // save to note
        saveRecording();

        layoutRecorder.setVisibility(View.GONE);
        editorFragment.setEditable(true);
        // The keyboard is toggled back only if startRecording hid it, and the flag is cleared so
        // this happens once.
        if (keyboardWasShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            keyboardWasShown = false;
        }
    }

    private void pauseRecording() {
        if (recordSession != null && recordSession.getState() == RecordSession.RecordState.PROGRESSING) {
            RecordManager.getInstance().pauseSession();
        }
    }

    private void discardRecording() {
        if (recordSession != null) {
            // The recorded file at the session's path is deleted, and the session is cleared so
            // that the next recording starts a new file.
            if (!TextUtils.isEmpty(recordSession.getCustomName())) {
                File f = new File(recordSession.getCustomName());
                f.delete(); // delete file
            }
            recordSession = null;
        }

        layoutRecorder.setVisibility(View.GONE);
        editorFragment.setEditable(true);
        if (keyboardWasShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            keyboardWasShown = false;
        }
    }

    private void resumeRecording() {
        // Continues with the seconds left when the pause happened. For example, a pause at 45
        // seconds left resumes with a 45-second countdown.
        startRecording(remainingSeconds);
    }

    private void saveRecording() {
        // The audio is inserted only when the session has a file path and lasts at least one
        // second. It goes in at the saved cursor with a media id taken from the current time in
        // milliseconds.
        if (recordSession != null && !TextUtils.isEmpty(recordSession.getCustomName())) {
            // make sure time len >= 1s
            if (!isRecordLongEnough(recordSession.getCustomName())) {
                showToast(getString(R.string.error_speak_too_short));
                return;
            }

            MediaFile data = new MediaFile();
            data.setMediaId(String.valueOf(new Date().getTime()));
            data.setMediaType(MediaFile.MediaType.AUDIO);
            data.setFileURL(Uri.fromFile(new File(recordSession.getCustomName())).toString());

            editorFragment.appendMediaFile(data, data.getFileURL(), null);
        }
    }

    /**
     * Reads the duration metadata in milliseconds. A file shorter than 1000 ms, for example 850,
     * is deleted and rejected. Any failure, including missing or non-numeric metadata, counts as
     * long enough.
     */
    private boolean isRecordLongEnough(String filePath) {
        try {
            MediaMetadataRetriever meta = new MediaMetadataRetriever();
            try {
                meta.setDataSource(filePath);
                String duration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timelen = Long.parseLong(duration);
                if (timelen < 1000) {
                    new File(filePath).delete();
                    return false;
                }
            } finally {
                meta.release();
            }
        } catch (Throwable e) {
            return true;
        }

        return true;
    }

    private void startCountdown(final long maxSecond) {
        cancelCountdown();
        final String second = getString(R.string.second);
        final StringBuilder sb = new StringBuilder();
        // interval emits 0, 1, 2 and so on, once a second, and take(maxSecond) caps the count.
        // With maxSecond 120, the first tick comes after one second and shows 119. Tick 119 gives
        // 0, which stops and saves the recording, so a full recording runs 120 seconds.
        countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .take(maxSecond)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        remainingSeconds = maxSecond - aLong - 1;
                        if (remainingSeconds > 0L) {
                            // One StringBuilder is reused for every tick's timer text instead of
                            // building a new string each second.
                            sb.delete(0, sb.length());
                            sb.append(remainingSeconds).append(second);
                            tvTimer.setText(sb.toString());
                        } else {
                            stopRecording();
                        }
                    }
                });
    }

    private void cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker, camera and graffiti results are handled only when the result code is 1004
        // and data is present. The settings request codes are checked only when that condition
        // fails, whatever their result code.
        if (resultCode == 1004 && data != null) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    io.objectbox.Box<FileUploadTask> taskBox = ((CustomApplication) getApplication()).getFileUploadTaskBox();
                    String uid = SessionManager.getInstance(this).getAccountInfo().getUid();
                    // Each picked image gets a media id of addTime plus its index, which keeps ids
                    // in one batch distinct. For example, two images with addTime 1000 get "1000"
                    // and "1001".
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem item = images.get(i);
                        File f = new File(item.path);
                        String localUrl = Uri.fromFile(f).toString();
                        MediaFile dataItem = new MediaFile();
                        dataItem.setMediaId(String.valueOf(item.addTime + i));
                        dataItem.setMediaType(MediaFile.MediaType.IMAGE);
                        dataItem.setFilePath(localUrl);

                        FileUploadTask task = null;
                        try {
                            // Looks for an earlier upload of the same file by this user, matching
                            // on the digest of the URL-decoded local address and on the file's
                            // last-modified time. A match reuses the stored web address instead of
                            // the local file URI.
                            task = taskBox.query()
                                    .equal(FileUploadTask_.uid, uid, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                                    .equal(FileUploadTask_.sign, ByteStringCodec.digest(URLDecoder.decode(localUrl, "UTF-8")), io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                                    .equal(FileUploadTask_.lastModifyTime, f.lastModified())
                                    .build()
                                    .findFirst();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = localUrl;
                        if (task != null) {
                            url = task.getWeb();
                            dataItem.setFileURL(url);
                        }
                        editorFragment.appendMediaFile(dataItem, url, null);

                        // Only the concrete EditorFragment gets the delayed address update; other
                        // editor implementations keep just the appended media.
                        if (editorFragment instanceof org.wordpress.android.editor.EditorFragment) {
                            insertImageWithDelay(dataItem.getMediaId(), url);
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    ArrayList<ImageItem> photoList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Only the first captured photo is used, and it goes to the graffiti screen.
                    // Its result comes back under REQUEST_GRAFFITI.
                    ImageItem photoItem = photoList.get(0);
                    new ActivityLauncher.Builder(this)
                            .setTargetClass(GraffitiActivity.class)
                            .putString("origin_img_path", photoItem.path)
                            .buildForResult(REQUEST_GRAFFITI)
                            .build();
                    break;
                case REQUEST_GRAFFITI:
                    String path = data.getStringExtra("graffiti_img_path");
                    // An empty graffiti path adds nothing. Otherwise the drawn image is inserted
                    // with a media id taken from the current time.
                    if (!TextUtils.isEmpty(path)) {
                        String localUrl = Uri.fromFile(new File(path)).toString();
                        MediaFile dataItem = new MediaFile();
                        dataItem.setMediaId(String.valueOf(System.currentTimeMillis()));
                        dataItem.setMediaType(MediaFile.MediaType.IMAGE);
                        dataItem.setFilePath(localUrl);
                        editorFragment.appendMediaFile(dataItem, localUrl, null);

                        if (editorFragment instanceof org.wordpress.android.editor.EditorFragment) {
                            insertImageWithDelay(dataItem.getMediaId(), localUrl);
                        }
                    }
                    break;
            }
        } else if (requestCode == REQUEST_SETTINGS_AUDIO) {
            requestRecordPermission(true);
        } else if (requestCode == REQUEST_SETTINGS_PICTURE) {
            requestCameraPermission(true, false);
        } else if (requestCode == REQUEST_SETTINGS_CAMERA) {
            requestCameraPermission(true, true);
        }
    }

    private void insertImageWithDelay(final String id, final String url) {
        // 延迟300毫秒后在编辑器中更新图片地址
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(300L);
                    MediaFile data = new MediaFile();
                    data.setMediaId(String.valueOf(System.currentTimeMillis()));
                    data.setFileURL(url);
                    ((org.wordpress.android.editor.EditorFragment) editorFragment).onMediaUploadSucceeded(id, data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void requestCameraPermission(final boolean settings, final boolean pick) {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // All three permissions are required for both picking and taking photos.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        boolean granted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && rxPermissions.isGranted(Manifest.permission.CAMERA);
                        if (granted) {
                            if (!settings) {
                                if (pick) {
                                    openImageGrid();
                                } else {
                                    openCamera();
                                }
                            }
                        } else {
                            // A denied pick request returns through REQUEST_SETTINGS_CAMERA, which
                            // re-checks with pick=true. A denied camera request returns through
                            // REQUEST_SETTINGS_PICTURE.
                            final int request = pick ? REQUEST_SETTINGS_CAMERA : REQUEST_SETTINGS_PICTURE;
                            showDialog(false, "", getString(R.string.request_permission_picture), Gravity.CENTER,
                                    getString(R.string.open_setting),
                                    getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();

                                            new ActivityLauncher.Builder(NoteEditorActivity.this)
                                                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                    .setData(Uri.fromParts("package", getPackageName(), null))
                                                    .buildForResult(request)
                                                    .build();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();
                                        }
                                    },
                                    null);
                        }
                    }
                });
    }

    public int countImages() {
        int count = 0;
        try {
            // Counts images in the editor's current HTML using NoteDesc's parser. Empty content
            // counts as 0, and a parse failure returns 0.
            String html = editorFragment.getContent().toString();
            if (!TextUtils.isEmpty(html)) {
                count = NoteDesc.getImagesFormHtml(html).size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private void showImagePreview(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The view and popup are built once and reused. Zoom is limited to between 1x and 10x, and
        // a tap on the image closes the preview, with taps within 1 second of the first dropped.
        if (previewView == null || previewPopup == null) {
            previewView = LayoutInflater.from(this).inflate(R.layout.popup_pic_zoom, null);
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
            imageView.setMaxScale(10.0f);
            imageView.setMinScale(1.0f);
            com.jakewharton.rxbinding2.view.RxView.clicks(imageView)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (previewPopup != null) {
                                previewPopup.dismiss();
                            }
                        }
                    });

            // The constructor makes the popup focusable, but the next call turns that off again,
            // so back is handled by the activity, which closes the preview in
            // handleBackNavigation.
            previewPopup = new PopupWindow(previewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            previewPopup.setFocusable(false);
            previewPopup.setOutsideTouchable(true);
            if (Build.VERSION.SDK_INT >= 21) {
                previewPopup.setElevation(10f);
            }
            previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            previewPopup.setContentView(previewView);
            // This listener replaces the empty one set above. On close it swaps in a transparent
            // resource so the previous image is released from the zoom view.
            previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
                    imageView.setImage(ImageSource.resource(R.drawable.transparent));
                }
            });
        }

        // The popup is shown right away. The image appears once Glide delivers the drawable, which
        // is converted to a bitmap for the zoom view.
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.bg_banner_default)
                        .error(R.drawable.ic_note_pic_error)
                        .dontAnimate())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
                        imageView.setImage(ImageSource.bitmap(DrawableUtil.toBitmap(drawable)));
                    }
                });

        previewPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void trackAnalyticsEvent(String type) {
        // Maps each short type to its analytics event id and label. "demo" and "notebook" share
        // one label, and an unknown type sends nothing.
        switch (type) {
            case "done":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_add_done",
                        "笔记本_添加笔记条数");
                break;
            case "pic":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_add_pic",
                        "笔记中包含图片的条数");
                break;
            case "demo":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_source_demo",
                        "笔记本_来自笔记本");
                break;
            case "notebook":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_source_notebook",
                        "笔记本_来自笔记本");
                break;
            case "wrong":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_source_error",
                        "笔记本_来自错题本");
                break;
            case "favorite":
                com.welbefen.lib.analytics.Analytics.onEvent(this,
                        "notebook_source_collection",
                        "笔记本_来自收藏本");
                break;
        }
    }
}
