/*
 * A frame layout that claims every touch gesture at the interception stage, so its child views
 * never receive touch events. Events go to this layout's own onTouchEvent.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FireWallLayout extends FrameLayout {
    public FireWallLayout(@NonNull Context context) {
        super(context);
    }

    public FireWallLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FireWallLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FireWallLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true for every event, including the first down, takes every gesture away from the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return true;
    }
}
