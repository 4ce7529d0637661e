package com.melsanor.qbank.ui;

import android.content.Context;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame layout whose children never get touch events.
 */
public class FireWallLayout extends FrameLayout {
    public FireWallLayout(@af Context context) {
        super(context);
    }

    public FireWallLayout(@af Context context, @ag AttributeSet attrs) {
        super(context, attrs);
    }

    public FireWallLayout(@af Context context, @ag AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FireWallLayout(@af Context context, @ag AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true for every event, including ACTION_DOWN, keeps all touches from reaching child
     * views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return true;
    }
}
