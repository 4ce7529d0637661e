/*
 * Turns AppBarLayout offset callbacks into a continuous expansion fraction and discrete state
 * changes. Every callback reports the fraction through onScaleChanged. onStateChanged fires only
 * when the bar moves into a different state (fully expanded, fully collapsed or in between), and
 * the field state remembers the last one.
 */
package com.melsanor.qbank.common;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public interface OnStateChangedListener {
        void onStateChanged(AppBarLayout appBarLayout, CollapseState state);
    }

    public enum CollapseState {
        EXPANDED,
        COLLAPSED,
        IDLE;
    }


    public abstract void onStateChanged(AppBarLayout appBarLayout, CollapseState state);

    public abstract void onScaleChanged(AppBarLayout appBarLayout, float value);

    CollapseState state = CollapseState.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 down to minus the scroll range, so this gives 1 when expanded and
        // 0 when collapsed; with a range of 200 and an offset of -50 it gives 0.75.
        onScaleChanged(appBarLayout, verticalOffset * 1.f / appBarLayout.getTotalScrollRange() + 1);
        if (verticalOffset == 0) {
            if (state != CollapseState.EXPANDED) {
                onStateChanged(appBarLayout, CollapseState.EXPANDED);
            }
            state = CollapseState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != CollapseState.COLLAPSED) {
                onStateChanged(appBarLayout, CollapseState.COLLAPSED);
            }
            state = CollapseState.COLLAPSED;
        } else {
            if (state != CollapseState.IDLE) {
                onStateChanged(appBarLayout, CollapseState.IDLE);
            }
            state = CollapseState.IDLE;
        }
    }
}
