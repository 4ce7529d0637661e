/*
 * Hides a floating action button with a shrink-and-fade when its scrolling sibling scrolls down,
 * and brings it back with a grow-and-fade when it scrolls up, as a CoordinatorLayout behavior.
 * onStartNestedScroll opts into the scroll. onNestedScroll picks hide or show from the consumed
 * vertical distance. The two private animators switch the view between VISIBLE and INVISIBLE and
 * share the isAnimatingOut flag, so a running hide is not restarted.
 */
package com.melsanor.qbank.ui.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * True from the moment hide starts until its animation ends or is cancelled; onNestedScroll
     * checks it because the button stays VISIBLE during the fade-out.
     */
    private boolean isAnimatingOut = false;

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * Returning true makes CoordinatorLayout send the following onNestedScroll calls of this
     * scroll to this behavior.
     */
    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                       final View directTargetChild, final View target, final int nestedScrollAxes) {
        // Ensure we react to vertical scrolling (axis 2)
        return nestedScrollAxes == 2
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                               final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only steps larger than 10 pixels in either direction count. A 12 px downward step hides
        // a visible button and an 8 px step does nothing. A -12 px step shows the button only once
        // it is no longer VISIBLE, that is after a hide has finished.
        if (dyConsumed > 10 && child.getVisibility() == View.VISIBLE && !isAnimatingOut) {
            hide(child);
        } else if (dyConsumed < -10 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    private void show(final View fab) {
        // Stopping a running hide fires its cancel callback, which keeps the button from being set
        // INVISIBLE afterwards; scale and alpha are then reset to zero so the button always grows
        // from nothing.
        fab.animate().cancel();
        fab.setAlpha(0f);
        fab.setScaleY(0f);
        fab.setScaleX(0f);
        fab.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).setInterpolator(new LinearOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fab.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    private void hide(final View fab) {
        fab.animate().cancel();
        // Set after cancel(), because cancelling a previous hide has just cleared the flag through
        // that listener's cancel callback.
        isAnimatingOut = true;
        fab.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                fab.setVisibility(View.VISIBLE);
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                isAnimatingOut = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingOut = false;
                // A cancelled hide leaves the button VISIBLE; only a completed one makes it
                // INVISIBLE, which is the state the show branch in onNestedScroll waits for.
                if (!cancelled) {
                    fab.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
