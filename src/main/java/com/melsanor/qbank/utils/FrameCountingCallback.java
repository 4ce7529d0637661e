/*
 * Wraps another Drawable.Callback for an AnimationDrawable, forwarding each call to it when it is
 * not null while reporting progress to subclasses. Each scheduleDrawable call, which the animation
 * makes to queue its next frame, is reported through onFrameChanged with a running index.
 * invalidateDrawable fires onLastFrame the first time the drawable's current frame is the
 * animation's last one.
 */
package com.melsanor.qbank.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public abstract class FrameCountingCallback implements Drawable.Callback {
    private int frameIndex = 0;
    private boolean lastFrameShown = false;
    private final int frameCount;
    private final Drawable lastFrame;
    private Drawable.Callback callback;

    public FrameCountingCallback(AnimationDrawable animDrawable, Drawable.Callback callback) {
        frameCount = animDrawable.getNumberOfFrames();
        lastFrame = animDrawable.getFrame(frameCount - 1);
        this.callback = callback;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (callback != null) {
            callback.invalidateDrawable(who);
        }
        // lastFrameShown limits onLastFrame to one call per instance, even if a looping animation
        // reaches the last frame again.
        if (!lastFrameShown && lastFrame != null && lastFrame.equals(who.getCurrent())) {
            lastFrameShown = true;
            onLastFrame();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (callback != null) {
            callback.scheduleDrawable(who, what, when);
        }
        // The index passed is the count before this call, so the first schedule reports 0; it is
        // never reset and keeps growing past frameCount if scheduling continues.
        onFrameChanged(frameIndex, frameCount);
        frameIndex++;
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (callback != null) {
            callback.unscheduleDrawable(who, what);
        }
    }

    /**
     * Called once when the last frame of the animation becomes the current one.
     */
    public abstract void onLastFrame();

    public abstract void onFrameChanged(int frameIndex, int frameCount);

}
