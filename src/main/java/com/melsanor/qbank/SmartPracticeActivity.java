/*
 * Plays a four-step animated countdown over the images ic_3, ic_2, ic_1 and ic_fighting, then
 * closes itself, while showing a member count the view contract delivers. onCreate binds views and
 * builds one shared AnimatorSet, whose end listener advances stepIndex and starts the next step.
 * The first step and the fade of the circle view begin once the main looper goes idle. Back
 * presses are ignored for the whole run.
 */
package com.melsanor.qbank;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melsanor.qbank.contract.MemberCountContract;
import com.melsanor.qbank.presenter.CounterPresenter;
import com.melsanor.qbank.utils.NumberHighlighter;

import java.util.List;

public class SmartPracticeActivity extends BaseActivity implements MemberCountContract.MemberCountView {

    @BindView(R.id.tvMemberCount)
    TextView tvMemberCount;

    @BindView(R.id.ivCountDown)
    ImageView ivCountDown;

    @BindView(R.id.viewCircle)
    View viewCircle;

    /**
     * Current countdown step, from 0 to 3. The set's end listener increments it and finishes the
     * activity when it reaches 4.
     */
    private int stepIndex;

    @BindView(R.id.containerAnim)
    FrameLayout containerAnim;

    private AnimatorSet animatorSet;
    private ObjectAnimator circleAnimator;
    private CounterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_practice);
        ButterKnife.bind(this);
        initCountDown();
        // Waits until the queue has no pending work after layout before animating. Returning false
        // removes the handler, so it fires once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                playCountDownStep();
                startCircleAnimation();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel because cancel can deliver onAnimationEnd, which
        // would otherwise advance stepIndex and start another step or call finish during destroy.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        if (circleAnimator != null) {
            circleAnimator.cancel();
        }
    }

    // Back navigation is disabled while the countdown runs
    @Override
    public void onBackPressed() {
    }

    private void initCountDown() {
        // presenter is assigned only in addPresenters, so this call relies on that having run
        // before onCreate reaches here.
        presenter.loadMemberCount();
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // One listener serves all four steps, because playCountDownStep reuses this same set each
        // time.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ivCountDown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stepIndex++;
                // After the fourth step ends, stepIndex becomes 4 and the screen closes instead of
                // replaying.
                if (stepIndex == 4) {
                    finish();
                } else {
                    playCountDownStep();
                }
            }

        });
    }

    private void startCircleAnimation() {
        // The circle fades out over 240 ms after a 2360 ms delay, so it is gone at 2600 ms. That
        // matches the end of the third step: 600 + 1000 + 1000 ms.
        circleAnimator = ObjectAnimator.ofFloat(viewCircle, "alpha", 1f, 0f);
        circleAnimator.setStartDelay(2360);
        circleAnimator.setDuration(240);
        circleAnimator.start();
    }

    private void playCountDownStep() {
        switch (stepIndex) {
            case 0:
                ivCountDown.setImageResource(R.drawable.ic_3);
                break;

            case 1:
                ivCountDown.setImageResource(R.drawable.ic_2);
                break;

            case 2:
                ivCountDown.setImageResource(R.drawable.ic_1);
                break;

            case 3:
                // The last step widens containerAnim to MATCH_PARENT. The cast requires its layout
                // params to be LinearLayout params, otherwise it throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerAnim.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                containerAnim.setLayoutParams(layoutParams);
                ivCountDown.setImageResource(R.drawable.ic_fighting);
                break;
        }
        // Each step scales the image from 0.7 to 1.5 over 600 ms, while the alpha animator fades
        // it out from 200 ms to 600 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivCountDown, "scaleX", 0.7f, 1.5f);
        animator1.setDuration(600);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivCountDown, "scaleY", 0.7f, 1.5f);
        animator2.setDuration(600);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(ivCountDown, "alpha", 1f, 0f);
        animator3.setStartDelay(200);
        animator3.setDuration(400);
        animatorSet.playTogether(animator1, animator2, animator3);
        // The first step starts at once and later steps wait 400 ms. Steps 1 to 3 therefore take
        // 1000 ms each, and the whole run lasts 600 + 3 × 1000 = 3600 ms.
        long startDelay = stepIndex == 0 ? 0 : 400;
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // This is the only place presenter is set; initCountDown depends on it.
        presenter = new CounterPresenter<>(this);
        presenters.add(presenter);
    }

    @Override
    public void showMemberCount(int count) {
        // The count fills the format argument of hint_smart_practice1. NumberHighlighter then
        // processes the text with a 1.2 factor and the colour #0076FF.
        String text = getString(R.string.hint_smart_practice1, count);
        SpannableString spanString = NumberHighlighter.scaleAndColorNumbers(text, 1.2f, android.graphics.Color.parseColor("#0076FF"));
        tvMemberCount.setText(spanString);
    }

}
