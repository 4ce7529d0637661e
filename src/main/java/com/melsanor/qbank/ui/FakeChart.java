/*
 * Draws a rising quadratic Bezier curve from the lower left to the upper right, a floor(value ×
 * percent) "%" label near the top left, and a two-colour ring at the curve's visible end. The
 * percent field sets how much of the curve is shown. Below 1, the curve is sampled into points,
 * cached per value and size, and only the first part is stroked. onSizeChanged sets the stroke
 * width and curve geometry from the view size. startAnimation moves percent from 0 to 1 and lifts
 * the paused flag for the run.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.welbefen.util.DensityUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.melsanor.qbank.R;
import com.melsanor.qbank.utils.QuadraticBezierEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 曲线图
 */
public class FakeChart extends View {
    //描边笔
    private Paint strokePaint;
    //文本笔
    private TextPaint textPaint;
    //描边宽度
    private float strokeWidth;
    //文本大小
    private float textSize;
    //文本颜色
    private int textColor;
    //是否绘制渐变
    private boolean gradient;
    //渐变起始色
    private int colorStart;
    //渐变结束色
    private int colorEnd;
    //圆环内圈颜色
    private int ringInnerColor;
    //圆环外圈颜色
    private int ringOuterColor;
    //曲线起点坐标
    private PointF startPoint;
    //曲线终点坐标
    private PointF endPoint;
    //曲线控制点坐标
    private PointF controlPoint;
    //当前比例
    private float percent = 1.0F;
    //曲线值
    private float value;
    //是否暂停绘制
    private boolean paused;
    //动画开始前的暂停状态，动画结束时恢复
    private boolean wasPaused;

    /**
     * Last size from onSizeChanged; zero until the first layout. Used for the curve geometry and
     * the point-cache key.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Sampled curve points keyed by value and view size. Created on the first partial draw and
     * only ever added to.
     */
    Map<String, List<PointF>> pointCache;

