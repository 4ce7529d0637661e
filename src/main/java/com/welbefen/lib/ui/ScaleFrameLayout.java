/*
 * Scales the whole frame and its children to 0.95 while pressed and back to 1 when released.
 */
package com.welbefen.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout used as a button: it shrinks slightly while pressed.
 */
public class ScaleFrameLayout extends FrameLayout {
    private static final float PRESSED_SCALE = 0.95f;

    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        // Animates over 100ms on every press change. A 200px wide frame appears 190px wide, scaled
        // about its pivot.
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
