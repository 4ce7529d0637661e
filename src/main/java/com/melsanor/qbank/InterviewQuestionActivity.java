/*
 * Shows one interview question in a web page and drives recording, playback and review of the
 * spoken answer, in one of three modes read from the launching intent. The intent carries either a
 * list of StructQuestion entries with a current index or a single RehearseQuestion. Mode 1
 * records, mode 2 shows the analysis of stored sessions, and mode 3 plays a saved recording and
 * allows recording again. The web page, the recorder widgets and the MP3 encoder talk to this
 * screen through a shared event bus, and handlers act only on events whose session id matches the
 * current session. A finished recording relaunches this same activity with the next index or with
 * mode 2, and passes along the growing session history.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.CacheCleaner;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DrawableUtil;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.bean.LoginEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.bean.event.ButtonClickEvent;
import com.melsanor.qbank.bean.event.LoadedEvent;
import com.melsanor.qbank.bean.event.Mp3EncodeEvent;
import com.melsanor.qbank.bean.event.PracticeAgainEvent;
import com.melsanor.qbank.bean.event.PreviewEvent;
import com.melsanor.qbank.bean.event.RecordEvent;
import com.melsanor.qbank.bean.event.StructQuestionEvent;
import com.melsanor.qbank.bean.event.TimerEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.fragment.WebFragment;
import com.melsanor.qbank.contract.FileTaskContract;
import com.melsanor.qbank.presenter.QuestionActionPresenter;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.ui.SpeechRecorder;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.Mp3Encoder;
import com.melsanor.qbank.utils.Placeholder;
import com.melsanor.qbank.utils.RecogUtils;
import com.melsanor.qbank.utils.RecordManager;
import com.melsanor.qbank.utils.RecordSession;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 面试题详情
 */
public class InterviewQuestionActivity extends BaseActivity implements FileTaskContract.View2 {

    /**
     * Request code for the app-details settings screen that opens when recording permissions are
     * refused. onActivityResult matches this code and retries the blocked recording with the
     * parameters saved in the pending fields.
     */
    private static final int REQUEST_SETTINGS = 1000;

