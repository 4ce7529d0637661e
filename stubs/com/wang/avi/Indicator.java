// Stand-in for AVLoadingIndicatorView's Indicator (com.wang.avi, not served by any registry): not
// the library itself, but a small base written from this app's subclass (RectSpinIndicator).
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An animated drawable: a subclass draws one frame with draw(Canvas, Paint) and supplies the
 * animators that move its values; each animator update redraws through postInvalidate().
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = onCreateAnimators();
        }
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // In this stub the colour filter is applied to the paint and so tints what subclasses
        // draw, whereas the AVLoadingIndicatorView Indicator's setColorFilter has an empty body
        // and ignores it.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
