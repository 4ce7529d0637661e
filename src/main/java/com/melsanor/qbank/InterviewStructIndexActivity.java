/*
 * Shows the structured-interview start screen for the exam in the intent's Target. A start tap
 * asks QuestionPresenter to load that exam's structured questions. The presenter answers through
 * showQuestions, which opens InterviewQuestionActivity with the question list, a start index and
 * the speech-to-text checkbox state. A PracticeAgainEvent on the bus only raises a flag; the next
 * onResume then reloads the questions once the main thread is idle, which reopens the question
 * screen without a tap. The target survives state restore.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.PracticeAgainEvent;
import com.melsanor.qbank.contract.StructQuestionContract;
import com.melsanor.qbank.presenter.QuestionPresenter;
import com.melsanor.qbank.utils.DebugLogger;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 面试结构化
 */
public class InterviewStructIndexActivity extends BaseActivity implements StructQuestionContract.View2 {

    @BindView(R.id.btnStart)
    Button btnStart;

    @BindView(R.id.cbSpeechToText)
    CheckBox cbSpeechToText;

    /**
     * This is the exam whose questions are loaded. It is null when the intent had no KEY_TARGET,
     * and then start taps and reloads do nothing.
     */
    private Target target;

    private QuestionPresenter presenter;

    private Disposable eventSubscription;

    /**
     * The bus event sets this flag and showQuestions clears it, so every resume reloads until
     * questions arrive.
     */
    private boolean practiceAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interview_struct_index);

        ButterKnife.bind(this);

        parseIntent();
        initViews();

        // Only the first event in any 300 ms window is kept; later ones would only repeat the same
        // assignment.
        eventSubscription = RxBus.getDefault().toObservable(PracticeAgainEvent.class)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<PracticeAgainEvent>() {
                    @Override
                    public void accept(PracticeAgainEvent practiceAgainEvent) throws Exception {
                        practiceAgain = true;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (practiceAgain) {
            // The load runs once the main looper's queue has no pending messages, after the resume
            // work already queued.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (target != null) {
                        presenter.loadStructQuestions(target.getExamId());
                    }
                    // Returning false removes the handler after this single run.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the bus subscription so events stop reaching a destroyed activity.
        RxBus.getDefault().unsubscribe(eventSubscription);
    }

    private void initViews() {
        ToolbarMenuHelper toolbarMenuHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbarMenuHelper.setTitle(getString(R.string.title_interview_question_struct));
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the first tap in each 300 ms window is passed on, so taps at 0 ms and 200 ms load
        // the questions once.
        RxView.clicks(btnStart)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o1) throws Exception {
                        if (target == null) {
                            return;
                        }
                        presenter.loadStructQuestions(target.getExamId());

                        trackEvent("start");
                    }
                });
    }

    private void parseIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("KEY_TARGET")) {
                target = (Target) getIntent().getExtras().getSerializable("KEY_TARGET");

                DebugLogger.log("InterviewStructIndexActivity intent", target);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the target lets onRestoreInstanceState put it back when the activity is
        // recreated.
        outState.putSerializable("KEY_TARGET", target);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Target target = (Target) savedInstanceState.getSerializable("KEY_TARGET");
        // A null saved value leaves the target from parseIntent in place.
        if (target != null) {
            this.target = target;
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // presenter is assigned only here, and the loadStructQuestions calls depend on this having
        // run.
        presenters.add(presenter = new QuestionPresenter(this));
    }

    @Override
    public void showQuestions(List<StructQuestion> questions, int currentIndex) {
        // Clearing the flag stops later resumes from reloading.
        practiceAgain = false;

        // The list and the index travel together in one serializable HashMap under KEY_QUESTIONS.
        // The checkbox is read at launch time.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("KEY_QUESTIONS_LIST", questions);
        map.put("KEY_QUESTIONS_INDEX", currentIndex);
        new ActivityLauncher.Builder(this).setTargetClass(InterviewQuestionActivity.class)
                .putSerializable("KEY_QUESTIONS", (Serializable) map)
                .putBoolean("KEY_SPEECH_TO_TEXT", cbSpeechToText.isChecked())
                .build()
                .start();
    }

    private void trackEvent(String event) {
        // Only the start event is reported, and any other name is ignored.
        if ("start".equals(event)) {
            com.welbefen.lib.analytics.Analytics.onEvent(getBaseContext(), "qa_draft", "结构化_点击抽题");
        }
    }
}
