/*
 * Fades a bubble tip in beside a floating action button and out again, as a CoordinatorLayout
 * behavior attached to the tip. Every change to a FloatingActionButton in the same parent runs
 * onDependentViewChanged. That method shows the tip while the button is VISIBLE and hides it
 * otherwise, but only while the app's version name differs from the string stored under
 * PREF_VER_FIRST_ADD_NOTE; once they match, the tip is hidden on every change. The tipShown flag,
 * shared by showTip and hideTip, keeps the fade-in from restarting on each change.
 */
package com.melsanor.qbank.ui.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.github.library.bubbleview.BubbleTextView;

public class ScrollAwareFABTipBehavior extends CoordinatorLayout.Behavior<BubbleTextView> {
    private Context context;
    private PreferenceHelper prefs;
    private boolean tipShown = false;

    public ScrollAwareFABTipBehavior(Context context, AttributeSet attrs) {
        super();
        this.context = context;
        prefs = new PreferenceHelper(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BubbleTextView tip, View dependency) {
        return dependency instanceof FloatingActionButton;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, BubbleTextView tip, View dependency) {
        if (!DeviceInfo.getVersionName(context).equals(prefs.getString("PREF_VER_FIRST_ADD_NOTE"))) {
            if (dependency.getVisibility() == View.VISIBLE) {
                if (!tipShown) {
                    showTip(tip);
                }
            } else {
                hideTip(tip);
            }
        } else {
            hideTip(tip);
        }
        // Returning true tells CoordinatorLayout that the tip's view changed after each dependency
        // change.
        return true;
    }

    private void hideTip(BubbleTextView tip) {
        // Cleared before fading, so the next change that finds the button VISIBLE fades the tip
        // back in.
        tipShown = false;
        tip.animate().cancel();
        tip.animate().alpha(0f).setDuration(200)
                .setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A fade-out cut short by showTip's cancel() leaves the tip VISIBLE
                        // instead of hiding it under the new fade-in.
                        if (!cancelled) {
                            tip.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        tip.setVisibility(View.VISIBLE);
                        cancelled = false;
                    }
                });
    }

    private void showTip(BubbleTextView tip) {
        tipShown = true;
        tip.animate().cancel();
        // Starts from fully transparent so each show fades in from nothing, even if a fade-out was
        // halfway done.
        tip.setAlpha(0f);
        tip.animate().alpha(1f).setDuration(200).setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }
}