    /**
     * Recording widget used in mode 1, and also chosen as the target by startRecording in mode 2.
     * openResultPage sets it to null, so every later use checks for null first.
     */
    @BindView(R.id.speechRecorder)
    SpeechRecorder speechRecorder;
    /**
     * A second SpeechRecorder that mode 3 uses to play a saved answer and to record again. Mode 2
     * also uses it for playback, buffer progress and the play/stop button events installed by
     * onRecognitionDone.
     */
    @BindView(R.id.speechPlayer)
    SpeechRecorder speechPlayer;
    /**
     * Answer area whose visibility and height change per mode: hidden in mode 1, and in modes 2
     * and 3 sized either to wrap its content or to a fixed dp height.
     */
    @BindView(R.id.layoutAnswer)
    View layoutAnswer;
    /**
     * Bar holding the previous, next, favorite and practice-again controls. It is shown only in
     * mode 2.
     */
    @BindView(R.id.layoutController)
    LinearLayout layoutController;
    @BindView(R.id.layoutPre)
    LinearLayout layoutPre;
    @BindView(R.id.layoutNext)
    LinearLayout layoutNext;
    @BindView(R.id.layoutFavorite)
    FrameLayout layoutFavorite;
    @BindView(R.id.layoutPracticeAgain)
    FrameLayout layoutPracticeAgain;
    @BindView(R.id.tvFavorite)
    TextView tvFavorite;
    @BindView(R.id.tvRecordAgain)
    TextView tvRecordAgain;
    @BindView(R.id.tvRecordCancel)
    TextView tvRecordCancel;
    @BindView(R.id.layoutAnswerText)
    View layoutAnswerText;
    @BindView(R.id.tvAnswerText)
    TextView tvAnswerText;
    @BindView(R.id.tvNoteTitle)
    TextView tvNoteTitle;
    /**
     * Shows the recognition state. After a failure it becomes a tap target that retries
     * recognition, and that tap handler is disposed again on success or when recognition starts.
     */
    @BindView(R.id.tvRecogState)
    TextView tvRecogState;
    @BindView(R.id.layoutEdit)
    RelativeLayout layoutEdit;
    @BindView(R.id.tvEdit)
    TextView tvEdit;
    /** 题目内容页 */
    private WebFragment webFragment;
    /** 工具栏操作辅助类 */
    private ToolbarMenuHelper toolbarHelper;
    /**
     * Bus subscriptions. Each one is unregistered or disposed before it is created again, so only
     * one handler per slot stays live, and onDestroy releases all of them.
     */
    private Disposable loadedSubscription;
    private Disposable timerSubscription;
    private Disposable buttonSubscription;
    private Disposable recordSubscription;
    private Disposable recogTimeoutSubscription;
    private Disposable loginSubscription;
    private Disposable structSubscription;
    private Disposable encodeSubscription;
    private Disposable previewSubscription;
    /** 收藏与文件任务表现层 */
    private QuestionActionPresenter taskManager;
    /** 分享表现层 */
    private SharePresenter shareManager;
    /** 试讲题目 */
    private RehearseQuestion rehearseQuestion;
    /** 结构化面试题 */
    private List<StructQuestion> structQuestions;
    /** 当前录音 */
    private RecordSession currentSession;
    /** 历史录音 */
    private ArrayList<RecordSession> sessionHistory;
    /** 当前操作相关的任务 */
    private FileTask pendingTask;
    /** 面试题下标 */
    private int questionIndex;
    /** pcm编码为mp3的任务id */
    private long encodeSessionId;
    /** 音频文件播放地址 */
    private String audioPath;
    /** 面试题模式标记 */
    private int mode;
    /** 录音转文字 */
    private boolean speechToText;
    /** 等待触发的权限操作 */
    private String pendingUserId;
    /**
     * Together with pendingUserId, these hold the arguments of the last recording that was blocked
     * by a missing permission, so onActivityResult can repeat it unchanged after the settings
     * screen returns.
     */
    private Long pendingQid;
    private int pendingType;
    private boolean pendingSpeechToText;
    private boolean pendingFirstQuestion;
    /** 当前Activity是否处于暂停状态 */
    private boolean isPaused;
    /** 查看大图 */
    private View previewView;
    /**
     * Built on the first image preview and then reused. Its image is reset when it closes, and
     * onDestroy dismisses it.
     */
    private PopupWindow previewPopup;
    /** 设置 */
    private PreferenceHelper settings;
    /** 录音分析指导 */
    View analysisTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because setContentView is followed by setupView and handlers that
        // branch on mode, structQuestions and rehearseQuestion. readIntentExtras may call finish,
        // but that does not stop the rest of onCreate from running.
        readIntentExtras();
        setContentView(R.layout.activity_interview_question);
        // Binding has to follow setContentView so that the annotated fields find their views.
        ButterKnife.bind(this);
        // When the web page reports it has loaded, the current question is posted back on the bus
        // so the page can render it. throttleFirst drops further LoadedEvents for 300 ms, and a
        // struct list with a valid index takes precedence over a rehearse question.
        loadedSubscription = RxBus.getDefault().toObservable(LoadedEvent.class)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadedEvent>() {
                    @Override
                    public void accept(LoadedEvent event) throws Exception {
                        if (structQuestions != null && isValidIndex(questionIndex)) {
                            // 结构化面试
                            RxBus.getDefault().post(new StructQuestionEvent(structQuestions, questionIndex));
                        } else if (rehearseQuestion != null) {
                            // 试讲
                            RxBus.getDefault().post(rehearseQuestion);
                        }
                    }
                });
        // A LOGOUT or USER_CHANGE event closes this screen. Every other login event type is
        // ignored.
        loginSubscription = RxBus.getDefault().register(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                switch (event.eventType) {
                    case LOGOUT:
                    case USER_CHANGE:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Copies the answer of an incoming StructQuestion into each list entry with the same qid.
        // The loop does not stop at the first match, so duplicate qids all get the answer. The
        // answer text view is refreshed only when a matched entry is the current question.
        structSubscription = RxBus.getDefault().register(StructQuestion.class, new Consumer<StructQuestion>() {
            @Override
            public void accept(final StructQuestion question) throws Exception {
                if (structQuestions != null) {
                    for (int i = 0; i < structQuestions.size(); i++) {
                        if (question.getQid().equals(structQuestions.get(i).getQid())) {
                            structQuestions.get(i).setAnswer(question.getAnswer());
                            // 更新当前面试题答案
                            if (i == questionIndex) {
                                tvAnswerText.setText(question.getAnswer());
                            }
                        }
                    }
                }
            }
        });
        // Image preview requests are limited to one per second and dropped while isPaused is set
        // by onPause. Delivery is on the main thread because showPreview builds and shows a
        // PopupWindow.
        previewSubscription = RxBus.getDefault().toObservable(PreviewEvent.class)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(new Predicate<PreviewEvent>() {
                    @Override
                    public boolean test(PreviewEvent event) throws Exception {
                        return !isPaused;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PreviewEvent>() {
                    @Override
                    public void accept(PreviewEvent event) throws Exception {
                        showPreview(event.getUrl());
                    }
                });
        // setupView runs after the LoadedEvent handler is registered, because setupView is where
        // the web fragment is added, so the handler already exists when the page can first report
        // loading.
        setupView();
        // Deferred until the main message queue is idle, so the tip overlay is added after the
        // first layout work. Returning false removes this handler after a single run. The tip
        // appears only in mode 2 and only until its matching NOT_SHOW flag has been stored.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mode == 2) {
                    PreferenceHelper settings = getSettings();
                    // For the struct case, the tip is added to the window's content frame,
                    // anchored bottom-left with a 5 dp left margin and a 30 dp bottom margin. Its
                    // close button calls dismissAnalysisTip, which stores the flag.
                    if (structQuestions != null && !settings.getFlag("NOT_SHOW_ANALYSIS_TIP_STRUCT")) {
                        FrameLayout container = (FrameLayout) findViewById(android.R.id.content);
                        if (container != null) {
                            analysisTipView = getLayoutInflater().inflate(R.layout.dialog_interview_analysis_tip, null);
                            ((ImageView) analysisTipView.findViewById(R.id.imgTip)).setImageResource(R.drawable.ic_interview_analysis_tip_struct);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            params.setMargins(DensityUtils.dpToPx(InterviewQuestionActivity.this, 5f), 0, 0, DensityUtils.dpToPx(InterviewQuestionActivity.this, 30f));
                            analysisTipView.setLayoutParams(params);
                            container.addView(analysisTipView);
                            analysisTipView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAnalysisTip();
                                }
                            });
                        }
                    } else if (rehearseQuestion != null && !settings.getFlag("NOT_SHOW_ANALYSIS_TIP_REHEARSE")) {
                        FrameLayout container = (FrameLayout) findViewById(android.R.id.content);
                        if (container != null) {
                            analysisTipView = getLayoutInflater().inflate(R.layout.dialog_interview_analysis_tip, null);
                            ((ImageView) analysisTipView.findViewById(R.id.imgTip)).setImageResource(R.drawable.ic_interview_analysis_tip_rehearse);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            params.setMargins(DensityUtils.dpToPx(InterviewQuestionActivity.this, 5f), 0, 0, DensityUtils.dpToPx(InterviewQuestionActivity.this, 30f));
                            analysisTipView.setLayoutParams(params);
                            container.addView(analysisTipView);
                            analysisTipView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAnalysisTip();
                                }
                            });
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so preview requests are accepted again; onPause sets it.
        isPaused = false;
        // A microphone session left in PAUSE, which onPause causes by pausing the recorder, makes
        // this dialog offer a restart or a continue.
        if (currentSession != null && currentSession.getSourceType() == RecordSession.SourceType.MIC && currentSession.getState() == RecordSession.RecordState.PAUSE) {
            showDialog(false, "", getString(R.string.tip_interrupt), Gravity.CENTER, getString(R.string.restart_answer), getString(R.string.continue_answer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                    switch (mode) {
                        case 1:
                            if (speechRecorder != null) {
                                // Restart replaces currentSession with the new session returned by
                                // restartRecording, so bus handlers keyed on the session id follow
                                // the new recording.
                                currentSession = speechRecorder.restartRecording();
                            }
                            break;
                        case 3:
                            if (speechPlayer != null) {
                                currentSession = speechPlayer.restartRecording();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                    // Continue resumes the existing session in the widget that belongs to the
                    // mode. Modes other than 1 and 3 only close the dialog.
                    switch (mode) {
                        case 1:
                            if (speechRecorder != null) {
                                speechRecorder.resumeRecording();
                            }
                            break;
                        case 3:
                            if (speechPlayer != null) {
                                speechPlayer.resumeRecording();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before anything else so preview events that arrive during the pause are filtered
        // out.
        isPaused = true;
        // Only a microphone session that is actively recording is paused, and only the widget of
        // mode 1 or mode 3. onResume then offers restart or continue when the session is in PAUSE
        // state.
        if (currentSession != null && currentSession.getSourceType() == RecordSession.SourceType.MIC && currentSession.isRecording()) {
            switch (mode) {
                case 1:
                    if (speechRecorder != null) {
                        speechRecorder.pauseRecording();
                    }
                    break;
                case 3:
                    if (speechPlayer != null) {
                        speechPlayer.pauseRecording();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private PreferenceHelper getSettings() {
        // Created lazily and kept, so the idle handler and dismissAnalysisTip share one helper
        // instance.
        if (settings == null) {
            settings = new PreferenceHelper(getBaseContext());
        }
        return settings;
    }

    /**
     * 关闭指引
     */
    private void dismissAnalysisTip() {
        // Acts only while the tip is on screen. It stores the never-show flag for the current
        // question kind, with the struct list taking precedence, then hides the view and drops the
        // reference so later calls do nothing.
        if (analysisTipView != null && analysisTipView.isShown()) {
            if (structQuestions != null) {
                getSettings().putFlag("NOT_SHOW_ANALYSIS_TIP_STRUCT", true);
            } else if (rehearseQuestion != null) {
                getSettings().putFlag("NOT_SHOW_ANALYSIS_TIP_REHEARSE", true);
            }
            analysisTipView.setVisibility(View.GONE);
            analysisTipView = null;
        }
    }

    /**
     * 是否存在合法的index
     */
    private boolean isValidIndex(int index) {
        // Dereferences structQuestions, so callers check it for null first. With 3 questions,
        // indexes 0 to 2 pass, while -1 and 3 fail.
        return index >= 0 && index < structQuestions.size();
    }

    /**
     * 根据不同模式初始化视图
     */
    private void setupView() {
        // init toolbar
        toolbarHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        // The title uses the analysis variant only in mode 2. A struct list with a valid index
        // takes precedence over a rehearse question, and the title is left unset when neither
        // applies.
        if (structQuestions != null && isValidIndex(questionIndex)) {
            toolbarHelper.setTitle(mode == 2 ? getString(R.string.title_interview_question_struct_analysis) : getString(R.string.title_interview_question_struct));
        } else if (rehearseQuestion != null) {
            toolbarHelper.setTitle(mode == 2 ? getString(R.string.title_interview_question_rehearse_analysis) : getString(R.string.title_interview_question_rehearse));
        }
        // The toolbar back arrow goes through handleBack, the same path as the hardware back key,
        // so both follow the rules for each mode.
        toolbarHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // The toolbar icons depend on mode and, in mode 3, on the favorite state of the current
        // question.
        updateToolbarActions();
        // init webfragment
        webFragment = WebFragment.newInstance();
        // The question page is loaded from the app's assets with its own title and toolbar hidden.
        // KEY_ANALYSIS is then set to 0 for mode 1 and to 1 for modes 2 and 3.
        Bundle webBundle = new Bundle();
        webBundle.putString("KEY_URL", "file:///android_asset/index.html");
        webBundle.putBoolean("KEY_TITLE_VISIBLE", false);
        webBundle.putBoolean("KEY_TOOLBAR_VISIBLE", false);
        // Mode 1 shows only the recorder, mode 2 shows the answer area with the controller bar and
        // a stored session, and mode 3 shows playback with record-again. Any other mode leaves the
        // views as inflated.
        switch (mode) {
            case 1:
                webBundle.putInt("KEY_ANALYSIS", 0);
                speechRecorder.setVisibility(View.VISIBLE);
                layoutAnswer.setVisibility(View.GONE);
                layoutController.setVisibility(View.GONE);
                layoutAnswerText.setVisibility(View.GONE);
                // In mode 1 for struct questions, a RecordEvent of type 0 for the current session
                // shows a start message, and type 5 opens the result page. Events from other
                // sessions are ignored.
                if (structQuestions != null) {
                    speechRecorder.setFace(SpeechRecorder.Face.STRUCT);
                    if (recordSubscription != null) {
                        RxBus.getDefault().unregister(recordSubscription);
                        recordSubscription = null;
                    }
                    recordSubscription = RxBus.getDefault().register(RecordEvent.class, new Consumer<RecordEvent>() {
                        @Override
                        public void accept(RecordEvent event) throws Exception {
                            if (currentSession != null && event.sessionId == currentSession.getSessionId()) {
                                switch (event.eventType) {
                                    case 0:
                                        showMessage(getString(R.string.answer_start));
                                        break;
                                    case 5:
                                        openResultPage();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                    // Struct recording starts at once, with structOnly false. With speech-to-text
                    // on, the firstQuestion flag is true only at index 0, for example false at
                    // index 2. With it off, the flag is always true.
                    if (speechToText) {
                        startRecording(false, taskManager.getFilePath(), structQuestions.get(questionIndex).getQid(), 1, speechToText, questionIndex == 0);
                    } else {
                        startRecording(false, taskManager.getFilePath(), structQuestions.get(questionIndex).getQid(), 1, false, true);
                    }
                } else if (rehearseQuestion != null) {
                    // For rehearse questions nothing is recorded here. Recording starts when
                    // ButtonClickEvent type 0 arrives, and only RecordEvent type 5, which opens
                    // the result page, is handled.
                    speechRecorder.setFace(SpeechRecorder.Face.REHEARSE);
                    if (recordSubscription != null) {
                        RxBus.getDefault().unregister(recordSubscription);
                        recordSubscription = null;
                    }
                    recordSubscription = RxBus.getDefault().register(RecordEvent.class, new Consumer<RecordEvent>() {
                        @Override
                        public void accept(RecordEvent event) throws Exception {
                            if (currentSession != null && event.sessionId == currentSession.getSessionId()) {
                                switch (event.eventType) {
                                    case 5:
                                        openResultPage();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }
                if (timerSubscription != null) {
                    RxBus.getDefault().unregister(timerSubscription);
                    timerSubscription = null;
                }
                // TimerEvent type 2 for the current session stops recording. For struct questions
                // the stop argument is false only at index 0. For rehearse questions it is always
                // true.
                timerSubscription = RxBus.getDefault().register(TimerEvent.class, new Consumer<TimerEvent>() {
                    @Override
                    public void accept(TimerEvent event) throws Exception {
                        if (currentSession != null && currentSession.getSessionId() == event.sessionId) {
                            switch (event.eventType) {
                                case 2:
                                    if (speechRecorder != null) {
                                        if (structQuestions != null && isValidIndex(questionIndex)) {
                                            speechRecorder.stopRecording(questionIndex == 0 ? false : true);
                                        } else if (rehearseQuestion != null) {
                                            speechRecorder.stopRecording(true);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                if (buttonSubscription != null) {
                    RxBus.getDefault().unregister(buttonSubscription);
                    buttonSubscription = null;
                }
                // Mode 1 buttons, at most one per second. Type 0 starts a rehearse recording with
                // type 2. Type 1 stops a running recording using the same argument rule as the
                // timer, or, if nothing is recording, goes straight to the result page.
                buttonSubscription = RxBus.getDefault().toObservable(ButtonClickEvent.class)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<ButtonClickEvent>() {
                            @Override
                            public void accept(ButtonClickEvent event) throws Exception {
                                switch (event.eventType) {
                                    case 0:
                                        trackEvent("start_talk");
                                        if (speechRecorder != null) {
                                            startRecording(false, taskManager.getFilePath(), rehearseQuestion.getQid(), 2, false, true);
                                        }
                                        break;
                                    case 1:
                                        if (speechRecorder != null && speechRecorder.isRecording()) {
                                            if (structQuestions != null && isValidIndex(questionIndex)) {
                                                speechRecorder.stopRecording(questionIndex == 0 ? false : true);
                                            } else if (rehearseQuestion != null) {
                                                speechRecorder.stopRecording(true);
                                            }
                                        } else {
                                            openResultPage();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case 2:
                webBundle.putInt("KEY_ANALYSIS", 1);
                layoutAnswer.setVisibility(View.VISIBLE);
                speechRecorder.setVisibility(View.GONE);
                layoutController.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAnswer.getLayoutParams();
                // Starts as WRAP_CONTENT. Only a struct question with speech-to-text changes it,
                // fixing the height at 231 dp and showing the transcript area.
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (structQuestions != null) {
                    layoutPre.setVisibility(View.VISIBLE);
                    layoutNext.setVisibility(View.VISIBLE);
                    layoutEdit.setVisibility(View.GONE);
                    if (speechToText) {
                        layoutAnswerText.setVisibility(View.VISIBLE);
                        layoutParams.height = DensityUtils.dpToPx(getBaseContext(), 231f);
                    } else {
                        tvRecogState.setVisibility(View.GONE);
                        layoutAnswerText.setVisibility(View.GONE);
                    }
                } else if (rehearseQuestion != null) {
                    layoutPre.setVisibility(View.GONE);
                    layoutNext.setVisibility(View.GONE);
                    layoutAnswerText.setVisibility(View.GONE);
                }
                // The favorite state is refreshed before loadSession, and the layout params are
                // applied afterwards so that the height chosen above takes effect.
                updateFavoriteState();
                layoutAnswer.setLayoutParams(layoutParams);
                tvRecordAgain.setVisibility(View.GONE);
                tvRecordCancel.setVisibility(View.GONE);
                // Picks the stored session for the current question and starts preparing its audio
                // and recognition result.
                loadSession();
                break;
            case 3:
                webBundle.putInt("KEY_ANALYSIS", 1);
                speechRecorder.setVisibility(View.GONE);
                tvRecogState.setVisibility(View.GONE);
                layoutAnswer.setVisibility(View.VISIBLE);
                layoutController.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAnswer.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (structQuestions != null) {
                    layoutAnswerText.setVisibility(View.VISIBLE);
                    layoutEdit.setVisibility(View.VISIBLE);
                    // Struct questions in mode 3 get a 280 dp answer area with the saved answer
                    // text and the edit button. Rehearse questions hide the text area.
                    params.height = DensityUtils.dpToPx(getBaseContext(), 280f);
                    if (isValidIndex(questionIndex)) {
                        tvAnswerText.setText(structQuestions.get(questionIndex).getAnswer());
                    }
                } else if (rehearseQuestion != null) {
                    layoutAnswerText.setVisibility(View.GONE);
                }
                layoutAnswer.setLayoutParams(params);
                tvRecordAgain.setVisibility(View.VISIBLE);
                tvRecordCancel.setVisibility(View.GONE);
                // Record-again hides itself, shows cancel and stops playback. For struct questions
                // it installs a RecordEvent handler that only toasts on start, then records the
                // current question again with speech-to-text off. For rehearse questions only the
                // face changes, and ButtonClickEvent type 0 starts the recording.
                RxView.clicks(tvRecordAgain)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                trackEvent("retry_talk");
                                tvRecordAgain.setVisibility(View.GONE);
                                tvRecordCancel.setVisibility(View.VISIBLE);
                                if (speechPlayer != null) {
                                    speechPlayer.stopPlayback();
                                    if (structQuestions != null) {
                                        speechPlayer.setFace(SpeechRecorder.Face.STRUCT);
                                        if (recordSubscription != null) {
                                            RxBus.getDefault().unregister(recordSubscription);
                                            recordSubscription = null;
                                        }
                                        recordSubscription = RxBus.getDefault().register(RecordEvent.class, new Consumer<RecordEvent>() {
                                            @Override
                                            public void accept(RecordEvent event) throws Exception {
                                                if (currentSession != null && currentSession.getSessionId() == event.sessionId) {
                                                    switch (event.eventType) {
                                                        case 0:
                                                            showToast(getString(R.string.answer_start));
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                        startRecording(false, taskManager.getFilePath(), structQuestions.get(questionIndex).getQid(), 1, false, true);
                                    } else if (rehearseQuestion != null) {
                                        speechPlayer.setFace(SpeechRecorder.Face.REHEARSE);
                                    }
                                }
                            }
                        });
                // Cancel brings back the record-again control, stops any recording when a session
                // exists, and switches the widget back to PLAYER, reloading the last audioPath if
                // one was set.
                RxView.clicks(tvRecordCancel).throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                tvRecordAgain.setVisibility(View.VISIBLE);
                                tvRecordCancel.setVisibility(View.GONE);
                                if (currentSession != null && speechPlayer != null) {
                                    speechPlayer.stopRecording(true);
                                }
                                if (speechPlayer != null) {
                                    speechPlayer.setFace(SpeechRecorder.Face.PLAYER);
                                    if (!TextUtils.isEmpty(audioPath)) {
                                        speechPlayer.setSource(audioPath);
                                    }
                                }
                            }
                        });
                // The qid, remote url and type come from the current struct question (type 1) or
                // the rehearse question (type 2). If neither applies, the type stays -1 and the
                // qid stays null.
                String path = null;
                int type = -1;
                String url = null;
                Long qid = null;
                if (structQuestions != null && isValidIndex(questionIndex)) {
                    qid = structQuestions.get(questionIndex).getQid();
                    url = structQuestions.get(questionIndex).getAudioUrl();
                    type = 1;
                } else if (rehearseQuestion != null) {
                    qid = rehearseQuestion.getQid();
                    url = rehearseQuestion.getAudioUrl();
                    type = 2;
                }
                // A local recording is preferred over the remote url. A .pcm file is first encoded
                // to MP3, an .mp3 file is played as a file Uri, and any other extension is
                // ignored. The url is used only when no local path is found.
                path = FileUtils.findRecordPath(getBaseContext(), taskManager.getFilePath(), type, qid);
                if (speechPlayer != null) {
                    speechPlayer.stopPlayback();
                }
                if (!TextUtils.isEmpty(path)) {
                    if (path.endsWith(".pcm")) {
                        encodeToMp3(path);
                    } else if (path.endsWith(".mp3")) {
                        audioPath = Uri.fromFile(new File(path)).toString();
                        speechPlayer.setSource(audioPath);
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    audioPath = url;
                    speechPlayer.setSource(audioPath);
                }
                if (buttonSubscription != null) {
                    RxBus.getDefault().unregister(buttonSubscription);
                    buttonSubscription = null;
                }
                // Mode 3 buttons, at most one per 500 ms. Type 0 starts a rehearse recording, type
                // 1 stops recording and plays it back, type 2 plays, and type 3 stops playback.
                buttonSubscription = RxBus.getDefault().toObservable(ButtonClickEvent.class)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<ButtonClickEvent>() {
                            @Override
                            public void accept(ButtonClickEvent event) throws Exception {
                                switch (event.eventType) {
                                    case 0:
                                        if (speechPlayer != null) {
                                            startRecording(false, taskManager.getFilePath(), rehearseQuestion.getQid(), 2, false, true);
                                        }
                                        break;
                                    case 1:
                                        playRecording();
                                        break;
                                    case 2:
                                        if (speechPlayer != null) {
                                            trackEvent("play");
                                            speechPlayer.play();
                                        }
                                        break;
                                    case 3:
                                        if (speechPlayer != null) {
                                            speechPlayer.stopPlayback();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                if (timerSubscription != null) {
                    RxBus.getDefault().unregister(timerSubscription);
                    timerSubscription = null;
                }
                // When the timer ends the current re-recording with type 2, the recording is
                // stopped and played back through playRecording.
                timerSubscription = RxBus.getDefault().register(TimerEvent.class, new Consumer<TimerEvent>() {
                    @Override
                    public void accept(TimerEvent event) throws Exception {
                        if (currentSession != null && currentSession.getSessionId() == event.sessionId) {
                            switch (event.eventType) {
                                case 2:
                                    playRecording();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        // fragment
        webFragment.setArguments(webBundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layoutContent, webFragment);
        transaction.commit();
        // Previous and next are enabled or disabled for the starting index.
        updateNavButtons();
        // Moves back only when the target index is valid. The index changes first, because
        // updateNavButtons, updateFavoriteState, the posted StructQuestionEvent and loadSession
        // all read questionIndex.
        RxView.clicks(layoutPre)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (structQuestions != null && isValidIndex(questionIndex - 1)) {
                            questionIndex--;
                            updateNavButtons();
                            updateFavoriteState();
                            RxBus.getDefault().post(new StructQuestionEvent(structQuestions, questionIndex));
                            loadSession();
                        }
                    }
                });
        // The mirror of previous: it moves forward only when index + 1 exists, then refreshes in
        // the same order.
        RxView.clicks(layoutNext)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (structQuestions != null && isValidIndex(questionIndex + 1)) {
                            questionIndex++;
                            updateNavButtons();
                            updateFavoriteState();
                            RxBus.getDefault().post(new StructQuestionEvent(structQuestions, questionIndex));
                            loadSession();
                        }
                    }
                });
        // Closing the tip stores its never-show flag before the favorite is toggled.
        RxView.clicks(layoutFavorite)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 收藏
                        dismissAnalysisTip();
                        toggleFavorite();
                    }
                });
        // Posts PracticeAgainEvent for any bus subscriber and closes this screen.
        RxView.clicks(layoutPracticeAgain)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        trackEvent("next");
                        RxBus.getDefault().post(new PracticeAgainEvent());
                        finish();
                    }
                });
        // Opens the answer editor with title reader_title_1, but only when the current struct
        // answer is not empty. tvEdit below opens the editor whatever the answer is.
        RxView.clicks(tvNoteTitle)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (structQuestions != null && isValidIndex(questionIndex)) {
                            String answer = structQuestions.get(questionIndex).getAnswer();
                            if (!TextUtils.isEmpty(answer)) {
                                // 发起编辑
                                new ActivityLauncher.Builder(InterviewQuestionActivity.this)
                                        .setTargetClass(AnswerEditorActivity.class)
                                        .putString("KEY_TITLE", getString(R.string.reader_title_1))
                                        .putSerializable("KEY_QUESTION", (Serializable) structQuestions.get(questionIndex))
                                        .setAnimations(R.anim.slide_in_bottom, R.anim.stay)
                                        .build()
                                        .start();
                            }
                        }
                    }
                });
        // Opens the same editor with title reader_title_2 and records the edit event. The edited
        // question comes back through the StructQuestion bus handler in onCreate.
        RxView.clicks(tvEdit)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (structQuestions != null && isValidIndex(questionIndex)) {
                            trackEvent("edit");
                            // 发起编辑
                            new ActivityLauncher.Builder(InterviewQuestionActivity.this)
                                    .setTargetClass(AnswerEditorActivity.class)
                                    .putString("KEY_TITLE", getString(R.string.reader_title_2))
                                    .putSerializable("KEY_QUESTION", (Serializable) structQuestions.get(questionIndex))
                                    .setAnimations(R.anim.slide_in_bottom, R.anim.stay)
                                    .build()
                                    .start();
                        }
                    }
                });
    }

    /**
     * 开始录音
     *
     * @param structOnly 为true时仅在结构化面试题下录音
     */
    private void startRecording(boolean structOnly, String userId, Long qid, int type, boolean speechToText, boolean firstQuestion) {
        // Three permissions are requested, but only RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
        // checked individually in the callback before recording, so location is not needed to
        // record.
        final RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        SpeechRecorder target = null;
                        // Modes 1 and 2 record with speechRecorder and mode 3 with speechPlayer.
                        // When the target is null, as after openResultPage or in other modes,
                        // nothing happens.
                        switch (mode) {
                            case 1:
                            case 2:
                                target = speechRecorder;
                                break;
                            case 3:
                                target = speechPlayer;
                                break;
                            default:
                                break;
                        }
                        if (target != null) {
                            boolean allowed = permissions.isGranted(Manifest.permission.RECORD_AUDIO) && permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (allowed) {
                                // structOnly, which the retry from settings passes as true,
                                // records only when a struct list exists. Otherwise any question
                                // kind records. The returned session becomes currentSession, which
                                // every bus handler matches by session id.
                                if (structOnly) {
                                    if (structQuestions != null) {
                                        currentSession = target.startRecording(userId, qid, type, speechToText, firstQuestion);
                                    }
                                } else {
                                    currentSession = target.startRecording(userId, qid, type, speechToText, firstQuestion);
                                }
                            } else {
                                // When permission is refused, a rehearse widget's button label
                                // goes back to its start text, the arguments are saved for a
                                // retry, and a dialog offers the app-details settings screen under
                                // REQUEST_SETTINGS.
                                if (target.getFace() == SpeechRecorder.Face.REHEARSE) {
                                    target.getButton().setText(R.string.start_speech);
                                }
                                pendingUserId = userId;
                                pendingQid = qid;
                                pendingType = type;
                                pendingSpeechToText = speechToText;
                                pendingFirstQuestion = firstQuestion;
                                showDialog(false, "", getString(R.string.request_permission_record), Gravity.CENTER, getString(R.string.open_setting), getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissAlertDialog();
                                        new ActivityLauncher.Builder(InterviewQuestionActivity.this)
                                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                .setData(Uri.fromParts("package", getPackageName(), null))
                                                .buildForResult(REQUEST_SETTINGS)
                                                .start();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissAlertDialog();
                                    }
                                }, null);
                            }
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // Returning from settings always retries, whatever resultCode is, because
            // startRecording checks the permissions again and shows the dialog again if they are
            // still refused.
            startRecording(true, pendingUserId, pendingQid, pendingType, pendingSpeechToText, pendingFirstQuestion);
        }
    }

    /**
     * 点击收藏/取消收藏
     */
    private void toggleFavorite() {
        // Users without write permission for INTERVIEW_FAVORITE_ADD are sent to login. Otherwise
        // the current struct question, or else the rehearse question, is handed to
        // taskManager.bindData.
        if (!SessionManager.getInstance(this).canWrite(Operator.OP.INTERVIEW_FAVORITE_ADD)) {
            requestLogin();
        } else {
            if (structQuestions != null && isValidIndex(questionIndex)) {
                taskManager.bindData(structQuestions.get(questionIndex));
            } else if (rehearseQuestion != null) {
                taskManager.bindData(rehearseQuestion);
            }
        }
    }

    /**
     * Stops recording, switches to PLAYER and restores record-again. It then encodes the session's
     * raw file so it plays once encoded, and reports a FileTask named by customName or name, with
     * last argument 2, to onTaskFailed. currentSession is expected to be set.
     */
    private void playRecording() {
        if (speechPlayer != null) {
            speechPlayer.stopRecording(true);
            speechPlayer.setFace(SpeechRecorder.Face.PLAYER);
            tvRecordAgain.setVisibility(View.VISIBLE);
            tvRecordCancel.setVisibility(View.GONE);
            encodeToMp3(currentSession.getName());
            int type = -1;
            Long qid = null;
            if (structQuestions != null && isValidIndex(questionIndex)) {
                qid = structQuestions.get(questionIndex).getQid();
                type = 1;
            } else if (rehearseQuestion != null) {
                qid = rehearseQuestion.getQid();
                type = 2;
            }
            String customName = TextUtils.isEmpty(currentSession.getCustomName()) ? currentSession.getName() : currentSession.getCustomName();
            pendingTask = new FileTask(taskManager.getFilePath(), qid, type, customName, "", 2);
            taskManager.onTaskFailed(pendingTask);
        }
    }

    /**
     * 加载录音和答案
     */
    private void loadSession() {
        // Playback is stopped before the question switches.
        if (speechPlayer != null) {
            speechPlayer.stopPlayback();
            speechPlayer.stopPlayback();
        }
        // Creates the presenter task for the current question. In mode 2 it takes the first
        // history session with the same qid. When nothing matches, currentSession keeps its
        // previous value.
        if (structQuestions != null && isValidIndex(questionIndex)) {
            Long qid = structQuestions.get(questionIndex).getQid();
            pendingTask = taskManager.createTask(qid, 1);
            if (sessionHistory != null && sessionHistory.size() > 0 && mode == 2) {
                for (RecordSession tmp : sessionHistory) {
                    if (tmp.getQid().equals(qid)) {
                        currentSession = tmp;
                        break;
                    }
                }
            }
        } else if (rehearseQuestion != null) {
            // Rehearse questions take the first history entry in mode 2.
            pendingTask = taskManager.createTask(rehearseQuestion.getQid(), 2);
            if (sessionHistory != null && sessionHistory.size() > 0 && mode == 2) {
                currentSession = sessionHistory.get(0);
            }
        } else {
            // With neither question kind there is nothing to load.
            return;
        }
        // Old encode and record handlers are dropped and buffer progress is reset. An existing MP3
        // (customName) plays directly, while a raw name is encoded first. The recognition result
        // is then shown.
        if (currentSession != null) {
            if (encodeSubscription != null) {
                encodeSubscription.dispose();
                encodeSubscription = null;
            }
            if (recordSubscription != null) {
                recordSubscription.dispose();
                recordSubscription = null;
            }
            if (speechPlayer != null) {
                speechPlayer.setBufferProgress(0);
            }
            if (!TextUtils.isEmpty(currentSession.getCustomName())) {
                playFile(currentSession.getCustomName());
            } else if (!TextUtils.isEmpty(currentSession.getName())) {
                encodeToMp3(currentSession.getName());
            }
            onRecognitionDone();
        }
    }

    /**
     * A session still in PROGRESSING is finished first. An empty result marks it ERROR and shows
     * the failure with a retry tap, while a non-empty result marks it STOPPED. The button handler
     * is then replaced by one that only plays (type 2) and stops (type 3).
     */
    private void onRecognitionDone() {
        if (currentSession != null) {
            String questionText = currentSession.getResult();
            if (currentSession.getState() == RecordSession.RecordState.PROGRESSING) {
                RecordManager.getInstance().finishSession(true);
            }
            if (TextUtils.isEmpty(questionText)) {
                currentSession.setState(RecordSession.RecordState.ERROR);
                showRecogFailed();
            } else {
                currentSession.setState(RecordSession.RecordState.STOPPED);
                showRecogSuccess();
            }
            if (buttonSubscription != null) {
                buttonSubscription.dispose();
                buttonSubscription = null;
            }
            buttonSubscription = RxBus.getDefault().toObservable(ButtonClickEvent.class)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<ButtonClickEvent>() {
                        @Override
                        public void accept(ButtonClickEvent event) throws Exception {
                            switch (event.eventType) {
                                case 2:
                                    if (speechPlayer != null) {
                                        trackEvent("play");
                                        speechPlayer.play();
                                    }
                                    break;
                                case 3:
                                    if (speechPlayer != null) {
                                        speechPlayer.stopPlayback();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    private void encodeToMp3(final String path) {
        // Replaces every ".pcm" in the path, so "/x/r1.pcm" becomes "/x/r1.mp3". A path without
        // ".pcm" yields the same path.
        final String mp3Path = path.replace(".pcm", ".mp3");
        if (encodeSubscription != null) {
            encodeSubscription.dispose();
            encodeSubscription = null;
        }
        // Handles events of the encode job whose id matches. Type 1 sets progress, type 2 fills
        // the buffer, saves the MP3 name and md5 on the session and plays it, type 3 clears the
        // buffer length, and type 4 sets the total length.
        encodeSubscription = RxBus.getDefault().register(Mp3EncodeEvent.class, new Consumer<Mp3EncodeEvent>() {
            @Override
            public void accept(Mp3EncodeEvent event) throws Exception {
                if (event.sessionId == encodeSessionId) {
                    switch (event.eventType) {
                        case 1:
                            speechPlayer.setBufferProgress(event.progress);
                            break;
                        case 2:
                            speechPlayer.fillBuffer();
                            if (currentSession != null) {
                                currentSession.setCustomName(mp3Path);
                                currentSession.setMd5(event.md5);
                            }
                            playFile(mp3Path);
                            break;
                        case 3:
                            speechPlayer.setBufferLength(0);
                            break;
                        case 4:
                            speechPlayer.setBufferLength((int) event.length);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The id returned here is what the handler above compares each event against.
        encodeSessionId = Mp3Encoder.getInstance().encodeAsync(path, mp3Path);
    }

    private void playFile(String file) {
        // Stored as a file Uri string so that cancelling a re-recording can reload the same audio.
        audioPath = Uri.fromFile(new File(file)).toString();
        speechPlayer.setSource(audioPath);
    }

    private void showRecogSuccess() {
        tvRecogState.setText(R.string.recog_success);
        if (currentSession != null) {
            tvAnswerText.setText(currentSession.getResult());
        }
        // Disposing the retry tap means tapping tvRecogState after a success does nothing.
        if (recogTimeoutSubscription != null) {
            recogTimeoutSubscription.dispose();
            recogTimeoutSubscription = null;
        }
    }

    private void showRecogFailed() {
        String text = getString(R.string.recog_failed);
        SpannableString ss = new SpannableString(text);
        // Colors the text from character 6 to the end, so the recog_failed string must be at least
        // 6 characters long or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0076FF")), 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRecogState.setText(ss);
        tvAnswerText.setText("");
        if (recogTimeoutSubscription != null) {
            recogTimeoutSubscription.dispose();
            recogTimeoutSubscription = null;
        }
        // 点击重新识别
        recogTimeoutSubscription = RxView.clicks(tvRecogState)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (recordSubscription != null) {
                            recordSubscription.dispose();
                            recordSubscription = null;
                        }
                        recordSubscription = RxBus.getDefault().toObservable(RecordEvent.class)
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Function<RecordEvent, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(RecordEvent event) throws Exception {
                                        if (mode == 2 && event.sessionId == currentSession.getSessionId()) {
                                            switch (event.eventType) {
                                                case 0:
                                                    showRecognizing();
                                                    break;
                                                case 2:
                                                    return Observable.just(new Placeholder());
                                                case 3:
                                                    showRecogFailed();
                                                    break;
                                                case 5:
                                                    showRecogSuccess();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        return Observable.empty();
                                    }
                                })
                                .filter(new Predicate<Object>() {
                                    @Override
                                    public boolean test(Object o) throws Exception {
                                        return o instanceof Placeholder;
                                    }
                                })
                                .debounce(1000, TimeUnit.MILLISECONDS)
                                .timeout(8000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        // On completion the handler unregisters itself, clears the
                                        // recognizer session and marks the session STOPPED.
                                        // onRecognitionDone then sets ERROR or STOPPED from the
                                        // result text.
                                        RxBus.getDefault().unregister(recordSubscription);
                                        recordSubscription = null;
                                        if (currentSession != null) {
                                            RecogUtils.getInstance().clearSession();
                                            currentSession.setState(RecordSession.RecordState.STOPPED);
                                        }
                                        onRecognitionDone();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // The error path also ends with onRecognitionDone, so a
                                        // timeout shows the failure again when the result is still
                                        // empty.
                                        recordSubscription = null;
                                        if (currentSession != null) {
                                            RecogUtils.getInstance().clearSession();
                                        }
                                        onRecognitionDone();
                                    }
                                });
                        // Recognition starts only after the handler is subscribed, so its first
                        // events are caught.
                        RecordManager.getInstance().startSession(getBaseContext(), currentSession);
                    }
                });
    }

    private void showRecognizing() {
        tvRecogState.setText(R.string.recognizing);
        tvAnswerText.setText("");
        // Disposing the retry tap stops taps from starting a second recognition while this one
        // runs.
        if (recogTimeoutSubscription != null) {
            recogTimeoutSubscription.dispose();
            recogTimeoutSubscription = null;
        }
    }

    private void openResultPage() {
        // Nulling the recorder makes the null-checked uses, onDestroy among them, skip it from
        // here on.
        speechRecorder = null;
        ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this)
                .setTargetClass(InterviewQuestionActivity.class);
        // Struct questions relaunch with the next index and without KEY_QUESTION_MODE, so
        // readIntentExtras defaults to mode 1. After the last question, index 0 and mode 2 are
        // used. With 3 questions, index 1 leads to 2 in mode 1, and index 2 leads to 0 in mode 2.
        if (structQuestions != null) {
            if (questionIndex + 1 < structQuestions.size()) {
                Map<String, Object> map = new HashMap<>();
                map.put("KEY_QUESTIONS_LIST", structQuestions);
                map.put("KEY_QUESTIONS_INDEX", questionIndex + 1);
                builder.putSerializable("KEY_QUESTIONS", (Serializable) map)
                        .putBoolean("KEY_SPEECH_TO_TEXT", speechToText);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("KEY_QUESTIONS_LIST", structQuestions);
                map.put("KEY_QUESTIONS_INDEX", 0);
                builder.putSerializable("KEY_QUESTIONS", (Serializable) map)
                        .putBoolean("KEY_SPEECH_TO_TEXT", speechToText)
                        .putInt("KEY_QUESTION_MODE", 2);
            }
        } else if (rehearseQuestion != null) {
            // A rehearse question relaunches in mode 2 with speech-to-text off.
            trackEvent("end_talk");
            builder.putBoolean("KEY_SPEECH_TO_TEXT", false)
                    .putSerializable("KEY_QUESTION", rehearseQuestion)
                    .putInt("KEY_QUESTION_MODE", 2);
        }
        // The current session is appended to the history and passed on, so mode 2 can find each
        // question's session by qid.
        if (currentSession != null) {
            if (sessionHistory == null) {
                sessionHistory = new ArrayList<RecordSession>();
            }
            sessionHistory.add(currentSession);
            builder.putParcelableArrayList("KEY_RECOG_SESSION_INFO", sessionHistory);
        }
        builder.setFinish(true)
                .build()
                .start();
    }

    private void updateNavButtons() {
        // Both buttons are disabled without a struct list. With 3 questions, index 0 disables
        // previous, index 2 disables next, and index 1 enables both. Out-of-range indexes disable
        // both. Writing --size only lowers the local copy to size - 1.
        if (structQuestions == null || structQuestions.isEmpty()) {
            layoutPre.setEnabled(false);
            layoutNext.setEnabled(false);
            return;
        }
        int size = structQuestions.size();
        if (questionIndex == 0) {
            // 第一题
            layoutPre.setEnabled(false);
        } else if (questionIndex > 0 && questionIndex <= size - 1) {
            // 非第一题
            layoutPre.setEnabled(true);
        } else {
            layoutPre.setEnabled(false);
        }
        if (questionIndex == size - 1) {
            // 最后一题
            layoutNext.setEnabled(false);
        } else if (questionIndex >= 0 && questionIndex < --size) {
            // 非最后一题
            layoutNext.setEnabled(true);
        } else {
            // 题目列表出错
            layoutNext.setEnabled(false);
        }
    }

    /**
     * 更新收藏状态
     */
    private void updateFavoriteState() {
        // Only isCollect equal to 1 counts as favorite, while null or any other value does not.
        // The struct branch reads questionIndex directly, which readIntentExtras has already
        // validated.
        boolean isFavorite = false;
        if (structQuestions != null) {
            if (structQuestions.get(questionIndex).getIsCollect() != null && structQuestions.get(questionIndex).getIsCollect() == 1) {
                isFavorite = true;
            } else {
                isFavorite = false;
            }
        } else if (rehearseQuestion != null) {
            if (rehearseQuestion.getIsCollect() != null && rehearseQuestion.getIsCollect() == 1) {
                isFavorite = true;
            } else {
                isFavorite = false;
            }
        }
        layoutFavorite.setSelected(isFavorite);
        tvFavorite.setText(isFavorite ? getString(R.string.question_bar_text_favorite_del) : getString(R.string.question_bar_text_favorite));
    }

    /**
     * 更新Toolbar按钮
     */
    private void updateToolbarActions() {
        // Mode 1 shows no icons and mode 2 shows share only. Mode 3 shows favorite and share, with
        // a null isCollect treated as 0. updateItem calls this again after a favorite changes.
        switch (mode) {
            case 1:
                toolbarHelper.setHeaderMenus(R.id.NO_ICON, null, null, R.id.NO_ICON, null, null);
                break;
            case 2:
                toolbarHelper.setHeaderMenus(R.drawable.ic_share, getString(R.string.menu_share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareQuestion();
                    }
                }, R.id.NO_ICON, null, null);
                break;
            case 3:
                Integer collected = null;
                if (structQuestions != null) {
                    collected = structQuestions.get(questionIndex).getIsCollect();
                } else if (rehearseQuestion != null) {
                    collected = rehearseQuestion.getIsCollect();
                }
                if (collected == null) {
                    collected = 0;
                }
                toolbarHelper.setHeaderMenus(collected == 1 ? R.drawable.ic_favorite_pressed : R.drawable.ic_favorite_normal, collected == 1 ? getString(R.string.question_bar_text_favorite_del) : getString(R.string.question_bar_text_favorite), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFavorite();
                    }
                }, R.drawable.ic_share, getString(R.string.menu_share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareQuestion();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void shareQuestion() {
        // Sharing is refused while speechPlayer shows any face other than PLAYER.
        if (speechPlayer != null && speechPlayer.getFace() != SpeechRecorder.Face.PLAYER) {
            showToast(getString(R.string.tip_share_recording));
            return;
        }
        trackEvent("share");
        // The parameter is a JSON object, for qid 42 {"structId":"42"}. String.valueOf turns a
        // null qid into "null".
        if (structQuestions != null && isValidIndex(questionIndex)) {
            Long qid = structQuestions.get(questionIndex).getQid();
            JsonObject jo = new JsonObject();
            jo.addProperty("structId", String.valueOf(qid));
            final String param = jo.toString();
            shareManager.share("ShareStruct", param);
        } else {
            Long qid = rehearseQuestion.getQid();
            JsonObject jo = new JsonObject();
            jo.addProperty("rehearseId", String.valueOf(qid));
            final String param = jo.toString();
            shareManager.share("ShareRehearse", param);
        }
    }

    /**
     * 点击返回键逻辑
     */
    private void handleBack() {
        // Mode 1 asks before leaving, and mode 2 leaves at once. Mode 3 asks only while the
        // session is PROGRESSING or PAUSE. In any other mode, back does nothing.
        switch (mode) {
            case 1:
                showExitDialog();
                break;
            case 2:
                finish();
                break;
            case 3:
                if (currentSession != null
                        && (currentSession.getState() == RecordSession.RecordState.PROGRESSING
                        || currentSession.getState() == RecordSession.RecordState.PAUSE)) {
                    showStopRecordingDialog();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 埋点
     */
    private void trackEvent(final String key) {
        // Each key maps to an analytics id with a label. "next" and "retry_talk" are counted
        // separately for struct and rehearse questions, and unknown keys are ignored.
        if ("share".equals(key)) {
            Analytics.onEvent(getBaseContext(), "share", "点击分享按钮");
        } else if ("play".equals(key)) {
            Analytics.onEvent(getBaseContext(), "audio_play", "播放音频");
        } else if ("next".equals(key)) {
            // 结构化面试与试讲分别统计
            if (structQuestions != null) {
                Analytics.onEvent(getBaseContext(), "qa_next", "结构化_点击_继续练习");
            } else if (rehearseQuestion != null) {
                Analytics.onEvent(getBaseContext(), "try_next", "试讲_点击_换一个");
            }
        } else if ("start_talk".equals(key)) {
            Analytics.onEvent(getBaseContext(), "try_start", "试讲_点击_开始试讲");
        } else if ("end_talk".equals(key)) {
            Analytics.onEvent(getBaseContext(), "try_end", "试讲_点击_结束试讲");
        } else if ("edit".equals(key)) {
            Analytics.onEvent(getBaseContext(), "qa_edit", "收藏_点击_编辑答案");
        } else if ("retry_talk".equals(key)) {
            if (structQuestions != null) {
                Analytics.onEvent(getBaseContext(), "qa_retry", "收藏_点击_再录一次");
            } else if (rehearseQuestion != null) {
                Analytics.onEvent(getBaseContext(), "try_retry", "收藏_点击_重新试讲");
            }
        }
    }

    private void readIntentExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        } else {
            // KEY_QUESTIONS is a map holding the list and the index. The mode defaults to 1. The
            // index is cast to Integer and unboxed, so the map must contain KEY_QUESTIONS_INDEX.
            Map<String, Serializable> map = (Map<String, Serializable>) getIntent().getExtras().getSerializable("KEY_QUESTIONS");
            rehearseQuestion = (RehearseQuestion) getIntent().getExtras().getSerializable("KEY_QUESTION");
            speechToText = getIntent().getExtras().getBoolean("KEY_SPEECH_TO_TEXT", false);
            mode = getIntent().getExtras().getInt("KEY_QUESTION_MODE", 1);
            sessionHistory = getIntent().getExtras().getParcelableArrayList("KEY_RECOG_SESSION_INFO");
            if (map != null) {
                structQuestions = (List<StructQuestion>) map.get("KEY_QUESTIONS_LIST");
                questionIndex = (Integer) map.get("KEY_QUESTIONS_INDEX");
            }
            // The screen finishes when there is no question at all, or when the struct index is
            // outside the list.
            if (structQuestions == null) {
                if (rehearseQuestion == null) {
                    finish();
                }
            } else {
                if (!isValidIndex(questionIndex)) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so every back press goes through handleBack.
        handleBack();
    }

    @Override
    protected void onDestroy() {
        // Every bus subscription is released, and the popup is closed.
        RxBus.getDefault().unregister(loadedSubscription);
        RxBus.getDefault().unregister(loginSubscription);
        RxBus.getDefault().unregister(structSubscription);
        RxBus.getDefault().unregister(timerSubscription);
        RxBus.getDefault().unregister(buttonSubscription);
        RxBus.getDefault().unregister(encodeSubscription);
        RxBus.getDefault().unregister(recordSubscription);
        RxBus.getDefault().unregister(recogTimeoutSubscription);
        RxBus.getDefault().unregister(previewSubscription);
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
        // A session left paused is marked STOPPED.
        if (currentSession != null && currentSession.getState() == RecordSession.RecordState.PAUSE) {
            currentSession.setState(RecordSession.RecordState.STOPPED);
        }
        if (speechRecorder != null) {
            speechRecorder.stopRecording(true);
        }
        if (speechPlayer != null) {
            speechPlayer.stopPlayback();
            speechPlayer.stopRecording(true);
        }
        if (structQuestions != null && isValidIndex(questionIndex)) {
            if (questionIndex == structQuestions.size() - 1 && speechRecorder != null) {
                speechRecorder.stopRecording(true);
            }
        }
        // Only modes 2 and 3 cancel the shared MP3 encoder, since those are the modes that start
        // encoding.
        if (mode == 2 || mode == 3) {
            Mp3Encoder.getInstance().cancel();
        }
        // The presenter is told that pendingTask is finished before the base class tears down.
        taskManager.onTaskFinished(pendingTask);
        super.onDestroy();
    }

    /**
     * 退出对话框
     */
    void showExitDialog() {
        // The first button only closes the dialog and keeps the screen. The second closes it and
        // finishes.
        showDialog(false, "", getString(R.string.dialog_content_exit), Gravity.CENTER, getString(R.string.dialog_btn_keep_on), getString(R.string.dialog_btn_continue_next_time), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
                finish();
            }
        }, null);
    }

    /**
     * 停止录音对话框
     */
    void showStopRecordingDialog() {
        // The button order is the reverse of the exit dialog: the first button finishes, and the
        // second only closes the dialog.
        showDialog(false, "", getString(R.string.tip_recording_exit), Gravity.CENTER, getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        }, null);
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Creates the two presenters, registers them with the base class and stores them in the
        // fields the rest of the activity calls.
        presenters.add(taskManager = new QuestionActionPresenter(this));
        presenters.add(shareManager = new SharePresenter(this));
    }

    @Override
    public void updateItem(Object object, boolean collect) {
        // RESULT_OK is set only when the item was uncollected.
        if (!collect) {
            setResult(android.app.Activity.RESULT_OK);
        }
        // The favorite flag of the current question is updated, and both the controller bar and
        // the toolbar are refreshed.
        if (structQuestions != null && isValidIndex(questionIndex)) {
            structQuestions.get(questionIndex).setIsCollect(collect ? 1 : 0);
        } else if (rehearseQuestion != null) {
            rehearseQuestion.setIsCollect(collect ? 1 : 0);
        }
        updateFavoriteState();
        updateToolbarActions();
        // With a session, collecting creates a FileTask with last argument 1 when none exists,
        // sets its state to 1 and reports onTaskCreated. Uncollecting reports onTaskPaused.
        if (currentSession != null) {
            if (collect) {
                if (object instanceof StructQuestion && pendingTask == null) {
                    pendingTask = new FileTask(taskManager.getFilePath(), ((StructQuestion) object).getQid(), 1, currentSession.getName(), "", 1);
                } else if (object instanceof RehearseQuestion && pendingTask == null) {
                    pendingTask = new FileTask(taskManager.getFilePath(), ((RehearseQuestion) object).getQid(), 2, currentSession.getName(), "", 1);
                }
                pendingTask.setState(1);
                taskManager.onTaskCreated(pendingTask);
            } else {
                taskManager.onTaskPaused(pendingTask);
            }
        }
    }

    @Override
    public RecordSession getCurrentSession() {
        // Gives the presenter the session whose audio is collected or uploaded.
        return currentSession;
    }

    @Override
    public void showUploadPrompt() {
        // Never prompts in mode 3. The size shown defaults to "5M", uses the MP3 file length when
        // customName is set, and otherwise half the raw file length, so a 2,000,000-byte raw file
        // shows as 1,000,000 bytes.
        if (mode != 3) {
            String default_content = getString(R.string.tip_collected, "5M");
            if (currentSession != null) {
                if (!TextUtils.isEmpty(currentSession.getCustomName())) {
                    default_content = getString(R.string.tip_collected, CacheCleaner.formatSize(new File(currentSession.getCustomName()).length()));
                } else if (!TextUtils.isEmpty(currentSession.getName())) {
                    default_content = getString(R.string.tip_collected, CacheCleaner.formatSize((new File(currentSession.getName())).length() / 2));
                }
            }
            showDialog(true, null, default_content, Gravity.CENTER, getString(R.string.upload), getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                    // Upload marks the session as uploaded, then creates a FileTask carrying the
                    // md5 with last argument 2, or sets an existing task to state 2, and reports
                    // onTaskStarted. Cancel only marks it as not uploaded.
                    if (currentSession != null) {
                        currentSession.setUploaded(true);
                        if (pendingTask == null) {
                            pendingTask = new FileTask(taskManager.getFilePath(), currentSession.getQid(), currentSession.getType(), currentSession.getName(), currentSession.getMd5(), 2);
                        } else {
                            pendingTask.setState(2);
                        }
                        taskManager.onTaskStarted(pendingTask);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                    if (currentSession != null) {
                        currentSession.setUploaded(false);
                    }
                }
            }, null);
        }
    }

    @Override
    public boolean isItemSelected(Object object, boolean collect) {
        // True only when the object is the same kind as the current question and has the same qid,
        // and in that case its favorite flag is also updated. Any other object returns false.
        boolean hit = false;
        if (object instanceof StructQuestion) {
            if (structQuestions != null && isValidIndex(questionIndex)) {
                if (structQuestions.get(questionIndex).getQid().equals(((StructQuestion) object).getQid())) {
                    structQuestions.get(questionIndex).setIsCollect(collect ? 1 : 0);
                    hit = true;
                }
            }
        } else if (object instanceof RehearseQuestion) {
            if (rehearseQuestion != null && rehearseQuestion.getQid().equals(((RehearseQuestion) object).getQid())) {
                rehearseQuestion.setIsCollect(collect ? 1 : 0);
                hit = true;
            }
        }
        return hit;
    }

    private void showPreview(String url) {
        // An empty url does nothing. The popup and its view are built once. The image can be
        // zoomed from 1x to 10x, a tap closes the popup at most once per second, and touches
        // outside also close it.
        if (!TextUtils.isEmpty(url)) {
            if (previewView == null || previewPopup == null) {
                previewView = LayoutInflater.from(this).inflate(R.layout.popup_pic_zoom, null);
                SubsamplingScaleImageView view = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
                view.setMaxScale(10f);
                view.setMinScale(1f);
                RxView.clicks(view)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (previewPopup != null) {
                                    previewPopup.dismiss();
                                }
                            }
                        });
                previewPopup = new PopupWindow(previewView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                previewPopup.setFocusable(false);
                previewPopup.setOutsideTouchable(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    previewPopup.setElevation(10f);
                }
                previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                previewPopup.setContentView(previewView);
                // Replaces the empty listener set above. On close it resets the image to a
                // transparent resource, so the next preview does not briefly show the previous
                // picture.
                previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SubsamplingScaleImageView view = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
                        view.setImage(ImageSource.resource(R.drawable.transparent));
                    }
                });
            }
            // Glide delivers a Drawable that is converted to a bitmap for the zoom view. The popup
            // is shown at once, and the image appears when loading completes.
            Glide.with(getBaseContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.bg_banner_default))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            SubsamplingScaleImageView view = (SubsamplingScaleImageView) previewView.findViewById(R.id.ssivPreview);
                            view.setImage(ImageSource.bitmap(DrawableUtil.toBitmap(resource)));
                        }
                    });
            previewPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

}
