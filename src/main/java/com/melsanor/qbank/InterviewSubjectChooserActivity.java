/*
 * Lets the user pick an interview subject from the groups in the intent's InterviewSubjectGroup.
 * Each group becomes a radio button whose id is its index, and the checked group's subjects fill a
 * wrapping flexbox list. The group holding the target subject is checked first. A tapped subject
 * goes with the Target to InterviewPresenterImpl. In showSubjectDetail the screen either opens the
 * rehearse index, when it was opened from InterviewIndexActivity, or posts the subject on the bus
 * and closes. Login, user change and logout events also close it.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.jakewharton.rxbinding2.widget.RxRadioGroup;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.SubjectGroup;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.InterviewContract;
import com.melsanor.qbank.presenter.InterviewPresenterImpl;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class InterviewSubjectChooserActivity extends BaseActivity implements InterviewContract.View2 {

    @BindView(R.id.rgMidSubject)
    RadioGroup rgMidSubject;

    @BindView(R.id.rvSubjects)
    RecyclerView rvSubjects;

    private InterviewPresenterImpl subjectPresenter;
    private SingleLayoutAdapter<Subject> subjectAdapter;

    /**
     * Holds every group and the target subject id. A null or empty group list ends the screen in
     * parseIntent.
     */
    private InterviewSubjectGroup subjectGroup;
    private Target target;

    /**
     * Index of the checked group. It is also the checked radio button's id, since
     * createGroupButton sets each id to its index.
     */
    private int selectedGroupIndex;
    /**
     * Id of the highlighted subject. It starts as the group's target subject id and changes on
     * each tap.
     */
    private String selectedSubjectId;

    private Disposable eventSubscription;
    private LayoutInflater layoutInflater;
    /**
     * Simple class name of the opening screen, read from KEY_FROM; it picks what showSubjectDetail
     * does.
     */
    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntent();
        // parseIntent finishes on an empty subject group; there is then nothing to show.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_interview_subject_chooser);

        ButterKnife.bind(this);

        setupSubjectGroups();

        eventSubscription = RxBus.getDefault().subscribe(LoginEvent.class,
                new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) throws Exception {
                        // Every handled event type closes the screen.
                        switch (loginEvent.eventType) {
                            case LOGIN:
                            case USER_CHANGE:
                                finish();
                                break;
                            case LOGOUT:
                                finish();
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RxBus.getDefault().unsubscribe(eventSubscription);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void showSubject(Subject subject) {

    }

    @Override
    public void showSubjectDetail(Subject subject) {
        // The check compares against the simple class name, so KEY_FROM must carry exactly that
        // string.
        if (InterviewIndexActivity.class.getSimpleName().equals(fromPage)) {
            new ActivityLauncher.Builder(this)
                    .setTargetClass(InterviewRehearseIndexActivity.class)
                    .putSerializable("KEY_TARGET", target)
                    .setFinish(true)
                    .build()
                    .start();
        } else {
            // When the screen was not opened from the index, the chosen subject goes out on the
            // bus and this screen closes.
            RxBus.getDefault().post(subject);
            finish();
        }
    }

    private void parseIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("KEY_TARGET")) {
                target = (Target) getIntent().getExtras().getSerializable("KEY_TARGET");
            }
            if (bundle.containsKey("KEY_FROM")) {
                fromPage = getIntent().getExtras().getString("KEY_FROM");
            }
            if (bundle.containsKey("KEY_INTERVIEW_SUBJECT_GROUP")) {
                subjectGroup = (InterviewSubjectGroup) getIntent().getExtras().getSerializable("KEY_INTERVIEW_SUBJECT_GROUP");

                // The toast and finish happen only when the key is present but holds no groups.
                if (subjectGroup == null || subjectGroup.getGroups() == null || subjectGroup.getGroups().isEmpty()) {
                    showToast(getString(R.string.error_data));
                    finish();
                }
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the target is saved, because the subject group is read from the intent again on
        // recreation.
        outState.putSerializable("KEY_TARGET", target);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Target target = (Target) savedInstanceState.getSerializable("KEY_TARGET");
        if (target != null) {
            this.target = target;
        }
    }

    private void setupSubjectGroups() {
        ToolbarMenuHelper toolbarMenuHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbarMenuHelper.setTitle(getString(R.string.title_interview_question_rehearse));
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Subject targetSubject = null;
        // Clears old buttons so that group buttons are not added twice.
        rgMidSubject.removeAllViews();
        selectedSubjectId = subjectGroup.getTargetSubjectId();
        // Each pass adds one group's button. The inner search runs until it finds the first
        // subject whose id equals selectedSubjectId. Example: groups A [s1, s2] and B [s3] with
        // target s3 give selectedGroupIndex 1, so B is checked.
        for (int i = 0, size = subjectGroup.getGroups().size(); i < size; i++) {
            SubjectGroup subjectGroup = this.subjectGroup.getGroups().get(i);
            RadioButton rb = createGroupButton(i, subjectGroup.getGroupName());
            rgMidSubject.addView(rb);

            for (int j = 0, jSize = subjectGroup.getSubjects().size(); j < jSize; j++) {
                // Once a match exists, later groups skip the search but still get their buttons.
                if (targetSubject != null) {
                    break;
                }
                // equals is called on the subject's id, so a null target subject id simply matches
                // nothing.
                if (subjectGroup.getSubjects().get(j).getSubjectId().equals(selectedSubjectId)) {
                    targetSubject = subjectGroup.getSubjects().get(j);
                    selectedGroupIndex = i;
                }
            }
        }
        // Without a match, group 0 is checked and selectedGroupIndex keeps its default of 0.
        if (targetSubject != null) {
            rgMidSubject.check(selectedGroupIndex);
        } else {
            rgMidSubject.check(0);
        }

        // RxBinding's checkedChanges emits the current checked id on subscribe. The first list is
        // therefore built here for the group checked above, and then again on each group change.
        RxRadioGroup.checkedChanges(rgMidSubject)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer checkedId) throws Exception {
                        // The checked id is used directly as the list index, which relies on the
                        // ids being equal to the indexes.
                        selectedGroupIndex = checkedId;

                        setupSubjectList();
                    }
                });
    }

    /**
     * A new layout manager and a new adapter are made on each group change, bound to the checked
     * group's subject list.
     */
    private void setupSubjectList() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP);
        layoutManager.setHorizontalSpacing(DensityUtils.dpToPx(this, 20));
        layoutManager.setVerticalSpacing(DensityUtils.dpToPx(this, 20));
        rvSubjects.setLayoutManager(layoutManager);

        final View.OnClickListener subjectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in convert carries the Subject for this row.
                Subject subject = (Subject) v.getTag(R.id.tvTitle);
                selectedSubjectId = subject.getSubjectId();

                // Rebinding all rows moves the highlight to the tapped subject.
                subjectAdapter.notifyDataSetChanged();

                subjectPresenter.onTargetSubject(target, subject);
            }
        };


        subjectAdapter = new SingleLayoutAdapter<Subject>(this, R.layout.item_interview_subject, subjectGroup.getGroups().get(selectedGroupIndex).getSubjects()) {
            @Override
            protected void convert(CommonViewHolder holder, Subject item, int position) {
                holder.setText(R.id.tvTitle, item.getSubjectName());
                holder.setTag(R.id.tvTitle, R.id.tvTitle, item);
                holder.setOnClickListener(R.id.tvTitle, subjectClickListener);

                // Selection is set on both branches because recycled rows keep their old state.
                if (item.getSubjectId().equals(selectedSubjectId)) {
                    holder.setSelected(R.id.tvTitle, true);
                } else {
                    holder.setSelected(R.id.tvTitle, false);
                }
            }
        };

        rvSubjects.setAdapter(subjectAdapter);
    }

    private RadioButton createGroupButton(int index, String name) {
        // Each button gets weight 1, so the buttons share the space equally along the group's
        // orientation.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);

        if (layoutInflater == null) {
            // The inflater is created on first use and reused for every button.
            layoutInflater = LayoutInflater.from(getBaseContext());
        }
        // The button is inflated without a parent, so its layout params are set by hand next.
        RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.layout_interview_subject_chooser_group, null);
        rb.setLayoutParams(layoutParams);
        // The id equals the group index, and both the check calls and the checked-change handler
        // depend on that.
        rb.setId(index);
        rb.setText(name);

        return rb;
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(subjectPresenter = new InterviewPresenterImpl(this));
    }
}
