/*
 * Moves a PointF along a quadratic Bézier curve from the animator's start to its end, bent toward
 * a fixed control point, for Android property animations.
 */
package com.melsanor.qbank.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 贝塞尔曲线
 *
 */

public class QuadraticBezierEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float percent, Object objectStart, Object objectEnd) {
        PointF start = (PointF) objectStart;
        PointF end = (PointF) objectEnd;
        return interpolate(percent, start, end);
    }

    private PointF controlPoint;

    public QuadraticBezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Applies (1-t)²·P0 + 2t(1-t)·C + t²·P1 on each axis and truncates to whole units. Example: t
     * 0.5 with start x 0, control x 100 and end x 0 gives x 50.
     */
    public PointF interpolate(float percent, PointF startValue, PointF endValue) {
        float x = (int) ((1 - percent) * (1 - percent) * startValue.x + 2 * percent * (1 - percent) * this.controlPoint.x + percent * percent * endValue.x);
        float y = (int) ((1 - percent) * (1 - percent) * startValue.y + 2 * percent * (1 - percent) * this.controlPoint.y + percent * percent * endValue.y);
        return new PointF(x, y);
    }

}
