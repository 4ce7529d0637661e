/*
 * Draws a ring of eight rounded bars whose size and opacity are driven by looping animators.
 * onCreateAnimators builds two 1000 ms animators per bar, one for scale and one for alpha, with
 * the same start delay. Their listeners write into scales and alphas at that bar's index and call
 * postInvalidate. draw then reads both arrays on each frame. The staggered delays make the
 * shrink-and-fade move around the ring.
 */
package com.welbefen.lib.ui.dialog;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 加载指示器：八个圆角矩形沿圆周排列，依次缩放并改变透明度
 */
public class RectSpinIndicator extends com.wang.avi.Indicator {

    public static final float DEFAULT_SCALE = 1.0f;
    public static final int MAX_ALPHA = 255;
    /**
     * One scale per bar; bar i sits at angle i × 45°. The values stay at 1 until the animators
     * start.
     */
    float[] scales = new float[]{DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE,
            DEFAULT_SCALE};

    /**
     * One alpha per bar, from 255 (opaque) down to 77 at the middle of each cycle.
     */
    int[] alphas = new int[]{MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA,
            MAX_ALPHA};

    /**
     * Kept in step with the base colour by setColor, so draw can apply it to the paint for every
     * bar.
     */
    private int color = Color.WHITE;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Integer division of getWidth(): with getWidth() = 105 this is 10, not 10.5.
        final float swipeRadius = getWidth() / 10;
        int x = getWidth();
        int y = getHeight();
        // With getWidth() = 100: swipeRadius 10, radius 30. Each rectangle reaches 1.5 × 10 past its
        // point, so its outer edge is 45 from the centre, inside the 50 half-size.
        float radius = getWidth() / 2.5f - swipeRadius;
        // save/restore keep each bar's transforms separate. Translating first, then scaling, then
        // rotating makes each bar shrink about its own orbit point and point along its own radius.
        for (int i = 0; i < 8; i++) {
            canvas.save();
            final OrbitPoint point = orbitPoint(x, y, radius, i * Math.PI / 4);
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            canvas.rotate(i * 45);
            paint.setColor(color);
            // Alpha is set after setColor because Paint.setColor also replaces the alpha with the
            // colour's own.
            paint.setAlpha(alphas[i]);
            // The bar runs from -swipeRadius to 1.5 × swipeRadius along the rotated axis. It
            // therefore reaches further outward than inward.
            RectF rectF = new RectF(-swipeRadius, -swipeRadius / 2, swipeRadius * 1.5f, swipeRadius / 2);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            canvas.restore();
        }
    }

    /**
     * Point on a circle about the view centre (integer halves of x and y). Screen y grows
     * downward, so rising angles go clockwise. Example: x = y = 100, radius 30, angle π/2 gives
     * (50, 80).
     */
    OrbitPoint orbitPoint(int x, int y, float radius, double angle) {
        float pointX = (float) (x / 2 + radius * Math.cos(angle));
        float pointY = (float) (y / 2 + radius * Math.sin(angle));
        return new OrbitPoint(pointX, pointY);
    }

    @Override
    public void setColor(int color) {
        // The base class gets the colour too, while draw uses the local copy.
        super.setColor(color);
        this.color = color;
    }

    final class OrbitPoint {
        public float x, y;

        public OrbitPoint(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }
    }


    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Bar i starts after delays[i] ms: steps of 120 ms up to bar 6 (720), then 60 ms to bar 7
        // (780).
        int[] delays = new int[]{0,
                        120,
                        240,
                        360,
                        480,
                        600,
                        720,
                        780,
                        840};
        for (int i = 0; i < 8; i++) {
            final int index = i;

            // Scale dips from 1 to 0.4 at mid-cycle and back. A repeat count of -1 loops forever.
            // The start delay applies only before the first run, so the offsets between bars last
            // across repeats.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Writing through the captured index means each listener updates only its own
                    // bar.
                    scales[index] = (float) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });

            ValueAnimator alphaAnim = ValueAnimator.ofInt(MAX_ALPHA, 77, MAX_ALPHA);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            addUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    alphas[index] = (int) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });

            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
