/*
 * Draws a ring-shaped progress indicator: a layered background track, five tick marks at fixed
 * fractions of the sweep, a secondary arc, a primary arc, white ticks over the reached part of the
 * primary arc, and a centered percentage with a caption below it. The progress setters clamp
 * values to 0..100, then either invalidate or start a ValueAnimator that moves animatedProgress
 * from 0 to the primary progress. While the animating flag is set, onDraw draws both arcs at
 * animatedProgress instead of their stored values. Arc geometry, the round-cap angle and the
 * gradient color pairs are computed at the first draw and cached until setStrokeWidth clears
 * arcRect.
 */
package com.melsanor.qbank.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welbefen.util.DensityUtils;
import com.melsanor.qbank.R;

public class RingProgressBar2 extends View {

    /**
     * 默认的进度条最大值
     */
    private static final float MAX_PROGRESS = 10000;

    /*
     * paints in the view
     */
    private Paint progressPaint, backgroundPaint, secondaryPaint, fillPaint;
    private TextPaint textPaint; // 主标题的paint
    private TextPaint subTextPaint; // 副标题的paint
    /**
     * Created lazily at the first draw from backgroundColor and backgroundStrokeWidth as they are
     * then, so later changes to those fields do not reach it; whiteTickPaint is built the same
     * way.
     */
    private Paint tickPaint; // 节点paint
    private Paint whiteTickPaint; // 已完成部分的白色节点paint

    /**
     * 进度条的外接正方形矩形范围
     */
    private RectF arcRect;

    /**
     * xfermode used when drawing the primary progress
     */
    private Xfermode xfermode;
    /**
     * Read only once, in initAttributes, to build xfermode; changing it afterwards has no effect,
     * so setXfermode is the way to change the mode.
     */
    private PorterDuff.Mode porterDuffMode = PorterDuff.Mode.SRC_ATOP;

    /**
     * 开始角度及扫描角度
     */
    private int startAngle, sweepAngle;

    /**
     * progress of the primary progress
     */
    private float progress;
    /**
     * Percent value written by the animator's update listener in 0.01 steps from 0 up to progress;
     * onDraw reads it for both arcs and the white ticks while animating is true.
     */
    private float animatedProgress;

    /**
     * progress of the secondary progress
     */
    private float secondaryProgress;

    /**
     * if enable the gradient color
     */
    private boolean gradientEnabled = false;

    /**
     * is animating
     */
    private boolean animating = false;

    /**
     * animation duration
     */
    private long animationDuration = DEFAULT_DURATION;
    /**
     * Serves both as the initial animationDuration and as the duration used by setProgressAnimated
     * and setSecondaryProgressAnimated.
     */
    private static final long DEFAULT_DURATION = 1500L;

    /**
     * animator of the primary progress
     */
    private ValueAnimator animator;

    /**
     * the radius of the shape
     */
    private float arcRadius;

    /**
     * background color and stroke width
     */
    private int backgroundColor, progressColor, secondaryProgressColor;
    /**
     * backgroundStrokeWidth is the width of the thin outlines and ticks; onDraw paints the track
     * white at strokeWidth minus twice this value, leaving an outline of this width on each side
     * of the track.
     */
    private float strokeWidth, backgroundStrokeWidth;

    /**
     * text color and size
     */
    private float textSize, subTextSize;
    private int textColor, subTextColor;

    /*
     * gradient colors
     */
    private int[] progressGradientColors, secondaryGradientColors;
    /**
     * Despite the names these hold full ARGB colors used as the first gradient stop; by default
     * each is the matching progress color with its alpha replaced by 106 of 255, about 42%
     * opacity.
     */
    private int progressGradientStartAlpha, secondaryGradientStartAlpha;

    /**
     * the calculated params of gradient effect
     */
    private float halfStrokeWidth, centerX, centerY, tickCount;

    //The thread ID
    private long ownerThreadId;

    /**
     * Inflation constructor; all setup happens in initAttributes, which must run before measuring
     * or drawing because both use the paints it creates.
     */
    public RingProgressBar2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Passes null attributes, so every value falls back to the defaults given in initAttributes.
     */
    public RingProgressBar2(Context context) {
        this(context, null);
    }

