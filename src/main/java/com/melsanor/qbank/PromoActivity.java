/*
 * Shows one training plan, passed in as a Serializable extra under KEY_CONTENT, and lets the user
 * join it. The join button asks the presenter to record progress for the plan with a fixed daily
 * question count. When the presenter answers through showPlanId, the id is stored on the plan as a
 * new UserPlan, the plan is sent on to TrainingListActivity and this screen closes. The other
 * View2 callbacks are left empty.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.util.ActivityLauncher;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingShareInfo;
import com.melsanor.qbank.bean.UserPlan;
import com.melsanor.qbank.contract.TrainingContract;
import com.melsanor.qbank.presenter.TrainingPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import java.util.List;

/**
 * 21天学习计划-宣导页: the plan's picture and name, and the button that joins the plan. Once the
 * server has created the user's plan, the plan's day list opens (TrainingListActivity).
 */
public class PromoActivity extends BaseActivity implements TrainingContract.View2 {
    /** Questions a day of a newly joined plan. */
    private static final int QUESTIONS_PER_DAY = 20;

    private TrainingPresenter<PromoActivity> presenter;
    private TrainingPlan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        // Without a plan nothing on the screen can be filled, so the activity closes before
        // touching any view; the early return also leaves the join listener unset.
        plan = (TrainingPlan) getIntent().getSerializableExtra("KEY_CONTENT");
        if (plan == null) {
            finish();
            return;
        }

        ToolbarMenuHelper helper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        helper.setTitle(plan.getPlanName());
        helper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setText(plan.getPlanName());
        // Glide loads the image asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(plan.getPlanImgUrl()).into((ImageView) findViewById(R.id.ivPlan));
        findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.updateProgress(plan.getPlanId(), QUESTIONS_PER_DAY);
            }
        });
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenter = new TrainingPresenter<>(this);
        presenters.add(presenter);
    }

    @Override
    public void showPlanId(Long planId) {
        UserPlan userPlan = new UserPlan();
        userPlan.setUserPlanId(planId);
        plan.setUserPlan(userPlan);
        new ActivityLauncher.Builder(this)
                .setTargetClass(TrainingListActivity.class)
                .putSerializable("KEY_CONTENT", plan)
                .build()
                .start();
        // Finishing after the launch takes the promo off the back stack, so pressing back in the
        // list does not return to the join page.
        finish();
    }

    @Override
    public void hideRefreshing() {
    }

    @Override
    public void showShare(TrainingShareInfo shareInfo) {
    }

    @Override
    public void showPlan(TrainingPlan plan) {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showTrainingResult(int type, String question, String answers, int result) {
    }
}
