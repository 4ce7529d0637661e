/*
 * Shows the result of a finished quiz: the accuracy counted up on screen, the beat rate with its
 * figure highlighted, and a motto. From there the user can share a poster, open the analysis or
 * practise again. The report arrives either as an intent extra or later through showReport, the
 * ReportView callback, after ReportPresenter2 fetches it by id. startQuiz asks QuizPresenter to
 * prepare a quiz, and openQuiz, the QuizView callback, launches QuizActivity in a mode chosen from
 * lastClickedViewId. quizType drives the titles, analytics, share parameters and which quiz model
 * is rebuilt, and for type 7 previewPending makes the share preview open by itself once the
 * accuracy count ends.
 */
package com.melsanor.qbank;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.style.StatusBarUtil;
import com.welbefen.lib.ui.ScaleFrameLayout;
import com.welbefen.lib.ui.ftv.FixedTextView;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.contract.ReportContract;
import com.melsanor.qbank.presenter.QuizPresenter;
import com.melsanor.qbank.presenter.ReportPresenter2;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.ui.RingProgressBar2;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReportActivity extends BaseActivity implements QuizContract.QuizView, ReportContract.ReportView {

    /**
     * Milliseconds between count steps in animateScore when no correct-answer count is given.
     * showReport passes null for the count, so the accuracy counter always ticks every 20 ms.
     */
    private static final long DEFAULT_STEP = 20;

    @BindView(R.id.containerAll)
    LinearLayout containerAll;
    @BindView(R.id.btnBar)
    LinearLayout btnBar;
    @BindView(R.id.tvAccuracy)
    TextView tvAccuracy;
    @BindView(R.id.tvBeatRate)
    TextView tvBeatRate;
    @BindView(R.id.tvMotto)
    FixedTextView tvMotto;
    @BindView(R.id.tvShareLabel)
    TextView tvShareLabel;
    @BindView(R.id.btnShare)
    ScaleFrameLayout btnShare;
    @BindView(R.id.btnPracticeAgain)
    TextView btnPracticeAgain;
    @BindView(R.id.btnShowAnalysis)
    TextView btnShowAnalysis;


    private ReportPresenter2 reportPresenter;
    private QuizPresenter quizPresenter;
    private SharePresenter sharePresenter;
    private ToolbarMenuHelper titleBar;

    /**
     * Share template key sent to SharePresenter. It falls back to a built-in key when the intent
     * or saved state has none, and showReport copies it into the report.
     */
    private String shareKey;
    /**
     * -1 means no quiz id was passed; loadReportData then closes the screen if there is no report
     * extra either.
     */
    private long quizId;
    /**
     * Selects per-type behaviour: startQuiz rebuilds a Chapter for 1, a Paper for 2 to 4 and a
     * TrainingItem for 7. Types outside these get only the generic title and the general analytics
     * event.
     */
    private int quizType;
    private Report report;
    /**
     * True only for type 7 reports, until the user taps any button, a share runs or a running
     * count is cancelled. While it is true, the end of the accuracy count opens the share preview
     * without animation.
     */
    private boolean previewPending;
    /**
     * Records which action started the quiz so openQuiz can choose the analysis mode; it stays 0
     * until analysis or practice again is chosen.
     */
    private int lastClickedViewId;
    /**
     * Passed to setFinish in openQuiz. It is true for practice again, so the report closes behind
     * the new quiz, and false for analysis, so the report stays.
     */
    private boolean launchingQuiz;

    /**
     * Holds the running accuracy count so that back, destroy or a newer count can stop it.
     */
    private Disposable countdownDisposable;
    private Disposable loginEventDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report2);
        // Views must be bound before initViews attaches click streams, and before loadReportData
        // may call showReport, which writes to these views and to the titleBar built in initViews.
        ButterKnife.bind(this);
        initViews();
        loadReportData();
        // LOGIN reloads only when no report has been shown yet, so a report already on screen is
        // not fetched twice. A change of identity or a logout closes the screen.
        loginEventDisposable = RxBus.getInstance().capture(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                switch (loginEvent.eventType) {
                    case LOGIN: //登录
                        if (report == null) {
                            loadReportData();
                        }
                        break;
                    case USER_CHANGE: //发生身份变化
                    case LOGOUT: //退出登录
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() in loadReportData keeps returning the intent
        // that created the activity.
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Stops the count first so its last tick cannot open the share preview while the screen is
        // leaving.
        cancelCountdown();
        super.onBackPressed();
    }

    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            // Clearing previewPending here means a stopped count never triggers the automatic
            // preview. When no count is running, the flag is left as it is.
            previewPending = false;
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        // Releases the login-event subscription taken in onCreate, so the bus no longer calls into
        // this destroyed activity.
        RxBus.getInstance().destroy(loginEventDisposable);
    }

    private void initViews() {

        StatusBarUtil.setStatusBarColor(this, android.R.color.transparent);
        titleBar = new ToolbarMenuHelper(this, getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.title_report));
        titleBar.setDividerVisible(false);
        titleBar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Makes the toolbar see-through over the transparent status bar. setBackground needs API
        // 16, so older devices use setBackgroundDrawable.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            titleBar.findView(R.id.toolbar).setBackground(drawable);
        } else {
            titleBar.findView(R.id.toolbar).setBackgroundDrawable(drawable);
        }

        // throttleFirst keeps only the first tap in each one-second window, so a double tap opens
        // one preview.
        RxView.clicks(btnShare).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                previewPending = false;
                shareReport(true);
            }
        });

        RxView.clicks(btnShowAnalysis).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                previewPending = false;
                switch (quizType) {
                    case 7: //【21天学习计划-成绩单-查看解析】
                        Analytics.logEvent(ReportActivity.this, "studyplan21_result_answer", "21天学习计划-成绩单-查看解析");
                        break;
                }
                // Set before startQuiz because openQuiz reads it later to pick analysis mode 1.
                lastClickedViewId = R.id.btnShowAnalysis;
                startQuiz(true);
            }
        });

        RxView.clicks(btnPracticeAgain).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                previewPending = false;
                switch (quizType) {
                    case 7: //【21天学习计划-成绩单-再练一次】
                        Analytics.logEvent(ReportActivity.this, "studyplan21_result_again", "21天学习计划-成绩单-再练一次");
                        break;
                }
                String msg = getString(R.string.hint_practice_again);
                String yes = getString(R.string.practice_again);
                String cancel = getString(R.string.cancel);
                // Practice again asks for confirmation first; only the positive button records the
                // click and starts a fresh attempt.
                showDialog(false, "", msg, Gravity.CENTER, yes, cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAlertDialog();
                        // The marker id that openQuiz matches is R.id.tvPracticeAgain, not this
                        // button's own id, so the two places must agree.
                        lastClickedViewId = R.id.tvPracticeAgain;
                        startQuiz(false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAlertDialog();
                    }
                }, null);
            }
        });
    }

    /**
     * Builds the share parameters as JSON and hands them to SharePresenter with the current
     * shareKey; for example, quizId 42 gives {"quizId":42}. enableAnimation is false only when the
     * call comes automatically at the end of the count.
     */
    private void shareReport(boolean enableAnimation) {
        previewPending = false;
        Analytics.logEvent(getBaseContext(), "report_share", "报告_点击分享");
        Map<String, Object> params = new HashMap<>();
        switch (quizType) {
            case 7: //【21天学习计划-成绩单-预览海报】
                Analytics.logEvent(ReportActivity.this, "studyplan21_result_Preview", "21天学习计划-成绩单-预览海报");
                // Type 7 shares by the plan detail id taken from the report, so report must
                // already be set.
                params.put("id", report.getUserPlanDetailId());
                break;

            default:
                params.put("quizId", quizId);
                break;
        }
        String data = new Gson().toJson(params);
        sharePresenter.share(shareKey, data, enableAnimation);
    }

    /**
     * Counts a TextView up from 0 and sets the share label from the accuracy. label is the
     * accuracy text, possibly ending in '%'. score, when given, is the number to count to instead
     * and sets the pacing, and suffix is appended to every shown value.
     */
    private void animateScore(final String label, final Integer score, final TextView tvScore, final String suffix, RingProgressBar2 progressBar, ImageView imgProgressIcon, final TextView tvShareLabel) {

        /** 正确率 */
        final int percentIndex = label.indexOf("%");
        // Strips the percent sign so "85%" parses as 85. Text without a sign is parsed whole, and
        // text that fails to parse counts as 0.
        String scoreStr = percentIndex > 0 ? label.substring(0, percentIndex) : label;
        float percentScore = 0;
        try {
            percentScore = Float.parseFloat(scoreStr);
        } catch (NumberFormatException e) {
            /* ignore */
        }

        // Below 60 the label is need_comfort; from 60 up, both remaining branches set
        // show_to_others.
        if (percentScore < 60) {
            tvShareLabel.setText(R.string.need_comfort);
        } else if (percentScore >= 60 && percentScore < 80) {
            tvShareLabel.setText(R.string.show_to_others);
        } else if (percentScore >= 80) {
            tvShareLabel.setText(R.string.show_to_others);
        }

        long step = DEFAULT_STEP;
        // About 20 ms per accuracy point, so a higher score takes longer to count: 80% gives 1600
        // ms.
        long time = (long) (20f * percentScore);

        /** 正确数 */
        if (score != null) {
            tvScore.setText(score + suffix);
            if (score != 0) {
                // Spreads that time over the count: 80% with 16 correct gives 1600 / 16 = 100 ms
                // per step. A score of 0 keeps the 20 ms default so there is no division by zero.
                step = time / score;
            }
        } else if (percentScore <= 0) {
            tvScore.setText(0 + suffix);
            if (previewPending) {
                shareReport(false);
            }
            return;
        }

        // Without a count, the target is the accuracy cut to an int, so "85.5%" counts to 85 and
        // then shows the full label.
        final int scoreTarget = score == null ? (int) percentScore : score;
        final long scoreStep = step;

        // The count starts only when the main queue next goes idle, after pending layout work.
        // Returning false removes the handler, so it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Stops any earlier count so that two counts never write to the same view.
                cancelCountdown();
                // interval emits 0, 1, 2 and so on every scoreStep ms on RxJava's computation
                // scheduler. take(target + 1) keeps 0 through the target inclusive, and results
                // move to the main thread before touching the view; a target of 85 at 20 ms takes
                // about 1.7 s.
                Observable<Long> durationOfTime = Observable.interval(scoreStep, TimeUnit.MILLISECONDS)
                        .take(scoreTarget + 1).observeOn(AndroidSchedulers.mainThread());

                Consumer<Long> consumer = new Consumer<Long>() {
                    @Override
                    public void accept(Long showTime) throws Exception {
                        String scoreToShow;
                        // The last tick shows the exact original text rather than the integer, and
                        // it is where a pending type 7 preview fires.
                        if (showTime == scoreTarget) {
                            if (score != null) {
                                scoreToShow = String.valueOf(score) + suffix;
                            } else {
                                // A label that already holds '%' is shown as given; otherwise the
                                // suffix is appended.
                                scoreToShow = percentIndex > 0 ? label : label + suffix;
                            }
                            if (previewPending) {
                                shareReport(false);
                            }
                        } else {
                            scoreToShow = showTime + suffix;
                        }
                        tvScore.setText(scoreToShow);
                    }
                };
                countdownDisposable = durationOfTime.subscribe(consumer);
                return false;
            }
        });
    }

    /**
     * loadAnalysis false starts a new attempt built from the report; true reopens the answered
     * quiz by quizId so its analysis can be shown. Types without a case do nothing, so no quiz
     * opens.
     */
    private void startQuiz(boolean loadAnalysis) {
        String quizKey = quizPresenter.getCurrentQuizKey();
        if (!loadAnalysis) {
            // Set before calling the presenter because openQuiz reads it to decide whether this
            // screen finishes.
            launchingQuiz = true;
            switch (quizType) {
                case 1:
                    Chapter chapter = Chapter.createFromReport(report);
                    quizPresenter.startChapter(quizKey, chapter, null, quizType);
                    break;
                case 2:
                case 3:
                case 4:
                    Paper paper = Paper.createFromReport(report);
                    quizPresenter.startPaper(quizKey, paper, null, quizType);
                    break;
                case 7:
                    TrainingItem trainingItem = TrainingItem.createFromReport(report);
                    quizPresenter.startTraining(quizKey, trainingItem, null, quizType);
                    break;
            }
        } else {
            launchingQuiz = false;
            switch (quizType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    quizPresenter.loadQuestions(quizKey, quizId, quizType);
                    break;
                case 7:
                    TrainingItem trainingItem = TrainingItem.createFromReport(report);
                    // For type 7, analysis uses the same startTraining call as practice again and
                    // differs only by passing quizId instead of null.
                    quizPresenter.startTraining(quizKey, trainingItem, quizId, quizType);
                    break;
            }
        }
    }

    /**
     * Reads the quiz id, type and share key from the intent. A serialized report in the intent is
     * shown at once, and its own type and id win over the extras; otherwise the report is fetched
     * by id and arrives through showReport. It also runs again on login when no report is shown
     * yet.
     */
    private void loadReportData() {
        quizId = getIntent().getLongExtra("KEY_QUIZ_ID", -1);
        quizType = getIntent().getIntExtra("KEY_QUIZ_TYPE", 1);
        shareKey = getIntent().getStringExtra("KEY_SHARE_KEY");
        if (TextUtils.isEmpty(shareKey)) {
            shareKey = "PracticeReport_2_4_2";
        }
        Report report = (Report) getIntent().getSerializableExtra("KEY_REPORT");
        if (report == null) {
            // There is neither a report nor an id, so nothing can be loaded and the screen closes
            // after a toast.
            if (quizId == -1) {
                showToast("quidId参数错误");
                finish();
                return;
            }
            reportPresenter.loadReport(quizId);
        } else {
            quizType = report.getQuizType();
            quizId = report.getQuizId();
            showReport(report);
            // The rating prompt is offered only for type 2 reports passed in the intent, not for
            // fetched ones.
            if (quizType == 2) {
                showAppraiseDialog();
            }
        }
        // Logged with the type known at this point; for a fetched report that is the intent's
        // type, which defaults to 1.
        logReportView(quizType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("KEY_QUIZ_ID", quizId);
        outState.putInt("KEY_QUIZ_TYPE", quizType);
        outState.putString("KEY_SHARE_KEY", shareKey);
        outState.putSerializable("KEY_REPORT", report);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so these values replace the ones loadReportData read from the
        // intent. A missing id falls back to -1 and a missing type to 1.
        quizId = savedInstanceState.getLong("KEY_QUIZ_ID", -1);
        quizType = savedInstanceState.getInt("KEY_QUIZ_TYPE", 1);
        shareKey = savedInstanceState.getString("KEY_SHARE_KEY");
        if (TextUtils.isEmpty(shareKey)) {
            shareKey = "PracticeReport_2_4_2";
        }
    }

    /**
     * Shows the rating prompt at most once per app version name. If either stored key already
     * holds the current version it returns; otherwise it stores the version under both keys before
     * showing, so a later report in the same version skips it.
     */
    public void showAppraiseDialog() {
        PreferenceHelper prefsHelper = new PreferenceHelper(this);
        String version = DeviceInfo.getVersionName(this);
        if (version.equals(prefsHelper.get("PREF_APPRAISE_VER_HAD_SHOWN")) || version.equals(prefsHelper.get("PREF_APPRAISE_VER_FIRST_SMARTQUIZ"))) {
            return;
        }
        prefsHelper.put("PREF_APPRAISE_VER_FIRST_SMARTQUIZ", version);
        prefsHelper.put("PREF_APPRAISE_VER_HAD_SHOWN", version);
        AppraiseHelper.show(this);
    }

    private void logReportView(int quizType) {
        // Every report view counts once in the general event. Types 1 to 4 and 7 add their own
        // event; other types log only the general one.
        Analytics.logEvent(getBaseContext(), "report_report", "报告_报告展示次数");

        switch (quizType) {
            case 1:
                Analytics.logEvent(getBaseContext(), "chapter_report", "章节_报告");
                break;
            case 2:
                Analytics.logEvent(getBaseContext(), "smart_report", "智能_报告");
                break;
            case 3:
                Analytics.logEvent(getBaseContext(), "true_report", "真题_报告");
                break;
            case 4:
                Analytics.logEvent(getBaseContext(), "simu_report", "模拟_报告");
                break;
            case 7: //【21天学习计划-成绩单】
                Analytics.logEvent(this, "studyplan21_result", "21天学习计划-成绩单");
                break;
        }
    }

    @Override
    public void showReport(Report report) {
        // A null result replaces the content with the error view instead of drawing a report.
        if (report == null) {
            /* 显示错误页 */
            showError(null);
            return;
        }

        report.setShareKey(shareKey);
        this.report = report;
        // The type is taken from the report, overriding the intent value, because titles, sharing
        // and startQuiz all follow it.
        this.quizType = report.getQuizType();
        // Arms the automatic share preview for type 7; animateScore fires it when the count ends.
        this.previewPending = quizType == 7;

        // Types without a case keep the generic title set in initViews.
        switch (report.getQuizType()) {
            case 1:
                titleBar.setTitle(getString(R.string.title_report_chapter));
                break;
            case 2:
                titleBar.setTitle(getString(R.string.title_report_smart));
                break;
            case 3:
                titleBar.setTitle(getString(R.string.title_report_real_paper));
                break;
            case 4:
                titleBar.setTitle(getString(R.string.title_report_mock_paper));
                break;
            case 7:
                titleBar.setTitle(getString(R.string.title_report_traning));
                break;
        }

        /* 显示正确率 */
        animateScore(report.getCorrectRate(), null, tvAccuracy, "", null, null, tvShareLabel);

        /* 显示击败率 */
        String beatRateStr = "";
        float beatRateFloat = 0;
        // Beat rate text such as "73.5%" becomes "73.5" for parsing and "73.5%" again for display.
        // Null or empty text shows as "0%", and unparsable text keeps its own text plus '%' but
        // counts as 0.
        if (!TextUtils.isEmpty(report.getBeatRate())) {
            int index = report.getBeatRate().indexOf("%");
            if (index >= 0) {
                beatRateStr = report.getBeatRate().substring(0, index);
            } else {
                beatRateStr = report.getBeatRate();
            }
        }
        if (!TextUtils.isEmpty(beatRateStr)) {
            try {
                beatRateFloat = Float.parseFloat(beatRateStr);
            } catch (NumberFormatException e) {
                /* ignore */
            }
            beatRateStr = beatRateStr + "%";
        } else {
            beatRateStr = "0%";
        }
        String tipText;
        // Picks the sentence by band: below 60, 60 up to 80, and 80 and above; 73.5 uses the 60 to
        // 80 string.
        if (beatRateFloat < 60) {
            tipText = getString(R.string.beat_rate_label_below_60, beatRateStr);

        } else if (beatRateFloat >= 60 && beatRateFloat < 80) {
            tipText = getString(R.string.beat_rate_label_60_80, beatRateStr);

        } else if (beatRateFloat >= 80) {
            tipText = getString(R.string.beat_rate_label_over_80, beatRateStr);

        } else {
            tipText = "";
        }

        // Finds where the formatted string placed the figure, then colours and enlarges only that
        // first match.
        int startIndex = tipText.indexOf(beatRateStr);
        int endIndex = startIndex + beatRateStr.length();
        SpannableString ss = new SpannableString(tipText);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8C41")), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 1.5 times the 16 size dimension: if that resolves to 32 px, the figure is drawn at 48
        // px.
        int fontSize = (int) (getResources().getDimensionPixelSize(R.dimen.text_size_16) * 1.5f);
        ss.setSpan(new AbsoluteSizeSpan(fontSize), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvBeatRate.setText(ss);

        /* 格言 */
        String tipStr = getString(R.string.motto_default);
        // Chinese text is preferred, and English is used when the Chinese is empty. The default
        // motto is used when both are empty or there is no motto.
        if (report.getMotto() != null) {
            if (TextUtils.isEmpty(report.getMotto().getChinese())) {
                tipStr = report.getMotto().getEnglish();
            } else {
                tipStr = report.getMotto().getChinese();
            }
        }
        if (TextUtils.isEmpty(tipStr)) {
            tipStr = getString(R.string.motto_default);
        }
        tvMotto.setText(tipStr);
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> list) {
        // Each presenter is added to the list handed in by the base class. The share presenter
        // gets the activity itself; the others get the application context.
        reportPresenter = new ReportPresenter2<>(getApplicationContext());
        list.add(reportPresenter);
        quizPresenter = new QuizPresenter(getApplicationContext());
        list.add(quizPresenter);
        sharePresenter = new SharePresenter(this);
        list.add(sharePresenter);
    }

    @Override
    public void openQuiz(Long quizId, int quizType) {
        // -1 is sent when no action was recorded. Analysis is mode 1 for every listed type;
        // practice again is mode 0 for types 1, 5, 6 and 7 and mode 3 for types 2 to 4. Types
        // outside these keep -1.
        int analysisMode = -1;
        switch (quizType) {
            case 1:
            case 5:
            case 6:
            case 7:
                if (lastClickedViewId == R.id.btnShowAnalysis) {
                    analysisMode = 1;
                } else if (lastClickedViewId == R.id.tvPracticeAgain) {
                    analysisMode = 0;
                }
                break;

            case 2:
            case 3:
            case 4:
                if (lastClickedViewId == R.id.btnShowAnalysis) {
                    analysisMode = 1;
                } else if (lastClickedViewId == R.id.tvPracticeAgain) {
                    analysisMode = 3;
                }
                break;

        }
        // launchingQuiz decides whether this report finishes as QuizActivity opens.
        ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this)
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putInt("KEY_QUIZ_ANALYSIS", analysisMode)
                .setFinish(launchingQuiz);
        // Opening the analysis fades the quiz in while the report stays in place underneath.
        if (analysisMode == 1) {
            builder.setAnimations(R.anim.alpha_in, R.anim.stay);
        }
        builder.build().start();
    }

    @Override
    public void openQuiz(Long quizId, int quizType, String shareKey) {
        int analysisMode = -1;
        switch (quizType) {
            case 1:
            case 5:
            case 6:
            case 7:
                if (lastClickedViewId == R.id.btnShowAnalysis) {
                    analysisMode = 1;
                } else if (lastClickedViewId == R.id.tvPracticeAgain) {
                    analysisMode = 0;
                }
                break;

            case 2:
            case 3:
            case 4:
                if (lastClickedViewId == R.id.btnShowAnalysis) {
                    analysisMode = 1;
                } else if (lastClickedViewId == R.id.tvPracticeAgain) {
                    analysisMode = 3;
                }
                break;
        }
        ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this)
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putString("KEY_SHARE_KEY", shareKey)
                .putInt("KEY_QUIZ_ANALYSIS", analysisMode)
                .setFinish(launchingQuiz);
        if (analysisMode == 1) {
            builder.setAnimations(R.anim.alpha_in, R.anim.stay);
        }
        builder.build().start();
    }

    @Override
    public void requestLogin() {
        // Opens login for a result with request code 10000, adding the NEW_TASK and CLEAR_TOP
        // flags.
        new ActivityLauncher.Builder(this)
                .setTargetClass(LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .buildForResult(10000)
                .start();
    }

    /**
     * Builds the error view once and reuses it; later calls only refresh its texts and retry
     * handler.
     */
    public void showError(ApiException e) {
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.layout_error, null);
            // An empty click handler makes the view clickable, so taps on it do not reach the
            // views below.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Do nothing */
                }
            });
            errorView.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        final TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imgErr = (ImageView) errorView.findViewById(R.id.imgError);
        if (tvError != null) {
            tvError.setText(getString(R.string.error_tip_newwork));
            tvError.setTextColor(Color.WHITE);
        }
        if (imgErr != null) {
            imgErr.setImageResource(R.drawable.ic_error_network);
            imgErr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Do nothing */
                }
            });
        }
        tvRefresh.setText(R.string.error_btn_text_reload);
        tvRefresh.setTextColor(getResources().getColorStateList(R.color.selector_btn_target_main_progress_start_textcolor));
        tvRefresh.setBackgroundResource(R.drawable.selector_layout_error_btn_refresh_white);
        tvRefresh.setVisibility(View.VISIBLE);
        // Retry fetches the report again using the current quizId.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* 刷新 */
                reportPresenter.loadReport(quizId);
            }
        });

        // Swaps views only when the error view is not already on screen, so repeated errors do not
        // replace it twice. The content and button bar are hidden, not removed.
        if (!errorView.isShown()) {
            containerAll.setVisibility(View.INVISIBLE);
            btnBar.setVisibility(View.INVISIBLE);
            replaceView(containerAll, errorView);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Makes the content and button bar visible again after showError hid them.
        containerAll.setVisibility(View.VISIBLE);
        btnBar.setVisibility(View.VISIBLE);
    }
}
