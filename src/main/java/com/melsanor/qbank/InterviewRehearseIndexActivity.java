/*
 * Drives the rehearsal start screen, which shows the current interview subject and lets the user
 * change it or start rehearsing it. The chosen Subject is kept as the tag of tvSubject, set by
 * showSubject either directly or through Subject events from the bus. The start button and the
 * resume reload both read it back from that tag. Logins reload subjects for the target, logouts
 * close the screen, and a practice-again event makes the next resume reload questions, which come
 * back through showRehearse and open the question screen.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.PracticeAgainEvent;
import com.melsanor.qbank.contract.InterviewContract;
import com.melsanor.qbank.contract.RehearseContract2;
import com.melsanor.qbank.presenter.InterviewPresenterImpl;
import com.melsanor.qbank.presenter.RehearseQuestionPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class InterviewRehearseIndexActivity extends BaseActivity implements InterviewContract.View2,
        RehearseContract2.RehearseView {

    @BindView(R.id.layoutSubject)
    View layoutSubject;

    @BindView(R.id.tvSubject)
    TextView tvSubject;

    @BindView(R.id.tvChange)
    TextView tvChange;

    @BindView(R.id.btnStart)
    Button btnStart;


    private InterviewPresenterImpl presenter;
    private RehearseQuestionPresenter rehearsePresenter;

    private Disposable subjectSubscription;
    private Disposable loginSubscription;
    private Disposable practiceAgainSubscription;


    /**
     * Comes from the intent or saved state; showSubject reads its exam name, and every chooser
     * launch passes it on.
     */
    private Target target;

    //当前是否应该重新加载问题,重新练习后回到当前科目后
    private boolean practiceAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTargetFromIntent();
        setContentView(R.layout.activity_interview_rehearse_index);
        ButterKnife.bind(this);
        initViews();

        // Any Subject posted on the bus replaces the current subject and its tag.
        subjectSubscription = RxBus.getDefault().subscribe(Subject.class, new Consumer<Subject>() {
            @Override
            public void accept(Subject subject) throws Exception {
                showSubject(subject);
            }
        });

        loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                // USER_CHANGE falls through to LOGIN, so both reload subjects for the same target;
                // any other type, NONE included, is ignored.
                switch (loginEvent.eventType) {
                    case USER_CHANGE:
                    case LOGIN:
                        //重新加载
                        presenter.onTargetSelected(target);
                        break;
                    case LOGOUT:
                        finish();
                        break;

                    default:
                        break;
                }

            }
        });

        // Only sets a flag, and the reload itself waits for onResume; the 300 ms throttle keeps
        // just the first of events arriving close together.
        practiceAgainSubscription = RxBus.getDefault().toObservable(PracticeAgainEvent.class)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<PracticeAgainEvent>() {
                    @Override
                    public void accept(PracticeAgainEvent event) throws Exception {
                        practiceAgain = true;
                    }
                });

    }

    private void initTargetFromIntent() {
        //从intent中读取目标
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_TARGET")) {
            target = (Target) getIntent().getExtras().getSerializable("KEY_TARGET");
        }
    }


    private void initViews() {
        ToolbarMenuHelper helper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        helper.setTitle(getString(R.string.title_interview_question_rehearse));
        helper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //首先取出面试科目分组
        InterviewSubjectGroup subjectGroup = presenter.getSubjectGroup();

        if (subjectGroup == null) {
            //为空则按目标重新加载
            presenter.onTargetSelected(target);
        } else {//不为空则将面试科目分组交给presenter
            presenter.setSubjectGroup(subjectGroup);
        }

        //点击切换科目
        RxView.clicks(tvChange).throttleFirst(300L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                //启动科目选择器
                startSubjectChooser(false);
            }
        });

        //点击开始试讲
        RxView.clicks(btnStart).throttleFirst(300L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Only showSubject sets this tag, so a null tag means no subject has been shown
                // yet; showSubjectChooser then opens the chooser and closes this screen.
                if (tvSubject.getTag() == null) {
                    //提示请先选择科目
                    InterviewRehearseIndexActivity.this.showToast(InterviewRehearseIndexActivity.this.getString(R.string.rehearse_index_tip_please_choose_subject));
                    //弹出科目选择窗口
                    showSubjectChooser();
                } else {
                    Subject currentSubject = (Subject) tvSubject.getTag();
                    //加载试讲的问题
                    rehearsePresenter.loadRehearseQuestion(currentSubject.getSubjectId());
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the target is saved, so the subject in the tvSubject tag and the practiceAgain flag
        // start empty after recreation.
        outState.putSerializable("KEY_TARGET", target);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Target data = (Target) savedInstanceState.getSerializable("KEY_TARGET");
        if (data != null) {
            target = data;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重新练习后回到本页时，空闲时重新加载当前科目的问题
        if (practiceAgain) {
            // The handler runs when the main thread's queue next goes idle, and returning false
            // removes it after one run. The flag is cleared only in showRehearse, so until a
            // question is shown, each resume queues another reload.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    Subject tag = (Subject) InterviewRehearseIndexActivity.this.tvSubject.getTag();
                    // With no subject shown yet there is nothing to reload, and the handler does
                    // nothing.
                    if (tag != null) {
                        rehearsePresenter.loadRehearseQuestion(tag.getSubjectId());
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unsubscribe(subjectSubscription);
        RxBus.getDefault().unsubscribe(loginSubscription);
        RxBus.getDefault().unsubscribe(practiceAgainSubscription);
    }

    @Override
    public void showSubject(Subject object) {
        //幼儿类考试不显示切换科目
        tvChange.setVisibility(target.getExamName().startsWith("幼儿") ? View.GONE : View.VISIBLE);

        // Keeps the Subject object itself as the tag, so the start button and onResume can cast it
        // back to read its id.
        tvSubject.setTag(object);
        tvSubject.setText(String.format(getString(R.string.rehearse_index_cur_subject), object.getSubjectName()));
    }

    @Override
    public void showSubjectDetail(Subject object) {

    }

    @Override
    public void showSubjectChooser() {
        //显示面试科目分类选择
        startSubjectChooser(true);
    }

    /**
     * The change link calls this with false, keeping this screen open to receive the chosen
     * Subject; showSubjectChooser calls it with true when starting without a subject.
     */
    public void startSubjectChooser(boolean finnish) {
        InterviewSubjectGroup subjectGroup = presenter.getSubjectGroup();
        new ActivityLauncher.Builder(InterviewRehearseIndexActivity.this).setTargetClass(InterviewSubjectChooserActivity.class)
                .putSerializable("KEY_INTERVIEW_SUBJECT_GROUP", subjectGroup)
                .putSerializable("KEY_TARGET", target)
                // This screen finishes when the flag is set, so the chooser opens a new one instead
                // of posting the subject back.
                .putString("KEY_FROM", finnish ? InterviewIndexActivity.class.getSimpleName() : null)
                .setFinish(finnish)
                .build().start();
    }

    @Override
    public void showRehearseIndex() {

    }

    @Override
    public void showLoadError() {
        showToast(getString(R.string.error_data));
        // Unlike the index screen, a load error here also closes the screen after the toast.
        finish();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Assigning while registering is what lets initViews call presenter right after
        // ButterKnife.bind.
        presenters.add(presenter = new InterviewPresenterImpl(this));
        presenters.add(rehearsePresenter = new RehearseQuestionPresenter(this));
    }

    @Override
    public void showRehearse(RehearseQuestion rehearseQuestion) {
        // Clears the flag before opening the question screen, so returning from it does not reload
        // unless a new PracticeAgainEvent arrives.
        practiceAgain = false;
        //显示问题详细信息
        new ActivityLauncher.Builder(InterviewRehearseIndexActivity.this)
                .setTargetClass(InterviewQuestionActivity.class)
                .putSerializable("KEY_QUESTION", rehearseQuestion)
                .build().start();
    }
}
