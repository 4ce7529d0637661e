/*
 * Shows one quiz's stored answers one question at a time and lets the user move between them,
 * answer, mark favorites, write notes, share, switch night mode and open the answer sheet.
 * onCreate reads the quiz id, quiz type and analysis mode from the intent extras or from saved
 * state. It loads the quiz and its ordered UserAnswers from ObjectBox, builds two WebFragments and
 * subscribes to RxBus events. Navigation is driven by events: buttons, swipes and reloads post a
 * LoadedEvent carrying a target index, and the loaded pipeline turns it into a QuestionEvent for
 * that position and posts it back on the bus. AnswerEvents are saved to the answers box and may
 * post sync events or open the answer sheet. userAnswers and currentIndex are the state shared by
 * all these handlers, and onDestroy releases the stored bus subscriptions.
 */
package com.melsanor.qbank;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.ui.dialog.RxPopupWindow;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DateUtils;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.util.DrawableUtil;
import com.welbefen.util.ObjectSerializer;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.library.bubbleview.BubbleTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melsanor.qbank.adapter.WebFragmentPagerAdapter;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.RelateNote;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.bean.event.AnalysisStatus;
import com.melsanor.qbank.bean.event.AnswerEvent;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.bean.event.AnswerSyncNowEvent;
import com.melsanor.qbank.bean.event.LoadedEvent;
import com.melsanor.qbank.bean.event.PreviewEvent;
import com.melsanor.qbank.bean.event.QuestionEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;
import com.melsanor.qbank.bean.event.SlideEvent;
import com.melsanor.qbank.bean.factorys.QuestionBean;
import com.melsanor.qbank.bean.factorys.QuestionBean_;
import com.melsanor.qbank.bean.factorys.QuestionFactory;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.bean.factorys.QuizFactory;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.Note_;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.fragment.WebFragment;
import com.melsanor.qbank.contract.NoteContract;
import com.melsanor.qbank.contract.UserAnswersContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.AnswerPresenter;
import com.melsanor.qbank.presenter.FavoritePresenter;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.ui.DragLayout;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;
import io.objectbox.rx.RxQuery;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import skin.support.SkinCompatManager;
import skin.support.annotation.Skinable;
import skin.support.content.res.SkinCompatResources;

/**
 * 解析、刷题、收藏
 */
