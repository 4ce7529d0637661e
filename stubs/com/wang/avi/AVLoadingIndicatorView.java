// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by any registry): not the library
// itself, but a small view written from this app's calls that shows and animates an Indicator.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AVLoadingIndicatorView extends View {

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // Attributes set in XML are ignored here, and the view always starts with its own pulse
        // indicator; the library's view reads its indicator name and color from those attributes.
        super(context, attrs);
        setIndicator(new PulseIndicator());
    }

    public void setIndicator(Indicator d) {
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
            d.setColor(indicator.getColor());
        }
        indicator = d;
        d.setCallback(this);
        d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            d.start();
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    /** Makes the view visible and runs its animation. */
    public void show() {
        setVisibility(VISIBLE);
        indicator.start();
    }

    public void hide() {
        indicator.stop();
        setVisibility(GONE);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            indicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isAttachedToWindow()) {
            return;
        }
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    /** Default look until a caller sets its own indicator: one dot that grows and shrinks. */
    private static class PulseIndicator extends Indicator {
        private float scale = 1f;

        @Override
        public void draw(Canvas canvas, Paint paint) {
            float r = Math.min(getWidth(), getHeight()) / 2f * scale;
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), r, paint);
        }

        @Override
        public ArrayList<ValueAnimator> onCreateAnimators() {
            ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.4f, 1f);
            anim.setDuration(1000);
            anim.setRepeatCount(-1);
            addUpdateListener(anim, animation -> {
                scale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            ArrayList<ValueAnimator> list = new ArrayList<>();
            list.add(anim);
            return list;
        }
    }
}