    /**
     * Calls the four-argument View constructor, which exists only from API 21, hence the
     * annotation.
     */
    @RequiresApi(api = 21)
    public RingProgressBar2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initAttributes(context, attrs);
    }


    /**
     * Same as the three-argument form but also records the creating thread's id in ownerThreadId.
     */
    @RequiresApi(api = 21)
    public RingProgressBar2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ownerThreadId = Thread.currentThread().getId();
        initAttributes(context, attrs);
    }


    /**
     * Reads the RingProgressBar styleable by raw index, so each index must match the position of
     * the intended attribute in R.styleable.RingProgressBar; a mismatch reads the wrong attribute
     * or falls back to its default. Then builds every paint that onMeasure and onDraw use.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.RingProgressBar);

        //Initial angle settings
        startAngle = attributes.getInt(10, 0);
        // A default of 360 draws a closed ring; smaller values draw an open arc starting at
        // startAngle, in degrees clockwise from 3 o'clock.
        sweepAngle = attributes.getInt(14, 360);

        //Initial progress settings
        progress = attributes.getFloat(4, 0);
        // Values read here are not clamped; only the setters limit progress to 0..100, and
        // drawProgressArc draws nothing for values outside 0 < p <= 100.
        secondaryProgress = attributes.getFloat(8, 0);


        //Initial color settings
        progressColor = attributes.getColor(5,
                Color.parseColor("#FFA600"));
        secondaryProgressColor = attributes.getColor(9,
                Color.parseColor("#AFEDED"));
        backgroundColor = attributes.getColor(0,
                Color.parseColor("#40999999"));

        //Initial stroke width settings
        strokeWidth = attributes.getDimension(11,
                DensityUtils.dpToPx(context, 7f)); // default value is 7dp
        backgroundStrokeWidth = attributes.getDimension(1,
                strokeWidth); // default value is as same as progress stroke width

        //Initial text size and color settings
        textSize = attributes.getDimension(16,
                DensityUtils.dpToPx(context, 24f)); // default value is 24dp
        subTextSize = attributes.getDimension(13,
                DensityUtils.dpToPx(context, 12f)); // default value is 12dp
        textColor = attributes.getColor(15,
                Color.parseColor("#FFA600"));
        subTextColor = attributes.getColor(12,
                Color.parseColor("#999999"));

        // gradient color effect switch
        gradientEnabled = attributes.getBoolean(3, false);

        // The default is built from the already-resolved progressColor, so this line must stay
        // after progressColor is read.
        progressGradientStartAlpha = attributes.getColor(2,
                Color.argb(106, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
        secondaryGradientStartAlpha = attributes.getColor(7,
                Color.argb(106, Color.red(secondaryProgressColor), Color.green(secondaryProgressColor), Color.blue(secondaryProgressColor)));

        // Built once from porterDuffMode and only attached to progressPaint inside onDraw, just
        // before the primary arc.
        xfermode = new PorterDuffXfermode(porterDuffMode);

        //Attributes values recycle
        attributes.recycle();

        //The first progress paint
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The cap set here is replaced on every draw by drawProgressArc, which picks ROUND or, for
        // a full 360-degree ring at 100, SQUARE.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);

        //The secondary progress paint
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setColor(secondaryProgressColor);
        secondaryPaint.setStrokeWidth(strokeWidth);

        //The third background paint
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        // Color and stroke width of this paint are set again several times during each onDraw, so
        // these values only matter until the first draw.
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        //The fourth inner fill background paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // The fifth text paint
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        // textPaint drives both the measured width and height in onMeasure and the percentage text
        // in onDraw.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        subTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        subTextPaint.setColor(subTextColor);
        subTextPaint.setTextSize(subTextSize);
    }

    /**
     * Sizes the view from fixed sample strings rather than the current text, so the wrap_content
     * size does not change as progress changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Add support of wrap_content mode.
        float tvWidth = textPaint.measureText("70%");
        float subTvWidth = subTextPaint.measureText("完成度");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Uses 80% of the font's ascent-to-descent height as the line height for sizing.
        float tvHeight = (fm.descent - fm.ascent) * 0.8f;
        Paint.FontMetrics fm2 = subTextPaint.getFontMetrics();
        float subTvHeight = (fm2.descent - fm2.ascent) * 0.8f;
        int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        float horizontalSpace = getPaddingLeft() + getPaddingRight() + strokeWidth * 2;
        // Room for twice the wider sample string plus horizontal padding and two strokes; sample
        // widths 60 and 40, no padding and strokeWidth 20 give 60*2 + 40 = 160.
        int widthExpected = (int) Math.ceil(Math.max(tvWidth, subTvWidth) * 2 + horizontalSpace);
        int minHeight = (int) Math.ceil(getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight());
        // Two primary-text heights and two sub-text heights plus vertical padding and two strokes.
        int heightExpected = (int) Math.ceil(tvHeight * 2 + (getPaddingBottom() + getPaddingTop() + strokeWidth * 2) + subTvHeight * 2);
        // the view is always square, using the larger of the two resolved sizes
        int size = Math.max(resolveSizeAndState(Math.max(minWidth, widthExpected), widthMeasureSpec, 1),
                resolveSizeAndState(Math.max(minHeight, heightExpected), heightMeasureSpec, 0));
        setMeasuredDimension(size, size);
    }

    /**
     * Draws in a fixed order so later layers cover earlier ones: background track, grey ticks,
     * secondary arc, primary arc, white ticks, then text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry and gradient colors are computed once, at the first draw. Later changes to
        // size, padding or progressColor do not reach arcRect, arcRadius, tickCount or the
        // gradient arrays; setStrokeWidth makes the next draw compute them again.
        if (arcRect == null) {
            //Circle color and stroke settings
            float strokeWidthXdiv2 = strokeWidth / 2;
            // Insets by padding plus half the stroke so the stroke's outer edge meets the padding;
            // a 200px view with no padding and strokeWidth 20 gives a rect from 10 to 190, width
            // 180, so arcRadius is 90.
            arcRect = new RectF(getPaddingLeft() + strokeWidthXdiv2, getPaddingTop() + strokeWidthXdiv2,
                    getWidth() - getPaddingRight() - strokeWidthXdiv2,
                    getHeight() - getPaddingBottom() - strokeWidthXdiv2);
            arcRadius = arcRect.width() / 2;

            halfStrokeWidth = strokeWidth / 2;
            centerX = arcRect.left + arcRadius;
            centerY = arcRect.top + arcRadius;
            // Degrees of arc whose length equals strokeWidth, which is what the two half-stroke
            // round caps add together: strokeWidth*360/(pi*diameter). With strokeWidth 20 and
            // width 180 that is 12.73, rounded up to 13.
            tickCount = (float) Math.ceil(strokeWidth * 360 / Math.PI / arcRect.width()); // 圆角端点所占的角度

            // Pairs of start color and full color; the non-gradient path uses index 1, so the
            // order matters.
            progressGradientColors = new int[]{progressGradientStartAlpha, progressColor};
            secondaryGradientColors = new int[]{secondaryGradientStartAlpha, secondaryProgressColor};
        }

        //Draw the outer two and inner circle progress bar
        canvas.save();

        // draw background
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        // Three passes build the track: a full-width stroke in backgroundColor, a white stroke
        // narrower by twice backgroundStrokeWidth on top, then a thin inner ring. With strokeWidth
        // 20 and backgroundStrokeWidth 2 the white stroke is 16 wide, leaving 2px outlines on both
        // edges.
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, backgroundPaint);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStrokeWidth(strokeWidth - backgroundStrokeWidth * 2);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, backgroundPaint);

        // Keeps the red, green and blue bytes of backgroundColor and replaces its alpha with 0x99,
        // 153 of 255; 0x40112233 becomes 0x99112233.
        int halfBackgroundColor = (0xff0000 & backgroundColor) >> 16 << 16 | 0x99000000 |
                (0xff00 & backgroundColor) >> 8 << 8 | 0xff & backgroundColor;
        backgroundPaint.setColor(halfBackgroundColor);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        // Shrinks the rect by one and a half strokes minus one outline width; strokeWidth 20 and
        // backgroundStrokeWidth 2 give extra 28, so with arcRadius 90 the thin ring sits at radius
        // 62, inside the track's inner edge at 80.
        float extra = strokeWidth * 3.0f / 2 - backgroundStrokeWidth;
        RectF backRect = new RectF(arcRect.left + extra,
                arcRect.top + extra,
                arcRect.right - extra,
                arcRect.bottom - extra);
        canvas.drawArc(backRect, startAngle, sweepAngle, false, backgroundPaint);
        canvas.restore();


        //draw tick
        RectF layerRect = new RectF(0, 0, getWidth(), getHeight());
        // Ticks go into an offscreen layer covering the whole view, composited back at
        // restoreToCount.
        int saveCount = canvas.saveLayer(layerRect, progressPaint, Canvas.ALL_SAVE_FLAG);
        if (tickPaint == null) {
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setColor(backgroundColor);
            tickPaint.setStrokeWidth(backgroundStrokeWidth);
        }

        // Fractions of the sweep where ticks sit; they must stay ascending because the white-tick
        // loop stops at the first one not reached.
        float[] ticks = {0.1f, 0.3f, 0.5f, 0.7f, 0.9f};
        // Half the stroke on each side of the arc's centerline, so each tick spans the full track
        // width.
        float endOffset = strokeWidth / 2;
        for (int i = 0; i < ticks.length; i++) {
            float tickAngle = sweepAngle * ticks[i];
            // Inner and outer end points on the same radial line; degrees are converted to radians
            // and, since canvas y grows downward, angles run clockwise from 3 o'clock. With
            // startAngle 0, sweepAngle 360 and fraction 0.5 the tick sits at 180 degrees, on the
            // left.
            float x = (float) (centerX + (arcRadius - endOffset) * Math.cos(
                    (tickAngle + startAngle) * Math.PI / 180));
            float y = (float) (centerY + (arcRadius - endOffset) * Math.sin(
                    (tickAngle + startAngle) * Math.PI / 180));

            float x1 = (float) (centerX + (arcRadius + endOffset) * Math.cos(
                    (tickAngle + startAngle) * Math.PI / 180));
            float y1 = (float) (centerY + (arcRadius + endOffset)
                    * Math.sin((tickAngle + startAngle) * Math.PI / 180));
            canvas.drawLine(x, y, x1, y1, tickPaint);
        }
        canvas.restoreToCount(saveCount);
        canvas.save();


        // Draw the second arc and tick
        float secondaryDrawProgress = animating ? animatedProgress : secondaryProgress;
        drawProgressArc(secondaryDrawProgress, secondaryPaint,
                secondaryGradientColors, canvas, arcRect, arcRadius, halfStrokeWidth,
                centerX, centerY, tickCount);

        // Draw the first progress arc and tick
        progressPaint.setXfermode(xfermode);
        float primaryDrawProgress = animating ? animatedProgress : progress;
        drawProgressArc(primaryDrawProgress, progressPaint,
                progressGradientColors, canvas, arcRect, arcRadius, halfStrokeWidth,
                centerX, centerY, tickCount);
        canvas.restore();


        //draw white tick
        saveCount = canvas.saveLayer(layerRect, progressPaint, Canvas.ALL_SAVE_FLAG);
        if (whiteTickPaint == null) {
            whiteTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whiteTickPaint.setStyle(Paint.Style.STROKE);
            whiteTickPaint.setColor(Color.WHITE);
            whiteTickPaint.setStrokeWidth(backgroundStrokeWidth);
        }
        for (int i = 0; i < ticks.length; i++) {
            float tickAngle = sweepAngle * ticks[i];
            float x = (float) (centerX + (arcRadius - endOffset + backgroundStrokeWidth) * Math.cos(
                    (tickAngle + startAngle) * Math.PI / 180));
            float y = (float) (centerY + (arcRadius - endOffset + backgroundStrokeWidth) * Math.sin(
                    (tickAngle + startAngle) * Math.PI / 180));
            float x1 = (float) (centerX + (arcRadius + endOffset - backgroundStrokeWidth) * Math.cos(
                    (tickAngle + startAngle) * Math.PI / 180));
            float y1 = (float) (centerY + (arcRadius + endOffset - backgroundStrokeWidth)
                    * Math.sin((tickAngle + startAngle) * Math.PI / 180));

            // A tick at fraction f turns white once the primary progress reaches round(f*100)
            // percent; progress 55 whitens the ticks at 10, 30 and 50, and the loop stops at 70.
            if (Math.round(ticks[i] * 100) <= primaryDrawProgress) {
                canvas.drawLine(x, y, x1, y1, whiteTickPaint);
            } else {
                break;
            }
        }
        canvas.restoreToCount(saveCount);

        // Draw text
        if (textSize > 0) {
            canvas.save();
            // Shows the stored progress rather than animatedProgress, so the number shows the
            // target while the arc animates; floor drops the fraction and %2d pads one-digit
            // values, so 5.7 prints as " 5%".
            String text = String.format("%2d%%", (int) Math.floor(progress));
            float textWidth = textPaint.measureText(text);
            Paint.FontMetricsInt fontMetricsInt = subTextPaint.getFontMetricsInt();
            float x = (getWidth() - textWidth) / 2;
            int y = getHeight() / 2;
            // The baseline sits at the vertical center plus subTextPaint's descent, placing the
            // percentage just above the center line.
            canvas.drawText(text, x, y + fontMetricsInt.descent, textPaint);

            float subTextWidth = subTextPaint.measureText("完成度");
            Paint.FontMetricsInt fontMetrics = subTextPaint.getFontMetricsInt();
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;
            // The caption's baseline is one sub-text line height plus 7dp below the center.
            canvas.drawText("完成度", (getWidth() - subTextWidth) / 2,
                    fontHeight + y + DensityUtils.dpToPx(getContext(), 7f), subTextPaint);
            canvas.restore();
        }
    }

    /**
     * Cancelling stops the update listener from requesting redraws of a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Maps progress in percent onto the sweep: with sweepAngle 360, progress 25 gives 90 degrees.
     * Draws only for 0 < progress <= 100. Paint, geometry and colors come from the arguments,
     * which shadow the fields of the same names.
     */
    private void drawProgressArc(float progress, Paint progressPaint, int[] gradientColors, Canvas canvas,
                                 RectF arcRect, float arcRadius, float halfStrokeWidth, float centerX, float centerY, float tickCount) {
        float drawProgress;
        float endX, endY;
        drawProgress = sweepAngle * progress / 100;
        if (progress > 0 && progress < 100) {
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            if (gradientEnabled) {
                Matrix matrix = new Matrix();
                SweepGradient gradient = new SweepGradient(centerX, centerY,
                        gradientColors, new float[]{0, (drawProgress + tickCount) / 360 > 1 ? 1 : (drawProgress + tickCount) / 360});
                matrix.setRotate(startAngle - tickCount, centerX, centerY);
                gradient.setLocalMatrix(matrix);
                progressPaint.setShader(gradient);
            } else {
                // The shader must be cleared here, since a shader left from a gradient draw would
                // override the plain color.
                progressPaint.setColor(gradientColors[1]);
                progressPaint.setShader(null);
            }
            // When the arc plus its caps would reach the end of the sweep, the arc is shortened to
            // sweepAngle - tickCount so the caps stay inside it; sweepAngle 360, tickCount 13 and
            // progress 98 (352.8 degrees) draw 347 degrees.
            if (drawProgress + tickCount >= sweepAngle) {
                canvas.drawArc(arcRect, startAngle, sweepAngle - tickCount, false, progressPaint);
                endX = (float) (centerX + arcRadius * Math.cos(
                        (startAngle + sweepAngle - tickCount) * Math.PI / 180));
                endY = (float) (centerX + arcRadius * Math.sin(
                        (startAngle + sweepAngle - tickCount) * Math.PI / 180));
            } else {
                canvas.drawArc(arcRect, startAngle, drawProgress, false, progressPaint);
                endX = (float) (centerX + arcRadius * Math.cos(
                        (startAngle + drawProgress) * Math.PI / 180));
                endY = (float) (centerX + Math.sin(
                        (startAngle + drawProgress) * Math.PI / 180) * arcRadius);
            }
        } else if (progress == 100) {
            // A full 360-degree ring closes on itself, so SQUARE caps are used; a partial sweep at
            // 100 keeps round ends.
            if (sweepAngle < 360) {
                progressPaint.setStrokeCap(Paint.Cap.ROUND);
            } else {
                progressPaint.setStrokeCap(Paint.Cap.SQUARE);
            }

            if (gradientEnabled) {
                Matrix matrix = new Matrix();
                SweepGradient gradient = new SweepGradient(centerX, centerY,
                        gradientColors, new float[]{0, (drawProgress + tickCount) / 360 > 1 ? 1 : (drawProgress + tickCount) / 360});
                matrix.setRotate(startAngle - tickCount, centerX, centerY);
                gradient.setLocalMatrix(matrix);
                progressPaint.setShader(gradient);
            } else {
                progressPaint.setColor(gradientColors[1]);
                progressPaint.setShader(null);
            }
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);
        }
    }

    /**
     * start progress animation
     */
    public void startAnimation() {
        // Cancelling the old animator before building a new one keeps two animators from writing
        // animatedProgress at once. The flag is not cleared here when the animation ends; a setter
        // call with zero duration clears it.
        animating = true;
        if (animator != null) {
            animator.cancel();
        }
        initAnimator();
        animator.start();
    }

    /**
     * Attaches to the current animator only, so call it after startAnimation; each start builds a
     * new animator and earlier listeners are not carried over.
     */
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /**
     * Use a value animator to animate the progress from 0 to the current progress.
     */
    private void initAnimator() {
        // Animates integer hundredths of a percent so the int animator gives 0.01 steps: progress
        // 42.5 runs from 0 to 4250 and the listener divides back to 42.5.
        animator = ValueAnimator.ofInt(0, (int) (progress * 100));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = ((Integer) animation.getAnimatedValue()) / 100.0f;
                // postInvalidate may be called from any thread.
                postInvalidate();
            }
        });
        // Uses the duration stored by the most recent setter call with a positive duration.
        animator.setDuration(this.animationDuration);
        animator.setInterpolator(new LinearInterpolator());
    }


    //==============================================================================================
    // Getters and Setters
    //==============================================================================================

    /**
     * Get the start angle
     */
    public int getStartAngle() {
        return startAngle;
    }

    /**
     * Set the start angle
     */
    public void setStartAngle(int startAngle) {
        // Takes effect at the next draw; no redraw is requested here.
        this.startAngle = startAngle;
    }

    /**
     * Get the sweep angle
     */
    public int getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Set the sweep angle
     */
    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }


    /**
     * Return the progress of the first progress bar
     *
     * @return the progress
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(float progress) {
        // Zero duration clears animating and redraws with the stored value.
        setProgressWithDuration(progress, 0L);
    }

    public void setProgressAnimated(float progress, boolean isNewCardDifficult) {
        // Always animates over DEFAULT_DURATION, from 0 to the new value.
        setProgressWithDuration(progress, DEFAULT_DURATION);
    }

    public void setProgressWithDuration(float progress, long animationDuratioin) {
        if (animationDuratioin > 0) {
            animating = true;
            this.animationDuration = animationDuratioin;
        } else {
            animating = false;
        }
        // Clamps to 0..100, so 120 becomes 100 and -5 becomes 0; when animating, the animator
        // targets this clamped value.
        this.progress = progress < 0 ? 0 : (progress > 100 ? 100 : progress);
        if (animating) {
            startAnimation();
        } else if (isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private boolean isMainThread() {
        // Looper.isCurrentThread exists from API 23; older versions compare the current thread
        // with the main looper's thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        } else {
            return Thread.currentThread() == Looper.getMainLooper().getThread();
        }
    }

    /**
     * Return the progress of the second progress bar
     *
     * @return the secondary progress
     */
    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Set the progress to a specific value of the secondary progress
     */
    public void setSecondaryProgress(float secondaryProgress) {
        setSecondaryProgressWithDuration(secondaryProgress, 0L);
    }

    public void setSecondaryProgressAnimated(float secondaryProgress, boolean animate) {
        setSecondaryProgressWithDuration(secondaryProgress, DEFAULT_DURATION);
    }

    public void setSecondaryProgressWithDuration(float secondaryProgress, long animationDuratioin) {
        // A positive duration only stores animationDuration for the next primary animation; the
        // secondary value itself is not animated. A zero duration clears animating, so onDraw
        // switches both arcs back to their stored values even if the primary animator is still
        // running.
        if (animationDuratioin > 0) {
            this.animationDuration = animationDuratioin;
        } else {
            animating = false;
        }
        this.secondaryProgress = secondaryProgress < 0 ? 0 : (secondaryProgress > 100 ? 100 : secondaryProgress);
        if (isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Get the progress color
     *
     * @return the color
     */
    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Set the progress color
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * Get the secondary progress color
     *
     * @return the color
     */
    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    /**
     * Set the secondary progress color
     */
    public void setSecondaryProgressColor(int secondaryProgressColor) {
        // Read by onDraw only when the gradient arrays are rebuilt at a draw with arcRect null;
        // secondaryGradientStartAlpha keeps the value derived at construction.
        this.secondaryProgressColor = secondaryProgressColor;
    }

    /**
     * Get the background color
     *
     * @return the color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the background color
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Overrides View.setBackgroundColor without calling super, so the view's own background is
        // left unchanged; the value colors the track and inner ring from the next draw, while
        // tickPaint keeps the color it had when first created.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Get the stroke width
     *
     * @return the stroke width
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Set the stroke width
     */
    public void setStrokeWidth(float strokeWidth) {
        // Clearing arcRect makes the next draw recompute the rect, radius, center, tickCount and
        // gradient arrays for the new width; no redraw or re-measure is requested here.
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setStrokeWidth(strokeWidth);
        arcRect = null;
    }

    /**
     * Get the first progress paint.
     *
     * @return the first progress paint
     */
    public Paint getPaint() {
        return progressPaint;
    }

    /**
     * Customize the first progress paint style,
     * just like the color, stroke width, width, etc.
     */
    public void setPaint(Paint paint) {
        // onDraw still sets the cap, color or shader and the xfermode on this paint every draw and
        // uses it for saveLayer, so those properties of the supplied paint are overwritten.
        this.progressPaint = paint;
    }

    /**
     * Get the background paint
     *
     * @return the background paint
     */
    public Paint getBGPaint() {
        return backgroundPaint;
    }

    /**
     * Customize the background paint style,
     * just like the color, stroke width, width, etc.
     */
    public void setBGPaint(Paint paint) {
        // onDraw overwrites this paint's cap, color and stroke width on every draw.
        this.backgroundPaint = paint;
    }

    /**
     * Get the second progress paint.
     *
     * @return the Second progress paint
     */
    public Paint getSecondPaint() {
        return secondaryPaint;
    }

    /**
     * Customize the secondary progress paint style,
     * just like the color, stroke width, width, etc.
     */
    public void setSecondPaint(Paint paint) {
        // drawProgressArc overwrites this paint's cap and its color or shader on every draw.
        this.secondaryPaint = paint;
    }

    /**
     * Get the paint of text in the center of the view.
     *
     * @return the text paint
     */
    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Customize the text paint style,
     * just like the color, stroke width, width, etc.
     */
    public void setTextPaint(TextPaint paint) {
        // Also used by onMeasure; the textSize and textColor fields are not updated from the new
        // paint.
        this.textPaint = paint;
    }

    public TextPaint getTextPaint2() {
        return subTextPaint;
    }

    public void setTextPaint2(TextPaint subTextPaint) {
        this.subTextPaint = subTextPaint;
    }

    /**
     * Get the size of the text
     *
     * @return the text size
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Set the size of the text
     */
    public void setTextSize(float textSize) {
        // A size of 0 or less makes onDraw skip both the percentage and the caption; no re-measure
        // is requested.
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    public float getSubTextSize() {
        return subTextSize;
    }

    public void setSubTextSize(float subTextSize) {
        this.subTextSize = subTextSize;
    }

    /**
     * Get the color of the text
     *
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Set the color of the text
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
    }


    public Xfermode getXfermode() {
        return xfermode;
    }

    /**
     * 设置绘制主进度时使用的Xfermode
     */
    public void setXfermode(Xfermode xfermode) {
        this.xfermode = xfermode;
    }
}