@Skinable
public class QuizActivity
        extends BaseActivity
        implements NoteContract.View2, UserAnswersContract.View2 {

    /**
     * {@link #onRestoreInstanceState(android.os.Bundle)}
     * {@link #onSaveInstanceState(android.os.Bundle)}
     */
    private Long     quizId;
    /**
     * Numeric quiz kind taken from the extras; the branches below compare it against values 1 to 7
     * to choose sync, answer-sheet, delete, note-type and analytics behaviour.
     */
    private int      quizType;
    /**
     * Zero-based position in userAnswers of the question on screen, and -1 until the first
     * QuestionEvent is handled; events carry a one-based index, so handlers store index - 1.
     */
    private int      currentIndex   = -1;
    /**
     * Optional extra that is forwarded to ReportActivity and saved in instance state only when it
     * is not empty.
     */
    private String   shareKey;
    /**
     * Selects which answers are loaded and which analysis buttons show: 0, 1 and 3 load every
     * answer, and 2 loads only answers with isCorrect 0; the only-wrong and show-all buttons
     * switch it to 2 and 1 at runtime.
     */
    private int      analysisMode   = 0;
    private Quiz     quiz;
    /**
     * Created lazily in showNightModeTip; toggleNightMode uses it only after that method has run.
     */
    private PreferenceHelper     prefs;
    /**
     * Rebuilt from the QuestionBean of each handled QuestionEvent; the note lookup and note
     * prefill read it, and it stays null until the first question is shown.
     */
    private Question  currentQuestion;
    /**
     * Set by showRelateNote only for the question on screen, and cleared by the loaded pipeline
     * when a different question is about to show; openNoteEditor prefers it over currentQuestion.
     */
    private RelateNote relateNote;
    /**
     * Toggled in onResume and onPause; preview events are dropped while it is true, so no popup
     * opens over a paused screen.
     */
    private boolean paused;


    /**
     * Filled from the application object by initDatabases; every query in this activity goes
     * through these boxes.
     */
    private Box<QuizBean>    quizBox;
    private Box<UserAnswers> answersBox;
    private Box<QuestionBean> questionBox;

    /**
     * The answers in display order; resetOrder keeps each entry's order equal to its position plus
     * one, so an answer's order minus one gives back its index. The filter buttons replace its
     * contents in place.
     */
    private List<UserAnswers>       userAnswers;
    /**
     * Stored disposables for bus and click streams; onDestroy passes each one to
     * RxBus.unsubscribe.
     */
    private Disposable  loadedSubscription;
    private Disposable  analysisStatusSubscription;
    private Disposable  reportSubscription;
    private Disposable  slideSubscription;
    private Disposable  loginSubscription;
    private Disposable  previewSubscription;
    private Disposable  analysisAllSubscription;
    private Disposable  onlyWrongSubscription;
    private Disposable answerSubscription;
    /**
     * Created in addPresenters; the delete button hands it the current answer, and for quiz types
     * 5 and 6 wrong answers are passed to its removeNote.
     */
    private AnswerPresenter      deleteHelper;
    /**
     * Second WebFragment, hosted in layoutContent2 and loading child.html; child swipes and the
     * analysis toggle are forwarded to it.
     */
    private WebFragment        childFragment;
    /**
     * Main WebFragment, hosted in layoutContent and loading index.html; shareQuestion reads the
     * current question JSON from it.
     */
    private WebFragment        analysisFragment;
    /**
     * Checks whether an operation is allowed before favorite and note actions, and supplies the
     * account uid that scopes every note query.
     */
    private AccountPresenter   operatorPermission;
    /**
     * Dismissed whenever a new question is shown and when the note button is tapped;
     * toggleNightMode redraws its bubble after a skin change.
     */
    private RxPopupWindow      tipPopup;
    /**
     * Night-mode hint popup, held so it can be dismissed on toggle, on a version re-check and in
     * onDestroy.
     */
    private RxPopupWindow   nightModePopup;
    private FavoritePresenter favoriteHelper;
    private ToolbarMenuHelper toolbar;
    private SharePresenter  shareHelper;

    private WebFragmentPagerAdapter optionAdapter;

    private String[] collectTabs;
    private String[] discollectTabs;

    @BindView(R.id.viewPager)
    ViewPager                   mViewPager;
    /**
     * Label shown in quiz type 7 for answers flagged as wrong questions; its tag holds the running
     * fade animator so a later hide can cancel it.
     */
    @BindView(R.id.imgTipWrongRedo)
    ImageView                      mImgTipWrongRedo;

    /**
     * 解析区按钮：全部解析
     */
    @BindView(R.id.layoutAnalysisAll)
    FrameLayout         layoutAnalysisAll;
    /**
     * 解析区按钮：只看错题
     */
    @BindView(R.id.layoutAnalysisOnlyWrong)
    FrameLayout         layoutAnalysisOnlyWrong;
    /**
     * 解析区按钮：切换解析显示
     */
    @BindView(R.id.layoutAnalysis)
    FrameLayout layoutAnalysis;
    /**
     * 题目信息
     */
    @BindView(R.id.layoutContent)
    FrameLayout         layoutContent;
    /**
     * Hosts childFragment; shown at 200dp height only for Comprehensive questions and hidden for
     * every other type.
     */
    @BindView(R.id.layoutContent2)
    FrameLayout         layoutContent2;
    /**
     * Drag handle above layoutContent2, shown and hidden together with it.
     */
    @BindView(R.id.layoutDragbar)
    FrameLayout         layoutDragbar;
    /**
     * SlideEvents are handled only when their view is this exact layout instance, so swipes from
     * other DragLayouts are ignored.
     */
    @BindView(R.id.layoutFragment)
    DragLayout          dragLayout;
    /**
     * 工具栏
     */
    @BindView(R.id.layoutPre)
    LinearLayout   layoutPre;
    /**
     * Previous and next buttons; updateNavButtons enables them from currentIndex and the list
     * size.
     */
    @BindView(R.id.layoutNext)
    LinearLayout layoutNext;
    @BindView(R.id.layoutAnswerSheet)
    FrameLayout  layoutAnswerSheet;
    @BindView(R.id.layoutFavorite)
    FrameLayout layoutFavorite;
    /**
     * Visible only for quiz type 5, as set in setupFragments.
     */
    @BindView(R.id.layoutDelete)
    FrameLayout        layoutDelete;
    private final int defaultMode = 1;

    /**
     * Sets up the screen in a fixed order: read arguments, load data, inflate and bind views,
     * subscribe to events, build fragments, and finally queue idle-time work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab labels are loaded here and again in onRestoreInstanceState.
        collectTabs = getResources().getStringArray(R.array.quiz_tabs_collect);
        discollectTabs = getResources().getStringArray(R.array.quiz_tabs_discollect);

        // The argument bundle comes from the intent extras when present; without extras the
        // activity finishes unless saved state exists, which is then used in their place.
        Bundle bundle = getIntent().getExtras();
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else if (savedInstanceState == null) {
            showToast(getString(R.string.error_data));
            // finish() only marks the activity to close, so onCreate returns here.
            finish();
            return;
        } else {
            // Recreated without extras: the saved bundle supplies the same keys written by
            // onSaveInstanceState.
            bundle = savedInstanceState;
        }

        if (bundle != null) {

            // analysisMode stays 0 when the key is absent.
            if (bundle.containsKey("KEY_QUIZ_ANALYSIS")) {
                analysisMode = bundle.getInt("KEY_QUIZ_ANALYSIS", 0);
            }
            if (bundle.containsKey("KEY_SHARE_KEY")) {
                shareKey = bundle.getString("KEY_SHARE_KEY");
            }
            // initDatabases is called only on this path, and every later box query relies on it
            // having run.
            if (bundle.containsKey("KEY_QUIZ_ID")) {
                quizId = bundle.getLong("KEY_QUIZ_ID");
                initDatabases();
                // Finds the quiz record by its entity id; a missing record leaves quiz null and
                // skips loading answers.
                QuizBean bean = quizBox.query()
                        .equal(QuizBean_.__ID_PROPERTY, quizId)
                        .build()
                        .findFirst();
                if (bean != null) {
                    // loadAnswers queries by quiz.getQuizId(), so it can run only after the quiz
                    // is built.
                    quiz = new QuizFactory().create(bean);
                    if (quiz != null) {
                        loadAnswers();
                        // With no answers stored, the toast is shown, every answer and quiz record
                        // for this quiz id is deleted, and finish is called; execution continues
                        // past finish, so the setup below still runs.
                        if (userAnswers.size() == 0) {
                            showToast(getString(R.string.error_answer_sheet_data));
                            // Deletes by quiz id through queries rather than by entity, so all
                            // matching rows go at once.
                            answersBox.query().equal(UserAnswers_.quizId, quizId).build().remove();
                            quizBox.query().equal(QuizBean_.quizId, quizId).build().remove();
                            finish();
                        }
                    }

                }
            }


            // quizType must be set before logEvent("enter") below, whose switch depends on it.
            if (bundle.containsKey("KEY_QUIZ_TYPE")) {
                quizType = bundle.getInt("KEY_QUIZ_TYPE");
                // For quiz type 2 in analysis mode 3, SmartPracticeActivity is started when
                // hasEmptySingleChoice is true (every SingleChoice answer blank, or no
                // SingleChoice answers at all); this activity keeps running.
                if (quizType == 2
                        && analysisMode == 3
                        && hasEmptySingleChoice()) {
                    new ActivityLauncher.Builder(this)
                            .setTargetClass(SmartPracticeActivity.class)
                            .build()
                            .start();
                }
            }

            logEvent("enter");
        }

        // Views must be inflated and bound before any code below that touches a bound field,
        // including the subscribers and setupFragments.
        this.setContentView(R.layout.activity_quiz);
        ButterKnife.bind(this);

        // Resolves each LoadedEvent to the question to show; throttleFirst lets the first event
        // pass and drops any that arrive in the next 300 ms, so rapid taps or swipes move one
        // question at a time.
        loadedSubscription = RxBus.getDefault().toObservable(LoadedEvent.class)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<LoadedEvent>() {
                    @Override
                    public boolean test(LoadedEvent event) throws Exception {
                        // Events for other quizzes are ignored.
                        return quizId.equals(event.quizId);
                    }
                })
                .filter(new Predicate<LoadedEvent>() {
                    @Override
                    public boolean test(LoadedEvent event) throws Exception {
                        // Events that arrive before an answer list exists are ignored, since the
                        // position rules below index into it.
                        return userAnswers != null;
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return toQuestionEvent((LoadedEvent)o);
                    }

                    // Picks the position from event.cur. With 10 answers: cur 3 gives 3; cur -1
                    // gives the first unanswered question in modes 0 and 3 and 0 in other modes;
                    // cur -5 gives 0; cur 12 gives 9.
                    public QuestionEvent toQuestionEvent(LoadedEvent event) throws Exception {
                        int pos;
                        if (isValidIndex(event.cur)) {
                            pos = event.cur;
                        } else if (event.cur == -1) {
                            if (analysisMode == 0 || analysisMode == 3) {
                                pos = findFirstUnanswered();
                            } else {
                                pos = 0;
                            }
                        } else if (event.cur < 0) {
                            pos = 0;
                        } else if (event.cur >= userAnswers.size()) {
                            pos = userAnswers.size() - 1;
                        } else {
                            pos = 0;
                        }
                        // The answer at the chosen position supplies the question id for the
                        // lookup below.
                        UserAnswers answerCurrent = userAnswers.get(pos);
                        // A stored relateNote for another question must not reach openNoteEditor,
                        // so it is dropped before the new question shows.
                        if (relateNote != null && !answerCurrent.getQuestionId().equals(relateNote.getQid())) {
                            /*relateNote 与当前题目不符时丢弃*/
                            relateNote = null;
                        }
                        // Loads the question content by question id; the QuestionEvent carries
                        // this bean together with the answer.
                        QuestionBean question = questionBox.query()
                                .equal(QuestionBean_.qid, answerCurrent.getQuestionId())
                                .build()
                                .findFirst();
                        // The event index is one-based: position 4 of 10 answers gives index 5 and
                        // total 10.
                        return new QuestionEvent(pos + 1, userAnswers.size(),
                                quizId, quizType, question, answerCurrent, event);
                    }
                })
                .onErrorResumeNext(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return resumeOnError((Throwable)o);
                    }

                    // Only ArrayIndexOutOfBoundsException is replaced, by Observable.empty(). Every
                    // other throwable still reaches the subscriber as an error.
                    public ObservableSource<? extends QuestionEvent> resumeOnError(Throwable e) throws Exception {
                        if (e instanceof ArrayIndexOutOfBoundsException) {
                            return Observable.empty();
                        } else {
                            return Observable.error(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionEvent>() {
                    // Applies a resolved question to the screen and re-posts the event for the
                    // other listeners.
                    @Override
                    public void accept(QuestionEvent event) throws Exception {
                        // Any open tip popup belongs to the previous question.
                        if (tipPopup != null) {
                            tipPopup.dismiss();
                        }
                        // An event is applied when it is redirected, when its index differs from
                        // the question already shown, or when currentIndex is 0. For example,
                        // showing index 4 (question 5), a repeat of question 5 is skipped while
                        // question 6 is applied.
                        if (event.isRedirected()
                                || event.index != QuizActivity.this.currentIndex + 1
                                || QuizActivity.this.currentIndex == 0) {
                            // currentIndex must change before updateNavButtons and
                            // updateFavoriteState, which both read it.
                            QuizActivity.this.currentIndex = event.index - 1;
                            currentQuestion = new QuestionFactory().create(event.bean);
                            updateNavButtons();
                            updateFavoriteState();
                            // Comprehensive questions open the lower panel at a fixed 200dp; the
                            // postInvalidate calls request a redraw of both views.
                            if ("Comprehensive".equals(event.bean.getType())) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutContent2.getLayoutParams();
                                layoutParams.height = DensityUtils.dpToPx(getBaseContext(), 200.0F);
                                layoutContent2.setLayoutParams(layoutParams);
                                layoutDragbar.setVisibility(View.VISIBLE);
                                layoutContent2.setVisibility(View.VISIBLE);
                                layoutContent2.postInvalidate();
                                layoutDragbar.postInvalidate();
                            } else {
                                layoutDragbar.setVisibility(View.GONE);
                                layoutContent2.setVisibility(View.GONE);
                            }
                            //通知当前题目变化
                            RxBus.getDefault().post(event);

                            // 错题重做标签处理
                            if (7 == event.quizType
                                    && mImgTipWrongRedo != null) {
                                //错题重做模式，若是重做错题，显示识别错题标签
                                if (event.answer.getIsWrongQuestion() != null
                                        && event.answer.getIsWrongQuestion() == 1) {
                                    // The fade starts only when the label is hidden, so
                                    // consecutive flagged answers do not restart it; it stays
                                    // fully visible for 2500 ms, then fades over 500 ms.
                                    if (mImgTipWrongRedo.getVisibility() != View.VISIBLE) {
                                        mImgTipWrongRedo.setVisibility(View.VISIBLE);
                                        //alpha 1 -> 0
                                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mImgTipWrongRedo, "alpha",
                                                new float[] { 1.0f, 0.0f });
                                        alphaAnim.setDuration(500L);
                                        alphaAnim.setStartDelay(2500L);
                                        // The tag keeps the animator so the hide branch below can
                                        // cancel a fade still running.
                                        mImgTipWrongRedo.setTag(alphaAnim);
                                        alphaAnim.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Clears the tag, hides the label and restores alpha
                                                // to 1, so the next show starts fully opaque.
                                                mImgTipWrongRedo.setTag(null);
                                                mImgTipWrongRedo.setVisibility(View.GONE);
                                                mImgTipWrongRedo.setAlpha(1.0f);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                // Only the tag is cleared here; the code that
                                                // cancels sets visibility itself.
                                                mImgTipWrongRedo.setTag(null);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                        alphaAnim.start();
                                    }
                                } else {
                                    //非是错题标签，隐藏标签
                                    if (mImgTipWrongRedo.getVisibility() != View.GONE) {
                                        // Cancels a running fade before hiding, so it cannot end
                                        // later and change the label.
                                        if (mImgTipWrongRedo.getTag() != null) {
                                            ((ObjectAnimator)mImgTipWrongRedo.getTag()).cancel();
                                        }
                                        mImgTipWrongRedo.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });

        // Keeps the analysis toggle button's selected state in step with AnalysisStatus events;
        // the null check covers events arriving after the views are gone.
        analysisStatusSubscription = RxBus.getDefault().subscribe(AnalysisStatus.class,
                new Consumer<AnalysisStatus>() {
                    @Override
                    public void accept(AnalysisStatus analysisStatus) throws Exception {
                        if (layoutAnalysis != null) {
                            layoutAnalysis.setSelected(analysisStatus.show);
                        }
                    }
                });
        // Saves answers from the fragments; throttleLast passes only the newest AnswerEvent of
        // each 300 ms window, so a burst of edits is written once.
        answerSubscription = RxBus.getDefault().toObservable(AnswerEvent.class)
                .throttleLast(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return handleAnswer((AnswerEvent)o);
                    }

                    // Returns the saved entity id, or Long.MAX_VALUE when nothing was saved; the
                    // subscriber below posts an AnswerSyncEvent for every emitted value, including
                    // Long.MAX_VALUE.
                    public Long handleAnswer(AnswerEvent answerEvent) throws Exception {
                        // Logged before validation, so rejected events are also counted.
                        logEvent("answer");
                        UserAnswers answer = answerEvent.getAnswer();
                        if (answer == null) {
                            return Long.MAX_VALUE;
                        }
                        // order is one-based after resetOrder: order 3 maps to index 2, and an
                        // order of 0 or above the list size is rejected.
                        int index = answer.getOrder() - 1;
                        if (index >= userAnswers.size() || index < 0) {
                            return Long.MAX_VALUE;//**过滤不正确的order**/
                        }

                        // The edited answer replaces the list entry first; an id of 0 marks an
                        // object ObjectBox has not stored, and such answers are kept in memory but
                        // not put.
                        if (answerEvent.getEventType() == AnswerEvent.EventType.USER_ANSWER_MODIFIED) {
                            userAnswers.set(index, answer);
                            long id = 0;
                            if (answer.getId() == 0L) {
                                return Long.MAX_VALUE;
                            }
                            // Status 1 is written together with the answer in the same put.
                            answer.setStatus(1);
                            id = answersBox.put(answer);
                            boolean single = "SingleChoice".equals(answer.getQuestionType());
                            // Both branches post the same event; together they post when isCorrect
                            // is non-zero and every answer is answered.
                            if (quizType == 1) {
                                if (currentIndex == userAnswers.size() - 1
                                        && answer.getIsCorrect() == 1
                                        && isAllAnswered()) {
                                    RxBus.getDefault().post(new QuizSyncEvent(quiz));
                                } else if (answer.getIsCorrect() != 0 && isAllAnswered()) {
                                    RxBus.getDefault().post(new QuizSyncEvent(quiz));
                                }
                            } else if (quizType == 7) {
                                if (isAllAnswered()) {
                                    RxBus.getDefault().post(new QuizSyncEvent(quiz));
                                }
                            } else if (quizType == 3
                                    || quizType == 4
                                    || quizType == 2) {
                                // Answering a SingleChoice while the last question is on screen
                                // opens the answer sheet; this uses currentIndex, not the answer's
                                // own index.
                                if (currentIndex == userAnswers.size() - 1 && single) {
                                    showAnswerSheet(false);
                                }
                            } else if (quizType == 6
                                    || quizType == 5) {
                                // For quizType 5 and 6, an answer with isCorrect 0 is passed to
                                // deleteHelper.removeNote. A null isCorrect is skipped.
                                if (answer.getIsCorrect() != null && answer.getIsCorrect() == 0) {
                                    deleteHelper.removeNote(answer.getQuestionId());
                                }
                            }
                            // The id is passed on only for the subscriber below, which does not
                            // use it.
                            return id;
                        } else if (answerEvent.getEventType() == AnswerEvent.EventType.USER_ANSWER_REMOVED) {
                            // Reloads from the database with the current mode's filter, which also
                            // renumbers orders. An empty result closes the screen and posts a
                            // sync; otherwise the position is clamped, e.g. currentIndex 7 with 7
                            // answers left posts index 6.
                            loadAnswers();
                            if (userAnswers.size() == 0) {
                                finish();
                                RxBus.getDefault().post(new QuizSyncEvent(quiz));
                             } else {
                                if (currentIndex > userAnswers.size() - 1) {
                                    RxBus.getDefault().post(new LoadedEvent(quizId, userAnswers.size() - 1));
                                } else if (currentIndex < 0) {
                                    RxBus.getDefault().post(new LoadedEvent(quizId, 0));
                                } else {
                                    // An in-range position posts the single-argument LoadedEvent,
                                    // which carries no explicit index.
                                    RxBus.getDefault().post(new LoadedEvent(quizId));
                                }
                            }
                        }

                        return Long.MAX_VALUE;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long result) throws Exception {
                        // Posted for every value from handleAnswer, so each accepted event
                        // triggers a sync request.
                        RxBus.getDefault().post(new AnswerSyncEvent(quiz));
                    }
                });
        // Opens ReportActivity with the report, clear-top and new-task flags set and this activity
        // finished, forwarding shareKey when present.
        reportSubscription = RxBus.getDefault().subscribe(Report.class, new Consumer<Report>() {
            @Override
            public void accept(Report report) throws Exception {
                ActivityLauncher.Builder builder = new ActivityLauncher.Builder(QuizActivity.this)
                        .setTargetClass(ReportActivity.class)
                        .putSerializable("KEY_REPORT", report)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setFinish(true);
                if (!TextUtils.isEmpty(shareKey)) {
                    builder.putString("KEY_SHARE_KEY", shareKey);
                }
                builder.build().start();
            }
        });
        // Turns swipes on dragLayout into navigation; events from other views are filtered out.
        slideSubscription = RxBus.getDefault().toObservable(SlideEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<SlideEvent>() {
                    @Override
                    public boolean test(SlideEvent event) throws Exception {
                        return dragLayout == event.view;
                    }
                }).subscribe(new Consumer<SlideEvent>() {
                    @Override
                    public void accept(SlideEvent event) throws Exception {
                        // A left swipe on the parent moves forward when a next index exists. With
                        // 10 answers, currentIndex 8 posts index 9; at 9, 11 > 10, so the
                        // end-of-quiz branch runs.
                        if (event.type == SlideEvent.TYPE.PARENT) {
                            if (event.direction == SlideEvent.MoveDirection.LEFT) {
                                if (currentIndex + 2 <= userAnswers.size()) {
                                    RxBus.getDefault().post(new LoadedEvent(quizId, currentIndex + 1));
                                } else {
                                    // Past the last question: types 1 and 7 post a sync only in
                                    // mode 0 with every answer answered, types 2 to 4 open the
                                    // answer sheet, and other types do nothing.
                                    switch (quizType) {
                                        case 1:
                                        case 7:
                                            if (analysisMode == 0
                                                    && isAllAnswered()) {
                                                RxBus.getDefault().post(new QuizSyncEvent(quiz));
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            showAnswerSheet(false);
                                            break;
                                    }
                                }
                            } else if (event.direction == SlideEvent.MoveDirection.RIGHT) {
                                // A right swipe moves back while an earlier index exists; at index
                                // 0 it does nothing.
                                if (currentIndex - 1 >= 0) {
                                    RxBus.getDefault().post(new LoadedEvent(quizId, currentIndex - 1));
                                }
                            }
                        } else if (event.type == SlideEvent.TYPE.CHILD) {
                            // Child swipes step through sub-questions inside childFragment, and
                            // only while it is visible.
                            if (event.direction == SlideEvent.MoveDirection.LEFT) {
                                if (childFragment != null) {
                                    if (childFragment.isVisible()) {
                                        childFragment.nextQuestion();
                                    }
                                }
                            } else if (event.direction == SlideEvent.MoveDirection.RIGHT) {
                                if (childFragment != null) {
                                    if (childFragment.isVisible()) {
                                        childFragment.previousQuestion();
                                    }
                                }
                            }
                        }
                    }
                });
        // Logout or a user change closes the screen; other login events are ignored.
        loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                switch (loginEvent.eventType) {
                    case LOGOUT:
                    case USER_CHANGE:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Must run after the quiz is loaded and the views are bound, since it sets the toolbar
        // title and the delete button visibility.
        setupFragments();
        // Runs once, the first time the main queue goes idle after onCreate, so launches happen
        // after layout setup; returning false removes the handler.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Mode 2 does nothing here. Mode 1 opens the answer sheet for a result. Otherwise,
                // with every answer answered, types 1 and 7 post a sync and types 2 to 4 open the
                // sheet.
                if (analysisMode != 2) {
                    if (analysisMode == 1) {
                        // Started with request code 1, so onActivityResult can finish this screen
                        // when the sheet returns RESULT_OK.
                        showAnswerSheet(true);
                    } else if (isAllAnswered()) {
                        switch (quizType) {
                            case 1:
                            case 7:
                                RxBus.getDefault().post(new QuizSyncEvent(quiz));
                                break;
                            case 2:
                            case 3:
                            case 4:
                                showAnswerSheet(false);
                                break;
                        }
                    }
                    showNightModeTip();
                }
                return false;
            }
        });
    }

    /*当前版本首次进入且为日间模式时，弹出夜间模式开关提示*/
    public void showNightModeTip() {
        // prefs is created on first use and reused by the popup click handler and by
        // toggleNightMode.
        if (prefs == null) {
            prefs = new PreferenceHelper(this);
        }
        // The tip is handled once per app version name: a stored value equal to the current
        // version skips everything.
        if (!DeviceInfo.getVersionName(this).equals(prefs.getString("PREF_VER_FIRST_NIGHT_MODE"))){
            dismissNightModeTip();
            // Already in night skin: the version is recorded without showing the tip.
            if (!SkinCompatResources.getInstance().isDefaultSkin()){
                prefs.putString("PREF_VER_FIRST_NIGHT_MODE",
                        DeviceInfo.getVersionName(this));
            }else {
                // Shown at the top right, 45dp below the top of the window; tapping the message
                // dismisses the popup and records the version, so it is not shown again for that
                // version.
                nightModePopup = new RxPopupWindow.Builder(this)
                    .setContentView(R.layout.popup_tip_night_mode,
                            new RxPopupWindow.Initializer() {
                                @Override
                                public void initialize(final PopupWindow popupWindow, LayoutInflater inflater, View view) {
                                    CommonViewHolder holder = new CommonViewHolder(QuizActivity.this, view);
                                    holder.setText(R.id.tvMessage, getString(R.string.popup_tip_night_mode));
                                    holder.setOnClickListener(R.id.tvMessage, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                            prefs.putString("PREF_VER_FIRST_NIGHT_MODE",
                                                    DeviceInfo.getVersionName(QuizActivity.this));
                                        }
                                    });
                                }
                            })
                    .setFocusable(false)
                    .setOutsideTouchable(true)
                    .setDimBackground(false)
                    .build()
                    .showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, DensityUtils.dpToPx(this, 45.0F));
            }
        }
    }

    /**
     * Clearing the field after dismiss means the later isShowing checks in toggleNightMode are
     * skipped.
     */
    public void dismissNightModeTip() {
        if (nightModePopup != null) {
            nightModePopup.dismiss();
            nightModePopup = null;
        }
    }

    /**
     * @param index
     * @return index 是否在答案列表范围内
     */
    private boolean isValidIndex(int index) {
        // Reads userAnswers directly, so the list must be loaded before this is called.
        return index >= 0 && index < userAnswers.size();
    }



    /**
     * @return 是否全部作答
     */
    private boolean isAllAnswered() {
        // Combines isAnswered across the whole list with AND; an empty list returns true.
        boolean answered = true;
        for (UserAnswers answers : userAnswers) {
            answered &= answers.isAnswered();
        }
        return answered;
    }

    /**
     * Returns true when every SingleChoice answer has empty text, and also when there are no
     * SingleChoice answers; a single filled SingleChoice answer makes it false.
     */
    private boolean hasEmptySingleChoice() {
        boolean answered = true;
        for (UserAnswers answer : userAnswers) {
            if ("SingleChoice".equals(answer.getQuestionType())) {
                answered &= TextUtils.isEmpty(answer.getAnswer());
            }
        }
        return answered;
    }

    /**
     * Returns the index of the first unanswered entry; a null or empty list, or a fully answered
     * one, returns 0, the same as when the first entry is unanswered.
     */
    private int findFirstUnanswered() {
        int result = 0;
        int size = userAnswers == null ? 0 : userAnswers.size();
        for (int i = 0; i < size; i++) {
            if (!userAnswers.get(i).isAnswered()) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Needs quiz and answersBox set. Mode 2 keeps only rows with isCorrect equal to 0, so rows
     * with a null isCorrect are left out here, unlike buildQuery(2); for any other unlisted mode
     * userAnswers is left unchanged.
     */
    private void loadAnswers() {
        QueryBuilder<UserAnswers> builder = answersBox.query()
                .equal(UserAnswers_.quizId, quiz.getQuizId())
                .order(UserAnswers_.order, 16);
        if (analysisMode == 0 || analysisMode == 1 || analysisMode == 3) {
            userAnswers = builder.build().find();
        } else if (analysisMode == 2) {
            userAnswers = builder.equal(UserAnswers_.isCorrect, 0L)
                    .build()
                    .find();
        }
        // Renumbering follows every load so that order minus one always matches the list index.
        resetOrder();
    }

    /**
     * 按列表顺序重新设置order
     */
    private void resetOrder() {
        // Renumbers in memory only: stored orders 2, 5 and 9 become 1, 2 and 3. A later put of one
        // of these entities, as in the answer handler, also writes the new order.
        if (userAnswers != null && !userAnswers.isEmpty()) {
            int size = userAnswers.size();
            for (int i = 0; i < size; i++) {
                //order 从1开始
                userAnswers.get(i).setOrder(i + 1);
            }
        }
    }

    /**
     * Each box is fetched from the application only once; repeated calls keep the existing
     * references.
     */
    private void initDatabases() {
        if (quizBox == null) {
            quizBox = ((CustomApplication)getApplication()).getQuizBox();
        }
        if (answersBox == null) {
            answersBox = ((CustomApplication)getApplication()).getUserAnswersBox();
        }
        if (questionBox == null) {
            questionBox = ((CustomApplication)getApplication()).getQuestionBox();
        }
    }

    @Override
    public void toLogin() {
        super.toLogin();
    }

    /**
     * The delete button is shown only for quiz type 5.
     */
    private void setupFragments() {
        if (quizType == 5) {
            layoutDelete.setVisibility(View.VISIBLE);
        } else {
            layoutDelete.setVisibility(View.GONE);
        }

        toolbar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        if (quiz != null) {
            toolbar.setTitle(quiz.getName());
        }
        // Back confirms exit only when the quiz type is not 5 or 6 and the mode is not 1 or 2;
        // otherwise it finishes at once, the same rule onKeyDown applies.
        toolbar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quizType != 5
                        && quizType != 6
                        && analysisMode != 1
                        && analysisMode != 2) {
                    confirmExit();
                } else {
                    finish();
                }
            }
        });
        // Menus and listeners need the toolbar created just above.
        setupMenu();
        bindListeners();

        // Both fragments receive the same flags, mode and quiz id and differ only in the page they
        // load.
        analysisFragment = WebFragment.newInstance();
        Bundle bundle0 = new Bundle();
        bundle0.putString("KEY_URL", "file:///android_asset/index.html");
        bundle0.putBoolean("KEY_TITLE_VISIBLE", false);
        bundle0.putBoolean("KEY_TOOLBAR_VISIBLE", false);
        bundle0.putInt("KEY_ANALYSIS", analysisMode);
        bundle0.putLong("KEY_QUIZ_ID", quizId);
        analysisFragment.setArguments(bundle0);
        childFragment = WebFragment.newInstance();
        Bundle bundle1 = new Bundle();
        bundle1.putString("KEY_URL", "file:///android_asset/child.html");
        bundle1.putBoolean("KEY_TITLE_VISIBLE", false);
        bundle1.putBoolean("KEY_TOOLBAR_VISIBLE", false);
        bundle1.putInt("KEY_ANALYSIS", analysisMode);
        bundle1.putLong("KEY_QUIZ_ID", quizId);
        childFragment.setArguments(bundle1);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layoutContent, analysisFragment);
        transaction.replace(R.id.layoutContent2, childFragment);
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Rebuilt after each skin change so the night item's label and the more icon match the current
     * skin; item positions 0 (share) and 1 (night toggle) must stay in step with onItemClick.
     */
    private void setupMenu() {
        List<Map<String, Object>> menus = new ArrayList<>();
        Map<String,Object> map;
        boolean nightMode = !SkinCompatResources.getInstance().isDefaultSkin();
        map = new HashMap<>();
        map.put("ICON", R.drawable.ic_share);
        map.put("TITLE", getString(R.string.menu_share));
        menus.add(map);
        map = new HashMap<>();
        map.put("ICON", R.drawable.ic_night_switcher);
        map.put("TITLE", nightMode ? getString(R.string.menu_light) : getString(R.string.menu_night));
        menus.add(map);
        getString(R.string.menu_note_add);
        int defaultResId = nightMode ? R.drawable.ic_menu_more_toolbar_night : R.drawable.ic_menu_more_toolbar;
        // The header button is the note action: without note-add permission it sends the user to
        // login, otherwise it logs analytics and opens the editor.
        toolbar.setHeaderMenusWithPopup(R.id.NO_ICON, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!operatorPermission.canPerform(Operator.OP.NOTE_ADD)) {
                            toLogin();
                        } else {
                            if (tipPopup != null) {
                                tipPopup.dismiss();
                            }
                            Analytics.onEvent(QuizActivity.this, "addnotebook_source_exercise_title", "添加笔记-来源-刷题页面-标题栏添加");
                            if (analysisMode == 1
                                    || analysisMode == 2) {
                                Analytics.onEvent(QuizActivity.this, "addnotebook_source_exercise_answer", "添加笔记-来源-刷题页面-解析页添加");
                            }
                            if (quizType != 5
                                    && quizType != 6) {
                                Analytics.onEvent(QuizActivity.this, "addnotebook_source_exercise", "错题本、收藏夹之外的添加笔记按钮总次数");
                            }
                            openNoteEditor(relateNote);
                        }
                    }
                }, defaultResId, getString(R.string.menu_more), menus,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the list built above: 0 shares, 1 toggles night mode.
                        toolbar.dismissPopup();
                        if (position == 0) {
                            // Sharing reads userAnswers at currentIndex, so it needs a valid
                            // index.
                            if (isValidIndex(currentIndex)) {
                                logEvent("share");
                                shareQuestion();
                            }
                        } else if (position == 1) {
                            toggleNightMode();
                        }

                    }
                });

    }

    /**
     * 点击“夜间模式”菜单项，切换夜间模式
     */
    private void toggleNightMode() {
        // Switches between the default skin and the night skin. The listener rebuilds the menu and
        // redraws the tip bubble once loading succeeds, while the fragments are told at once,
        // without waiting for the skin to load.
        Analytics.onEvent(this, "nightmode_title", "夜间模式开关-标题栏-Quiz");
        SkinCompatManager.SkinLoaderListener listener = new SkinCompatManager.SkinLoaderListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // Rebuilding the menu picks up the new skin's label and icon.
                setupMenu();
                if (tipPopup != null && tipPopup.getPopupWindow() != null
                        && tipPopup.getPopupWindow().isShowing()) {
                    View messageView = tipPopup
                            .getPopupWindow()
                            .getContentView()
                            .findViewById(R.id.tvMessage);
                    // Only a BubbleTextView message can redraw its bubble for the new skin.
                    if (messageView != null && messageView instanceof BubbleTextView) {
                        ((BubbleTextView)messageView).setUpBubbleDrawable();
                    }
                }
            }

            @Override
            public void onFailed(String suffix) {

            }
        };
        // The current skin decides the direction: night switches to default, default switches to
        // night.
        boolean nightMode = !SkinCompatResources.getInstance().isDefaultSkin();
        if (nightMode) {
            SkinCompatManager.getInstance().loadSkin("", listener, -1);
        } else {
            SkinCompatManager.getInstance().loadSkin("night", listener, 1);
        }
        // The web fragments are told separately, since they draw their own content.
        if (analysisFragment != null){
            analysisFragment.applyNightMode();
        }
        if (childFragment != null) {
            childFragment.applyNightMode();
        }
        // Toggling the mode while the night-mode tip is showing counts as having seen it, so the
        // tip closes and the version is recorded. prefs is non-null here because nightModePopup is
        // built only in showNightModeTip, after prefs.
        if (nightModePopup != null && nightModePopup.getPopupWindow() != null
                && nightModePopup.getPopupWindow().isShowing()) {
            dismissNightModeTip();
            prefs.putString("PREF_VER_FIRST_NIGHT_MODE",
                    DeviceInfo.getVersionName(this));
        }

    }

    /**
     * 标题右侧笔记按钮处理
     * @param relateNote
     */
    private void openNoteEditor(RelateNote relateNote) {
        // Every lookup is limited to the current user's uid, so operatorPermission.getAccountInfo() must
        // return a user here.
        Note note = null;
        // With a relateNote, its server-side note ids drive the lookup; the newest note by
        // modifyTime and then rtime wins.
        if (relateNote != null) {
            //优先显示relNoteIds对应的笔记内容，若relNoteIds为空，显示本地最新笔记
            if (relateNote.getRelNoteIds() != null
                    && relateNote.getRelNoteIds().length != 0) {
                //服务器返回了关联的笔记IDs,在本地查找最新记录
                long[] relNoteIds = relateNote.getRelNoteIds();
                LogFacade.debug("服务器返回了关联笔记IDs,在本地查找最新记录: qid ="
                        + relateNote.getQid()
                        + "; relNoteIds = " + Arrays.toString(relNoteIds));
                // Matches the current user's notes by the id list or by the question id in one
                // query, and takes the first result.
                note = ((CustomApplication)getApplication())
                        .getNoteBox()
                        .query()
                        .equal(Note_.uid, operatorPermission
                                        .getAccountInfo()
                                        .getUid()
                        , QueryBuilder.StringOrder.CASE_SENSITIVE)
                        .in(Note_.noteId, relNoteIds)
                        .or()
                        .equal(Note_.uid, operatorPermission.getAccountInfo().getUid(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                        .equal(Note_.qid, relateNote.getQid())
                        .order(Note_.modifyTime, 17)
                        .orderDesc(Note_.rtime)
                        .build()
                        .findFirst();

            } else {
                //服务器没返回关联的笔记Ids，直接取本地最新关联的笔记内容
                LogFacade.debug("服务器没返回关联笔记IDs: "
                        + relateNote.getQid());
                // No ids from the server: takes the user's newest note for this question.
                note = ((CustomApplication)getApplication())
                        .getNoteBox()
                        .query()
                        .equal(Note_.uid, operatorPermission.getAccountInfo().getUid(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                        .equal(Note_.qid, relateNote.getQid())
                        .order(Note_.modifyTime, 17)
                        .orderDesc(Note_.rtime)
                        .build()
                        .findFirst();

            }
        } else if (currentQuestion != null) {
            // 直接查找本地最新笔记
            LogFacade.debug("直接查找本地最新笔记：qid =" + currentQuestion.getQid());
            // No relateNote: looks up the newest note for the question on screen.
            note = ((CustomApplication)getApplication())
                    .getNoteBox()
                    .query()
                    .equal(Note_.uid, operatorPermission.getAccountInfo().getUid(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .equal(Note_.qid, currentQuestion.getQid())
                    .order(Note_.modifyTime, 17)
                    .orderDesc(Note_.rtime).build().findFirst();
        }

        // With no note found, a new one is built for the current question; if currentQuestion is
        // also null, node stays null and the editor is opened with a null content extra.
        NoteNode node = null;
        if (note == null) {
            if (currentQuestion != null) {
                // 直接新建笔记
                LogFacade.debug("新建笔记：qid = " + currentQuestion.getQid());
                Note newNote = new Note();
                newNote.setQid(currentQuestion.getQid());
                newNote.setUid(operatorPermission.getAccountInfo().getUid());
                node = buildNoteNode(newNote);
            }
        } else {
            // 打开已有笔记
            LogFacade.debug("打开笔记：noteId = " + note.getId() + "; qid = " + note.getQid());
            node = buildNoteNode(note);
        }
        // Always opens the editor in editable mode, whichever path built the node.
        new ActivityLauncher.Builder(this)
                .setTargetClass(NoteEditorActivity.class)
                .putParcelable("KEY_CONTENT", node)
                .putBoolean("KEY_EDITABLE", true)
                .build()
                .start();
    }

    /**
     * Prefills an empty note with the user's own answer. Essay and JudgeEssay answers are copied
     * as text. Comprehensive answers become a list with one item per child, filled only for essay
     * children; e.g. an essay child "a\nb" followed by a choice child gives
     * <ol><li>a<br>b<br></li><li><br></li></ol>.
     */
    @NonNull
    private NoteNode buildNoteNode(Note note) {
        // Prefill happens only when the note has neither origin nor modify text and currentIndex
        // is valid, so existing note content is never overwritten.
        if (TextUtils.isEmpty(note.getOrigin())
                && TextUtils.isEmpty(note.getModify())
                && isValidIndex(currentIndex)) {
            StringBuilder html = new StringBuilder();
            UserAnswers answer = userAnswers.get(currentIndex);
            if ("Essay".equals(answer.getQuestionType())
                    || "JudgeEssay".equals(answer.getQuestionType())) {
                //单主观题
                if (!TextUtils.isEmpty(answer.getEssayAnswer())) {
                    // Top-level essay text is copied without converting newlines, unlike the child
                    // answers below.
                    html.append(answer.getEssayAnswer());
                    html.append("<br>");
                }
            } else if ("Comprehensive".equals(currentQuestion.getType())) {
                //综合题
                if (answer.getChildren() != null) {
                    int len = answer.getChildren().size();
                    for (int i = 0; i < len; i++) {
                        if (i == 0) {
                            html.append("<ol>");
                        }
                        UserAnswers childAnswer = answer.getChildren().get(i);
                        html.append("<li>");
                        if ("Essay".equals(childAnswer.getQuestionType())
                                || "JudgeEssay".equals(childAnswer.getQuestionType())) {
                            if (!TextUtils.isEmpty(childAnswer.getEssayAnswer())) {
                                html.append(childAnswer.getEssayAnswer().replaceAll("\n", "<br>"));
                            }
                        }
                        html.append("<br></li>");
                        if (i == len - 1) {
                            html.append("</ol>");
                        }
                    }
                }
            }
            // The header is added only when something was collected; the note state decides the
            // target field: DOWNLOADING writes the html, the four listed states write modify and
            // stamp modifyTime, and other states are left unchanged.
            if (!TextUtils.isEmpty(html.toString())) {
                html.insert(0, "<div>「我的答案」</div>");
                switch (note.getState()) {
                    case DOWNLOADING:
                        note.setHtml(html.toString());
                        break;
                    case ORIGIN:
                    case NEED_UPDATE:
                    case MODIFIED:
                    case CONFLICT:
                        note.setModifyTime(DateUtils.nowDateTime());
                        note.setModify(html.toString());
                        break;
                    default:
                        break;
                }
            }
        }

        // The note type follows the quiz type: 5 gives 3, 6 gives 2, any other gives 1.
        NoteDesc noteDesc = new NoteDesc(note);
        noteDesc.initQuestion(this, currentQuestion);
        if (quizType == 5) {
            note.setStype(3);
        } else if (quizType == 6) {
            note.setStype(2);
        } else {
            note.setStype(1);
        }
        return new NoteNode(note, noteDesc);
    }

    /**
     * Keeps the note only when its tip flag is 1 and its question id matches the answer on screen;
     * otherwise the current relateNote is left as it was.
     */
    @Override
    public void showRelateNote(RelateNote relateNote) {
        if (relateNote != null && userAnswers != null
                && currentIndex != -1
                && isValidIndex(currentIndex)) {
            UserAnswers answer = userAnswers.get(currentIndex);
            if (relateNote.getShouldShowNoteTip() == 1
                    && answer.getQuestionId() != null
                    && answer.getQuestionId().equals(relateNote.getQid())) {
                Analytics.onEvent(QuizActivity.this, "notebook_push_switch",
                        "笔记本_智能提醒打开率");
                this.relateNote = relateNote;
            }
        }
    }

    /**
     * Sets the initial button states, then wires every toolbar click stream; each stream is
     * throttled so repeated taps within its window are ignored.
     */
    private void bindListeners() {
        updateNavButtons();
        updateFavoriteState();
        updateAnalysisVisibility();

        RxView.clicks(layoutFavorite)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!operatorPermission.canPerform(Operator.OP.QUESTION_FAVORITE_ADD)) {
                            toLogin();
                        } else {
                            logEvent("collect");
                            // The button's selected state, kept by updateFavoriteState and
                            // showAnswerState, decides between removing and adding the favorite.
                            if (layoutFavorite.isSelected()) {
                                favoriteHelper.onAnswerRemoved(userAnswers.get(currentIndex));
                            } else {
                                favoriteHelper.onAnswerSelected(userAnswers.get(currentIndex));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the favorite presenter are shown as a toast with the
                        // throwable's message.
                        showToast(throwable.getMessage());
                    }
                });
        RxView.clicks(layoutDelete)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logEvent("delete");
                        // Hands the current answer to the delete presenter; the screen is
                        // refreshed later, when an AnswerEvent of type USER_ANSWER_REMOVED
                        // arrives.
                        deleteHelper.addAnswer(userAnswers.get(currentIndex));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast(throwable.getMessage());
                    }
                });
        RxView.clicks(this.layoutPre)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Same bound as the right swipe: nothing happens at index 0.
                        if (currentIndex - 1 >= 0) {
                            logEvent("preOrNext");
                            RxBus.getDefault().post(new LoadedEvent(quizId, currentIndex - 1));
                        }
                    }
                });
        RxView.clicks(this.layoutNext)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Same bound as the left swipe: currentIndex + 2 <= size means a next
                        // question exists.
                        if (currentIndex + 2 <= userAnswers.size()) {
                            logEvent("preOrNext");
                            RxBus.getDefault().post(new LoadedEvent(quizId, currentIndex + 1));
                        }
                    }
                });
        RxView.clicks(layoutAnswerSheet).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                logEvent("sheet");
                showAnswerSheet(false);
            }
        });

        // Reads the selected state before flipping it, so both fragments receive the new value;
        // flipping first would send them the old one.
        RxView.clicks(this.layoutAnalysis)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logEvent("analysis");
                        if (analysisFragment != null) {
                            analysisFragment.showAnalysis(!layoutAnalysis.isSelected());
                        }
                        if (childFragment != null) {
                            childFragment.showAnalysis(!layoutAnalysis.isSelected());
                        }
                        layoutAnalysis.setSelected(!layoutAnalysis.isSelected());
                    }
                });
        // Each click runs buildQuery(2) once through take(1), matching rows with isCorrect 0 or
        // null. A non-empty result switches to mode 2, replaces the list contents and jumps to the
        // first question; an empty result only shows a toast.
        onlyWrongSubscription = RxView.clicks(layoutAnalysisOnlyWrong)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return queryAnswers(o);
                    }

                    public Observable<List<UserAnswers>> queryAnswers(Object o) throws Exception {
                        return RxQuery.observable(buildQuery(2)).take(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserAnswers>>() {
                    @Override
                    public void accept(List<UserAnswers> userAnswers) throws Exception {
                        logEvent("onlyWrong");
                        // The parameter shadows the field; QuizActivity.this.userAnswers is the
                        // activity's list.
                        if (userAnswers == null || userAnswers.isEmpty()) {
                            showToast(getString(R.string.error_question_no_found));
                        } else {
                            analysisMode = 2;
                            updateAnalysisVisibility();
                            if (QuizActivity.this.userAnswers != null) {
                                // Replacing the contents in place keeps the same list object that
                                // the other handlers hold.
                                QuizActivity.this.userAnswers.clear();
                                QuizActivity.this.userAnswers.addAll(userAnswers);
                            } else {
                                QuizActivity.this.userAnswers = userAnswers;
                            }
                            resetOrder();
                            // Index 0 always lands on the first question of the filtered list.
                            RxBus.getDefault().post(new LoadedEvent(quizId, 0));
                        }
                    }
                });
        // Same flow as only-wrong, but buildQuery(1) returns every answer and the mode becomes 1.
        analysisAllSubscription = RxView.clicks(layoutAnalysisAll)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return queryAnswers(o);
                    }

                    public Observable<List<UserAnswers>> queryAnswers(Object o) throws Exception {
                        return RxQuery.observable(buildQuery(1)).take(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserAnswers>>() {
                    @Override
                    public void accept(List<UserAnswers> userAnswers) throws Exception {
                        if (userAnswers == null || userAnswers.isEmpty()) {
                            showToast(getString(R.string.error_question_no_found));
                        } else {
                            analysisMode = 1;
                            updateAnalysisVisibility();
                            if (QuizActivity.this.userAnswers != null) {
                                QuizActivity.this.userAnswers.clear();
                                QuizActivity.this.userAnswers.addAll(userAnswers);
                            } else {
                                QuizActivity.this.userAnswers = userAnswers;
                            }
                            resetOrder();
                            RxBus.getDefault().post(new LoadedEvent(quizId, 0));
                        }
                    }
                });
        // Image preview requests are throttled to one per second and dropped while paused.
        previewSubscription = RxBus.getDefault().toObservable(PreviewEvent.class)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<PreviewEvent>() {
                    @Override
                    public boolean test(PreviewEvent previewEvent) throws Exception {
                        return !paused;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PreviewEvent>() {
                    @Override
                    public void accept(PreviewEvent previewEvent) throws Exception {
                        showPreviewPopup(previewEvent.getUrl());
                    }
                });
    }

    /**
     * Passes the whole answer list as Gson JSON, with quiz id, name, type and mode. When
     * requireOperation is true the sheet is started with request code 1, which onActivityResult
     * checks.
     */
    private void showAnswerSheet(boolean requireOperation) {
        Gson gson = new Gson();
        String json = gson.toJson(userAnswers, new TypeToken<List<UserAnswers>>() {
        }.getType());
        ActivityLauncher.Builder builder = new ActivityLauncher.Builder(QuizActivity.this)
                .setTargetClass(AnswerSheetActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putString("KEY_QUIZ_NAME", quiz.getName())
                .putString("KEY_ANSWER_LIST", json)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putInt("KEY_QUIZ_ANALYSIS", analysisMode)
                .setAnimations(R.anim.slide_in_bottom, R.anim.stay);
        if (requireOperation) {
            builder.buildForResult(1).start();
        } else {
            builder.build().start();
        }
    }

    /**
     * Modes 0 and 1 return all answers ordered by order, mode 2 returns those with isCorrect 0 or
     * null, and any other mode returns null.
     */
    @Nullable
    private Query<UserAnswers> buildQuery(int mode) {
        QueryBuilder<UserAnswers> builder = answersBox.query()
                .equal(UserAnswers_.quizId, quiz.getQuizId())
                .order(UserAnswers_.order, 16);
        Query<UserAnswers> query = null;
        if (mode == 0 || mode == 1) {
            query = builder.build();
        } else if (mode == 2) {
            query = builder.equal(UserAnswers_.isCorrect, 0L)
                    .or()
                    .isNull(UserAnswers_.isCorrect)
                    .build();
        }
        return query;
    }

    /**
     * Mode 0 shows only the analysis toggle, hidden for quiz type 5; mode 1 shows only-wrong; mode
     * 2 shows show-all; mode 3 shows none.
     */
    private void updateAnalysisVisibility() {
        if (analysisMode == 0) {
            if (quizType == 5) {
                layoutAnalysis.setVisibility(View.GONE);
            } else {
                layoutAnalysis.setVisibility(View.VISIBLE);
            }
            layoutAnalysisAll.setVisibility(View.GONE);
            layoutAnalysisOnlyWrong.setVisibility(View.GONE);
        } else if (analysisMode == 1) {
            layoutAnalysis.setVisibility(View.GONE);
            layoutAnalysisAll.setVisibility(View.GONE);
            layoutAnalysisOnlyWrong.setVisibility(View.VISIBLE);
        } else if (analysisMode == 2) {
            layoutAnalysis.setVisibility(View.GONE);
            layoutAnalysisAll.setVisibility(View.VISIBLE);
            layoutAnalysisOnlyWrong.setVisibility(View.GONE);
        } else if (analysisMode == 3) {
            layoutAnalysis.setVisibility(View.GONE);
            layoutAnalysisAll.setVisibility(View.GONE);
            layoutAnalysisOnlyWrong.setVisibility(View.GONE);
        }
    }

    /**
     * With 5 answers: index 0 disables previous and enables next; index 4 enables previous and
     * disables next; index -1 disables both; a single-answer list disables both.
     */
    private void updateNavButtons() {
        if (userAnswers == null) {
            layoutPre.setEnabled(false);
            layoutNext.setEnabled(false);
        } else {
            int max = userAnswers.size();
            if (currentIndex == 0) {
                layoutPre.setEnabled(false);
            } else if (currentIndex > 0 && currentIndex <= max - 1) {
                layoutPre.setEnabled(true);
            } else {
                layoutPre.setEnabled(false);
            }

            if (currentIndex == max - 1) {
                layoutNext.setEnabled(false);
            } else if (currentIndex >= 0 && currentIndex < max - 1) {
                layoutNext.setEnabled(true);
            } else {
                layoutNext.setEnabled(false);
            }

        }
    }

    /**
     * Selected only when the current answer's isCollect is exactly 1; null, 0 and an out-of-range
     * index all clear it.
     */
    private void updateFavoriteState() {
        if (currentIndex >= 0 && currentIndex < userAnswers.size()) {
            Integer isCollected = userAnswers.get(currentIndex).getIsCollect();
            layoutFavorite.setSelected(isCollected != null && isCollected == 1);
        } else {
            layoutFavorite.setSelected(false);
        }
    }

    /**
     * Saves the fields needed to rebuild the screen; the answer list is stored as one serialized
     * string.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("KEY_QUIZ_ID", quizId);
        outState.putInt("KEY_QUIZ_TYPE", quizType);
        outState.putInt("KEY_QUIZ_INDEX", currentIndex);
        outState.putString("KEY_QUIZ_ANSWERS", ObjectSerializer.serialize(userAnswers));
        if (!TextUtils.isEmpty(shareKey)) {
            outState.putString("KEY_SHARE_KEY", shareKey);
        }
        outState.putSerializable("KEY_QUIZ", quiz);
        super.onSaveInstanceState(outState);
    }

    /**
     * The platform calls this after onCreate, so the saved index and the deserialized answer list
     * replace whatever onCreate loaded from the database.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        collectTabs = getResources().getStringArray(R.array.quiz_tabs_collect);
        discollectTabs = getResources().getStringArray(R.array.quiz_tabs_discollect);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("KEY_QUIZ_ID")) {
                quizId = savedInstanceState.getLong("KEY_QUIZ_ID");
            }
            if (savedInstanceState.containsKey("KEY_QUIZ_TYPE")) {
                quizType = savedInstanceState.getInt("KEY_QUIZ_TYPE");
            }
            if (savedInstanceState.containsKey("KEY_SHARE_KEY")) {
                shareKey = savedInstanceState.getString("KEY_SHARE_KEY");
            }
            if (savedInstanceState.containsKey("KEY_QUIZ_INDEX")) {
                currentIndex = savedInstanceState.getInt("KEY_QUIZ_INDEX");
            }
            if (savedInstanceState.containsKey("KEY_QUIZ_ANSWERS")) {
                userAnswers = (List<UserAnswers>)
                        ObjectSerializer.deserialize(savedInstanceState.getString("KEY_QUIZ_ANSWERS"));
            }
            if (savedInstanceState.containsKey("KEY_QUIZ")) {
                Serializable serializable = savedInstanceState.getSerializable("KEY_QUIZ");
                // A saved value that is not a Quiz leaves the current quiz unchanged.
                if (serializable != null && serializable instanceof Quiz) {
                    quiz = (Quiz)serializable;
                }
            }
        }
    }

    /**
     * For quiz types 5 and 6 in mode 0 a final sync is posted, then the stored subscriptions are
     * released and both popups dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((quizType == 5
                || quizType == 6)
                && analysisMode == 0) {
            RxBus.getDefault().post(new QuizSyncEvent(quiz));
        }

        RxBus.getDefault().unsubscribe(loadedSubscription);
        RxBus.getDefault().unsubscribe(analysisStatusSubscription);
        RxBus.getDefault().unsubscribe(answerSubscription);
        RxBus.getDefault().unsubscribe(reportSubscription);
        RxBus.getDefault().unsubscribe(slideSubscription);
        RxBus.getDefault().unsubscribe(loginSubscription);
        RxBus.getDefault().unsubscribe(previewSubscription);
        RxBus.getDefault().unsubscribe(analysisAllSubscription);
        RxBus.getDefault().unsubscribe(onlyWrongSubscription);
        dismissNightModeTip();
        if (previewPopup != null) {
            previewPopup.dismiss();
        }

    }

    /**
     * The helper fields are assigned as the presenters are registered, so they stay null until
     * this runs.
     */
    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(favoriteHelper = new FavoritePresenter(this));
        presenters.add(deleteHelper = new AnswerPresenter(this));
        presenters.add(operatorPermission = new AccountPresenter(this));
        presenters.add(shareHelper = new SharePresenter(this));
    }

    /**
     * Quiz types 5 and 6 and modes 1 and 2 use default key handling. Otherwise back first closes
     * an open preview, and then asks to confirm exit; any other key returns false so it is handled
     * elsewhere.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (quizType == 5
                || quizType == 6
                || analysisMode == 1
                || analysisMode == 2) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (previewPopup != null && previewPopup.isShowing()){
                        previewPopup.dismiss();
                    } else {
                        confirmExit();
                    }
                    break;
                default:
                    ret = false;
                    break;
            }
        }
        return ret;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 提醒用户退出刷题：继续作答，或下次继续
     */
    void confirmExit() {
        // The first button only closes the dialog. The second posts a QuizSyncEvent for quiz types
        // 5 and 6, or an immediate answer sync for other types, and then finishes.
        showDialog(false, "", getString(R.string.dialog_content_exit),
                Gravity.CENTER, getString(R.string.dialog_btn_keep_on),
                getString(R.string.dialog_btn_continue_next_time),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        if (quizType == 5
                                || quizType == 6) {
                            RxBus.getDefault().post(new QuizSyncEvent(quiz));
                        } else {
                            RxBus.getDefault().post(new AnswerSyncNowEvent(quiz, true));
                        }
                        finish();
                    }
                }, null);
    }

    /**
     * Updates isCollect on every entry with this question id and refreshes the button only when
     * one of them is on screen; a null qid matches nothing.
     */
    @Override
    public void showAnswerState(Long qid, boolean collected) {
        if (userAnswers != null) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (qid != null && qid.equals(userAnswers.get(i).getQuestionId())) {
                    userAnswers.get(i).setIsCollect(collected ? 1 : 0);
                    if (i == currentIndex) {
                        layoutFavorite.setSelected(collected);
                    }
                }
            }
        }
    }

    /**
     * Maps action names to analytics events. enter, answer, sheet and analysis also log a per-type
     * event for types 1 to 6, while types 7 and above get only the generic event where one exists.
     */
    private void logEvent(String event) {
        if ("enter".equals(event)) {
            switch (quizType) {
                case 1:
                    Analytics.onEvent(getBaseContext(), "chapter_quiz", "章节_进入某一章节");
                    break;
                case 2:
                    Analytics.onEvent(getBaseContext(), "smart_quiz", "模拟_进入某一套试卷");
                    break;
                case 3:
                    Analytics.onEvent(getBaseContext(), "true_quiz", "真题_进入某一套试卷");
                    break;
                case 4:
                    Analytics.onEvent(getBaseContext(), "simu_quiz", "模拟_进入某一套试卷");
                    break;
                case 5:
                    Analytics.onEvent(getBaseContext(), "error_quiz", "错题_进入某一章节");
                    break;
                case 6:
                    Analytics.onEvent(getBaseContext(), "collection_quiz", "收藏_进入某一章节");
                    break;
            }
        } else if ("answer".equals(event)) {
            Analytics.onEvent(getBaseContext(), "quiz_select", "做题_单选题做答次数");
            switch (quizType) {
                case 1:
                    Analytics.onEvent(getBaseContext(), "chapter_select", "章节_单选题做答次数");
                    break;
                case 2:
                    Analytics.onEvent(getBaseContext(), "smart_select", "智能_单选题做答次数");
                    break;
                case 3:
                    Analytics.onEvent(getBaseContext(), "true_select", "真题_单选题做答次数");
                    break;
                case 4:
                    Analytics.onEvent(getBaseContext(), "simu_select", "模拟_单选题做答次数");
                    break;
                case 5:
                    Analytics.onEvent(getBaseContext(), "error_select", "错题_单选题做答次数");
                    break;
                case 6:
                    Analytics.onEvent(getBaseContext(), "collection_select", "收藏_单选题做答次数");
                    break;
            }

        } else if ("sheet".equals(event)) {
            Analytics.onEvent(getBaseContext(), "quiz_sheet", "做题_点击答题卡");
            switch (quizType) {
                case 1:
                    Analytics.onEvent(getBaseContext(), "chapter_sheet", "章节_答题卡");
                    break;
                case 2:
                    Analytics.onEvent(getBaseContext(), "smart_sheet", "智能_答题卡");
                    break;
                case 3:
                    Analytics.onEvent(getBaseContext(), "true_sheet", "真题_答题卡");
                    break;
                case 4:
                    Analytics.onEvent(getBaseContext(), "simu_sheet", "模拟_答题卡");
                    break;
                case 5:
                    Analytics.onEvent(getBaseContext(), "error_sheet", "错题_答题卡");
                    break;
                case 6:
                    Analytics.onEvent(getBaseContext(), "collection_sheet", "收藏_答题卡");
                    break;
            }
        } else if ("analysis".equals(event)) {
            switch (quizType) {
                case 1:
                    Analytics.onEvent(getBaseContext(), "chapter_answer", "章节_点击查看解析");
                    break;
                case 2:
                    Analytics.onEvent(getBaseContext(), "smart_answer", "智能_点击查看解析");
                    break;
                case 3:
                    Analytics.onEvent(getBaseContext(), "true_answer", "真题_点击查看解析");
                    break;
                case 4:
                    Analytics.onEvent(getBaseContext(), "simu_answer", "模拟_点击查看解析");
                    break;
                case 5:
                    Analytics.onEvent(getBaseContext(), "error_answer", "错题_点击查看解析");
                    break;
                case 6:
                    Analytics.onEvent(getBaseContext(), "collection_answer", "收藏_点击查看解析");
                    break;
            }
        } else if ("delete".equals(event)) {
            Analytics.onEvent(getBaseContext(), "error_delete", "错题_删除错题");
        } else if ("collect".equals(event)) {
            Analytics.onEvent(getBaseContext(), "quiz_collect", "做题_点击收藏次数");
        } else if ("share".equals(event)) {
            Analytics.onEvent(getBaseContext(), "quiz_share", "做题_点击分享次数");
        } else if ("preOrNext".equals(event)) {
            Analytics.onEvent(getBaseContext(), "quiz_switch", "做题_点击上/下一题按钮");
        } else if ("onlyWrong".equals(event)) {
            Analytics.onEvent(getBaseContext(), "report_erroronly", "报告_解析_点击只看错题");
        }
    }

    /**
     * Created on the first preview and reused for every later one.
     */
    private View previewView;
    private PopupWindow previewPopup;

    /**
     * An empty url is ignored. The first call inflates the zoom view (scale 1x to 10x), makes a
     * tap on it dismiss the popup and builds a full-screen popup; the popup is shown at once,
     * before Glide delivers the image.
     */
    private void showPreviewPopup(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (previewView == null || previewPopup == null) {
                previewView = LayoutInflater.from(getBaseContext())
                        .inflate(R.layout.popup_pic_zoom, null);
                SubsamplingScaleImageView viewById = (SubsamplingScaleImageView)
                        previewView.findViewById(R.id.ssivPreview);
                viewById.setMaxScale(10.0F);
                viewById.setMinScale(1.0F);
                RxView.clicks(viewById)
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (previewPopup != null) {
                                    previewPopup.dismiss();
                                }
                            }
                        });
                previewPopup = new PopupWindow(previewView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                // Overrides the focusable flag passed to the constructor just above.
                previewPopup.setFocusable(false);
                previewPopup.setOutsideTouchable(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    previewPopup.setElevation(10.0F);
                }
                previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                previewPopup.setContentView(previewView);
                // PopupWindow keeps a single dismiss listener, so this one replaces the empty one
                // set above; it swaps in a transparent image so an old picture is not shown on the
                // next open.
                previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)
                                previewView.findViewById(R.id.ssivPreview);
                        imageView.setImage(ImageSource.resource(R.drawable.transparent));
                    }
                });
            }
            // Loads into a plain target and converts the drawable to a bitmap, as the zoom view
            // needs an ImageSource.
            Glide.with(getBaseContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_banner_default))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)
                                    previewView.findViewById(R.id.ssivPreview);
                            imageView.setImage(ImageSource.bitmap(DrawableUtil.drawableToBitmap(resource)));
                        }
                    });
            previewPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        }
    }

    /**
     * Reads the question JSON from analysisFragment, fails with a toast when it is empty or has no
     * type, and shares a payload with the current question id as a string, e.g.
     * {"questionId":"42"}; SingleChoice questions use the ShareChoice channel, and all others use
     * ShareQuestion.
     */
    private void shareQuestion() {
        String questionJson = analysisFragment.getQuestion();
        if (TextUtils.isEmpty(questionJson)) {
            showToast(getString(R.string.share_failed));
        } else {
            Gson gson = new Gson();
            Question question = gson.fromJson(questionJson,
                    new TypeToken<Question>() {
                    }.getType());
            if (question.getType() == null) {
                showToast(getString(R.string.share_failed));
            } else {
                // 如果是单选题则ShareChoice
                // 其他题型ShareQuestion
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("questionId",
                        String.valueOf(userAnswers.get(currentIndex).getQuestionId()));
                String data = jsonObject.toString();
                if (question.getType().equals("SingleChoice")) {
                    shareHelper.share("ShareChoice", data);
                } else {
                    shareHelper.share("ShareQuestion", data);
                }
                Analytics.onEvent(this,
                        "share_question",
                        "分享_题目分享次数");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from showAnswerSheet(true); a RESULT_OK from the answer sheet
        // closes this screen as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
           finish();
        }
    }


}