    public FakeChart(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public FakeChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public FakeChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    @RequiresApi(api = 21)
    public FakeChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);
    }

    /**
     * Reads styled attributes when attrs is given; otherwise fields keep Java defaults, e.g.
     * strokeWidth 0 and percent 1. Then creates both paints, so setters that touch a paint need
     * this to have run.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The numeric arguments below are positional indices into the FakeChart styleable
            // array, each paired with its own default.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FakeChart);
            strokeWidth = ta.getDimension(6, DensityUtils.dpToPx(context, 5.0F));
            textSize = ta.getDimension(8, DensityUtils.dpToPx(context, 36.0F));
            textColor = ta.getColor(7, Color.parseColor("#00CBAE"));
            gradient = ta.getBoolean(2, false);
            paused = ta.getBoolean(10, false);
            colorStart = ta.getColor(1, Color.parseColor("#00CBAE"));
            colorEnd = ta.getColor(0, Color.WHITE);
            ringInnerColor = ta.getColor(4, Color.parseColor("#00CBAE"));
            ringOuterColor = ta.getColor(5, Color.WHITE);
            percent = ta.getFloat(3, 1);
            value = ta.getFloat(9, 0);
            ta.recycle();
        }
        // viewWidth and viewHeight are still 0 here, so these points are provisional;
        // onSizeChanged replaces them before a real draw.
        startPoint = new PointF(strokeWidth * 2, viewHeight - strokeWidth * 2);
        endPoint = new PointF(viewWidth - strokeWidth * 3, strokeWidth * 3);
        controlPoint = new PointF((endPoint.x + startPoint.x) / 2, startPoint.y);


        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(colorStart);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Translucent black shadow offset down-right by half the stroke width. onSizeChanged
        // resets it when the stroke width changes.
        strokePaint.setShadowLayer(strokeWidth, strokeWidth / 2, strokeWidth / 2, Color.parseColor("#4C000000"));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(strokeWidth, strokeWidth / 2, strokeWidth / 2, Color.parseColor("#4C000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        Rect numberRect = new Rect();
        textPaint.getTextBounds("5", 0, 1, numberRect);
        // Baseline placing the glyph tops at y≈0: the ascent is lifted above the baseline, minus
        // the space below the descent. The text is then indented by the width of a "5".
        float baseLine = -(metrics.ascent) - (metrics.bottom - metrics.descent);
        int numberWidth = numberRect.right - numberRect.left;
        strokePaint.setStrokeWidth(strokeWidth);

        // The gradient runs along the start-to-end diagonal and is rebuilt on every draw, so it
        // follows size changes.
        if (gradient) {
            Matrix matrix = new Matrix();
            Shader shader = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, colorStart, colorEnd, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            strokePaint.setShader(shader);
        }

        float currentValue = value * percent;
        // Nothing is drawn for a zero or negative value or percent. For example, value 80 and
        // percent 0.5 give the label "40%".
        if (value > 0 && currentValue > 0) {
            canvas.drawText(((int) Math.floor(currentValue)) + "%", numberWidth, baseLine, textPaint);

            Path c = new Path();
            PointF last = null;
            // At the full percent, the exact Bezier is drawn directly and the cache is not used.
            if (percent == 1) {
                c.moveTo(startPoint.x, startPoint.y);
                c.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
                last = endPoint;
                // Restores the paused state saved when the animation began, so a chart paused
                // before animating stops drawing after the first full-percent frame.
                if (animator != null) {
                    paused = wasPaused;
                }
            } else {
                c.moveTo(startPoint.x, startPoint.y);
                if (pointCache == null) {
                    pointCache = new HashMap<>();
                }
                // For example, "80.0:400-200". A new value or size makes a new entry, so stale
                // points are never reused.
                String key = value + ":" + viewWidth + "-" + viewHeight;
                List<PointF> temp = pointCache.get(key);
                if (temp == null) {
                    // One sample per pixel of width, capped at 1000. For a width of 400, t runs 0,
                    // 0.0025 … 0.9975, so t = 1 itself is never sampled.
                    int count = (int) Math.ceil(viewWidth);
                    if (count > 1000) {
                        count = 1000;
                    }
                    QuadraticBezierEvaluator evaluator = new QuadraticBezierEvaluator(this.controlPoint);
                    PointF prevPoint = null;
                    temp = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        PointF lineTo = evaluator.interpolate(i * 1.F / count, startPoint, endPoint);
                        // Skips a sample whose x equals the previous kept one, so each kept point
                        // advances horizontally.
                        if (prevPoint == null || prevPoint.x != lineTo.x) {
                            temp.add(lineTo);
                            prevPoint = lineTo;
                        }
                    }
                    pointCache.put(key, temp);
                }
                // Rounds up, so any positive percent shows at least one point. For example, 0.5 of
                // 400 points strokes the first 200, and the 200th becomes the ring centre.
                int count = (int) Math.ceil(percent * temp.size());
                for (int i = 0; i < count; i++) {
                    PointF lineTo = temp.get(i);
                    c.lineTo(lineTo.x, lineTo.y);
                    if (i == count - 1) {
                        last = lineTo;
                    }
                }
            }

            canvas.drawPath(c, strokePaint);

            // The ring marks the curve's visible end: endPoint at full percent, otherwise the last
            // revealed sample.
            drawRing(canvas, last.x, last.y);
        }

    }

    /**
     * The outer circle (stroke width + 2dp) is painted first and the inner one over it. Swapping
     * the order would hide the inner colour.
     */
    private void drawRing(Canvas canvas, float centerX, float centerY) {
        Paint mPaint;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float mRadiusInside = strokeWidth;
        float mRadiusOutside = strokeWidth + DensityUtils.dpToPx(getContext(), 2.0F);
        mPaint.setColor(ringOuterColor);
        canvas.drawCircle(centerX, centerY, mRadiusOutside, mPaint);
        mPaint.setColor(ringInnerColor);
        canvas.drawCircle(centerX, centerY, mRadiusInside, mPaint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Stroke width is one twentieth of the height, rounded up, overriding any XML value. For
        // example, h = 200 gives 10.
        strokeWidth = (float) Math.ceil(viewHeight / 20f);
        if (textPaint != null) {
            textPaint.setShadowLayer(strokeWidth, strokeWidth / 2, strokeWidth / 2, Color.parseColor("#4C000000"));
        }
        if (strokePaint != null) {
            strokePaint.setShadowLayer(strokeWidth, strokeWidth / 2, strokeWidth / 2, Color.parseColor("#4C000000"));
        }

        // With stroke s: start (2s, h−2s), end (w−3s, 3s). The control point sits midway in x at
        // the start's height, so the curve leaves flat and climbs toward the end.
        startPoint = new PointF(strokeWidth * 2, viewHeight - strokeWidth * 2);
        endPoint = new PointF(viewWidth - strokeWidth * 3, strokeWidth * 3);
        controlPoint = new PointF((endPoint.x + startPoint.x) / 2, startPoint.y);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Updates the paint and requests a redraw. Unlike the other setters, the change shows at once.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        postInvalidate();
    }


    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public int getColorStart() {
        return colorStart;
    }

    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
        strokePaint.setColor(colorStart);
    }

    public int getColorEnd() {
        return colorEnd;
    }

    public void setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
    }

    public int getRingInnerColor() {
        return ringInnerColor;
    }

    public void setRingInnerColor(int ringInnerColor) {
        this.ringInnerColor = ringInnerColor;
    }

    public int getRingOuterColor() {
        return ringOuterColor;
    }

    public void setRingOuterColor(int ringOuterColor) {
        this.ringOuterColor = ringOuterColor;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Stores the value only; it takes effect at the next onDraw. Values above 1 are not clamped.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    private ValueAnimator animator;

    /**
     * Replaces any running animation, then animates 0→1000 over the system long-animation time.
     * Each step is mapped to percent in [0, 1] and triggers a redraw.
     */
    public void startAnimation() {
        if (animator != null) {
            stopAnimation();
        }
        animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The first frame saves the paused state and clears it, so frames are drawn while
                // animating even if the chart was paused.
                if (value == 0) {
                    wasPaused = paused;
                    paused = false;
                }
                setPercent(value * 1.F / 1000);
                postInvalidate();
            }
        });
        animator.start();
    }

    /**
     * Cancels only a running animator, but always drops the reference. After this, reaching the
     * full percent no longer restores the saved paused state.
     */
    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }
}
