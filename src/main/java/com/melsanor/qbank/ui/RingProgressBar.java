/*
 * Draws a ring-shaped progress view: a background arc over the configured sweep, then a
 * secondary-progress arc, then the primary arc on top using a SRC_ATOP transfer mode, plus a
 * centered percentage and a fixed caption beneath it. initAttributes reads the XML attributes and
 * builds every paint once. onDraw computes the ring geometry on its first run and caches it in
 * fields. The progress setters clamp values to 0..100 and either repaint at once or start a
 * ValueAnimator. While that animator runs, animating is true and both arcs draw animatedProgress
 * instead of their own values.
 */
package com.melsanor.qbank.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

/**
 * 对环形进度条增加了次进度的效果
 */
public class RingProgressBar extends View {

    /**
     * Animation length in milliseconds, used by the animated setters and as the starting
     * animationDuration.
     */
    private static final long DEFAULT_DURATION = 1500L;
    private static final float MAX_SCALE=10000;

    /**
     * Degrees in Canvas.drawArc terms: 0 is at three o'clock and angles grow clockwise. sweepAngle
     * is the full track and also the length that progress 100 fills.
     */
    private int startAngle;
    private int sweepAngle;

    /**
     * Both values are percentages; the setters clamp them to 0..100, but the values read from XML
     * in initAttributes are stored without clamping.
     */
    private float progress;
    private float secondaryProgress;

    private int progressColor;
    private int secondaryProgressColor;
    private int backgroundColor;

    /**
     * Start colors of the sweep gradients; the end colors are progressColor and
     * secondaryProgressColor.
     */
    private int progressAlphaColor;
    private int secondaryAlphaColor;

    private float strokeWidth;
    private float bgStrokeWidth;

    private float textSize;
    private float subTextSize;
    private int textColor;
    private int subTextColor;

    private Paint paint;
    private Paint secondPaint;
    private Paint bgPaint;
    private Paint fillPaint;


    private TextPaint textPaint;
    private TextPaint textPaint2;

    /**
     * SRC_ATOP keeps the source only where the destination already has coverage, so the primary
     * arc shows over pixels drawn before it.
     */
    private Xfermode xfermode;
    private PorterDuff.Mode xfermodeMode = PorterDuff.Mode.SRC_ATOP;

    /**
     * Stays null until the first onDraw and serves as the flag for the one-time geometry setup
     * there.
     */
    private RectF arcBounds;

    private float radius;
    private float halfStrokeWidth;
    private float centerX;
    private float centerY;
    /**
     * Worked example: strokeWidth 20 and an arcBounds width of 200 give ceil(20*360/π/200) =
     * ceil(11.46) = 12 degrees.
     */
    private float capSweep;

    private int[] progressColors;
    private int[] secondaryColors;

    private boolean gradientEnabled = false;

    /**
     * While true, onDraw draws both arcs at animatedProgress; the end listener in initAnimator
     * sets it back to false.
     */
    private boolean animating = false;
    private long animationDuration = DEFAULT_DURATION;
    private ValueAnimator animator;
    private float animatedProgress;
    private long mainThreadId;


    public RingProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The one- and two-argument constructors share this path, so attributes are read the same way
     * whichever is used.
     */
    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mainThreadId = Thread.currentThread().getId();
        initAttributes(context, attrs);
    }


    /**
     * The styled attributes are read by raw index into R.styleable.RingProgressBar, so these
     * indices must follow the order of that styleable. Some defaults depend on earlier reads:
     * bgStrokeWidth defaults to strokeWidth, and the alpha colors derive from the two progress
     * colors, so those lines must stay after the values they use.
     */
    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
        startAngle = typedArray.getInt(10, 0);
        sweepAngle = typedArray.getInt(14, 360);
        progress = typedArray.getFloat(4, 0);
        secondaryProgress = typedArray.getFloat(8, 0);

        progressColor = typedArray.getColor(5, Color.parseColor("#FFA600"));
        secondaryProgressColor = typedArray.getColor(9, Color.parseColor("#AFEDED"));
        backgroundColor = typedArray.getColor(0, Color.parseColor("#40999999"));

        strokeWidth = typedArray.getDimension(11, DensityUtils.dpToPx(context, 7f));
        bgStrokeWidth = typedArray.getDimension(1, strokeWidth);

        textSize = typedArray.getDimension(16, DensityUtils.dpToPx(context,24f));
        subTextSize = typedArray.getDimension(13,DensityUtils.dpToPx(context,12f));

        textColor = typedArray.getColor(15, Color.parseColor("#FFA600"));
        subTextColor = typedArray.getColor(12, Color.parseColor("#999999"));

        gradientEnabled = typedArray.getBoolean(3, false);

        progressAlphaColor = typedArray.getColor(2, Color.argb(106, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
        secondaryAlphaColor = typedArray.getColor(7, Color.argb(106, Color.red(secondaryProgressColor), Color.green(secondaryProgressColor), Color.blue(secondaryProgressColor)));

        xfermode = new PorterDuffXfermode(xfermodeMode);


        // The TypedArray is recycled only after the last get call, because reading after recycle
        // is not allowed.
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true); // 去除锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);

        secondPaint = new Paint();
        secondPaint.setAntiAlias(true); // 去除锯齿
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
        secondPaint.setColor(secondaryProgressColor);
        secondPaint.setStrokeWidth(strokeWidth);

        // No stroke cap is set here, so the background arc keeps Paint's default butt ends while
        // the progress paints use round ends.
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true); // 去除锯齿
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(backgroundColor);
        bgPaint.setStrokeWidth(bgStrokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true); // 去除锯齿
        fillPaint.setStyle(Paint.Style.FILL);


        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint2.setColor(subTextColor);
        textPaint2.setTextSize(subTextSize);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Despite its name, lineHeight is the width of a sample percentage string, and lineWidth
        // is the width of the caption.
        float lineHeight = textPaint.measureText("70%");
        float lineWidth = textPaint2.measureText("完成度");

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float lineHeight2 = (fontMetrics.descent - fontMetrics.ascent) * 0.8f;

        Paint.FontMetrics fontMetrics2 = textPaint2.getFontMetrics();
        float lineHeight3 = (fontMetrics2.descent - fontMetrics2.ascent) * 0.8f;

        int expectWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // Room for the ring stroke on both sides plus twice the wider text sample, so the text
        // fits inside the ring.
        int expectWidth2 = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + strokeWidth * 2 + Math.max(lineHeight, lineWidth) * 2);

        int expectHeight = (int) Math.ceil(getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight());
        // Height allows two strokes plus twice 80% of each text line height, matching the two
        // stacked lines drawn in onDraw.
        int expectHeight2 = (int) Math.ceil(getPaddingBottom() + getPaddingTop() + strokeWidth * 2 + lineHeight2 * 2 + lineHeight3 * 2);
        int width = Math.max(expectWidth, expectWidth2);
        int height = Math.max(expectHeight, expectHeight2);

        // The larger resolved dimension is used for both sides, so the view is always square;
        // onDraw relies on this when it derives centerY from a radius taken from the width.
        width = Math.max(resolveSizeAndState(width, widthMeasureSpec, 1), resolveSizeAndState(height, heightMeasureSpec, 0));
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.arcBounds == null) {
            float f = this.strokeWidth / 2.0f;
            // Insetting by half the stroke width keeps the whole stroke inside the padding,
            // because the stroke is centered on the oval's edge.
            this.arcBounds = new RectF(((float) getPaddingLeft()) + f, ((float) getPaddingTop()) + f, (((float) getWidth()) - ((float) getPaddingRight())) - f, (((float) getHeight()) - ((float) getPaddingBottom())) - f);
            this.radius = this.arcBounds.width() / 2.0f;
            this.halfStrokeWidth = this.strokeWidth / 2.0f;
            // The center is derived from left/top plus the radius, which matches the true center
            // only because onMeasure makes the view square.
            this.centerX = this.arcBounds.left + radius;
            this.centerY = this.arcBounds.top + radius;
            // angle in degrees covered by one round stroke cap
            this.capSweep = (float) Math.ceil(this.strokeWidth * 360.0f / Math.PI / this.arcBounds.width());
            // Colors run from the translucent start to the solid color, so each gradient brightens
            // toward the leading end of its arc.
            progressColors = new int[]{progressAlphaColor, progressColor};
            secondaryColors = new int[]{secondaryAlphaColor, secondaryProgressColor};
        }

        canvas.save();
        // The background track always spans the full sweepAngle, whatever the progress.
        canvas.drawArc(this.arcBounds, this.startAngle, this.sweepAngle, false, this.bgPaint);
        canvas.restore();


        canvas.save();
        // 绘制进度条
        float sweep = animating ? animatedProgress : secondaryProgress;
        // The secondary arc is drawn first so that the primary arc, drawn next with the transfer
        // mode, composites over it.
        drawArcProgress(sweep, this.secondPaint, secondaryColors, canvas, this.arcBounds, this.radius, this.halfStrokeWidth, this.centerX, this.centerY, this.capSweep);
        // The transfer mode is reapplied on every draw, so a Paint passed to setPaint or a new
        // setXfermode value takes effect on the next draw.
        paint.setXfermode(xfermode);
        float secondSweep = animating ? animatedProgress : progress;
        drawArcProgress(secondSweep, this.paint, progressColors, canvas, this.arcBounds, this.radius, this.halfStrokeWidth, this.centerX, this.centerY, this.capSweep);
        canvas.restore();

        // 绘制文字
        if (textSize > 0) {
            canvas.save();
            // The value is floored and padded to two digits, for example 7.9 gives " 7%" and 100
            // gives "100%". It shows progress, not animatedProgress, so the number stays fixed
            // during an animation.
            String text = String.format("%2d%%", (int) Math.floor((double) progress));
            float textWidth = textPaint.measureText(text);
            Paint.FontMetricsInt fontMetrics = textPaint2.getFontMetricsInt();
            // The percentage baseline sits just below the vertical center, offset by the caption
            // paint's descent.
            float baseline = getHeight() / 2 + fontMetrics.descent;
            canvas.drawText(text, (getWidth() - textWidth) / 2, baseline, textPaint);

            String text2 = "完成度";
            float textWidth2 = textPaint2.measureText(text2);
            Paint.FontMetricsInt fontMetrics2 = textPaint2.getFontMetricsInt();
            float textHeight2 = fontMetrics2.descent - fontMetrics2.ascent;
            // The caption sits one full caption-line height plus 7dp below the center, which
            // places it under the percentage.
            float baseline2 = getHeight() / 2 + textHeight2 + DensityUtils.dpToPx(getContext(), 7f);
            canvas.drawText(text2, (getWidth() - textWidth2) / 2, baseline2, textPaint2);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation when the view leaves the window. A canceled ValueAnimator
        // also calls onAnimationEnd, so animating is reset.
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Draws one progress arc scaled from sweep (a percentage) onto the track, using either a
     * rotated SweepGradient or a solid color. It changes the cap, shader and color of the Paint
     * passed in, so these settings carry over to later draws with that Paint.
     */
    private void drawArcProgress(float sweep, Paint paint, int[] colors, Canvas canvas, RectF oval, float radius, float halfStrokeWidth, float centerX, float centerY, float capSweep) {
        // Values of 0 or below, and above 100, draw nothing; exactly 100 draws the full track.
        if (!(sweep > 0 && sweep < 100)) {
            if (sweep == 100) {
                // A full 360-degree ring gets square caps so the two ends meet flush, while an
                // open arc keeps round ends.
                if (sweepAngle < 360) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                } else {
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                }
                if (gradientEnabled) {
                    Matrix matrix = new Matrix();
                    // SweepGradient starts at 0 degrees, so the matrix rotates it to startAngle.
                    // The stop at sweepAngle/360 makes the color reach full strength at the end of
                    // the track.
                    SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, new float[]{0, sweepAngle / 360f});
                    matrix.setRotate((float) startAngle, centerX, centerY);
                    sweepGradient.setLocalMatrix(matrix);
                    paint.setShader(sweepGradient);
                } else {
                    paint.setColor(colors[1]);
                    paint.setShader(null);
                }
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
            }
            return;
        }

        float progressStartAngle = startAngle;
        // Example: sweepAngle 360 with sweep 50 gives a progressSweep of 180 degrees.
        float progressSweep = sweepAngle * sweep / 100f;
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (gradientEnabled) {
            Matrix matrix = new Matrix();
            // The gradient is stretched over progressSweep plus capSweep and rotated back by
            // capSweep, so the round cap behind the start is also covered. Example: startAngle
            // 270, progressSweep 180 and capSweep 12 give stops 0..0.533 starting at 258 degrees.
            // The position is capped at 1 because gradient stops cannot exceed a full turn.
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, new float[]{0, (progressSweep + capSweep) / 360 > 1 ? 1 : (progressSweep + capSweep) / 360});
            matrix.setRotate(progressStartAngle - capSweep, centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
            paint.setShader(sweepGradient);
        } else {
            paint.setColor(colors[1]);
            paint.setShader(null);
        }

        // When the arc plus its cap would reach the end of the track, the drawn sweep is held at
        // sweepAngle - capSweep. Example: sweepAngle 360, sweep 99 and capSweep 12 give 356.4 + 12
        // ≥ 360, so the arc is drawn with 348 degrees.
        if (progressSweep + capSweep >= sweepAngle) {
            canvas.drawArc(oval, progressStartAngle, sweepAngle - capSweep, false, paint);
            float startX = (float) (centerX + radius * Math.cos((progressStartAngle + sweepAngle - capSweep) * Math.PI / 180));
            float startY = (float) (centerX + radius * Math.sin((progressStartAngle + sweepAngle - capSweep) * Math.PI / 180));
        } else {
            canvas.drawArc(oval, progressStartAngle, progressSweep, false, paint);
            float startX = (float) (centerX + radius * Math.cos((progressStartAngle + progressSweep) * Math.PI / 180));
            float startY = (float) (centerX + radius * Math.sin((progressStartAngle + progressSweep) * Math.PI / 180));
        }

    }

    /**
     * Builds a new animator on every call, so listeners added to an earlier one do not carry over.
     */
    public void startAnimation() {
        this.animating = true;
        initAnimator();
        animator.start();
    }

    /**
     * The animator is only created in initAnimator, so this must follow a startAnimation call and
     * must be called again after each new start.
     */
    public void addAnimatorListener(Animator.AnimatorListener onCompleteListener) {
        animator.addListener(onCompleteListener);
    }

    private void initAnimator() {
        // The animator counts integers from 0 to progress * 100 to keep two decimal places. For
        // example, progress 62.5 runs from 0 to 6250.
        animator = ValueAnimator.ofInt(0, (int) (progress * 100));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The int value is divided by 100 to get back a percentage, so 3125 becomes 31.25.
                // postInvalidate allows the repaint from whichever thread runs the update.
                animatedProgress = (int) animation.getAnimatedValue();
                animatedProgress = animatedProgress/100;
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animation ends, each arc draws its own value again.
                animating = false;
                postInvalidate();
            }
        });
        // The animation runs linearly, so the drawn value grows at a steady rate over
        // animationDuration.
        animator.setDuration(animationDuration);
        animator.setInterpolator(new LinearInterpolator());
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Sets the value and redraws at once, with no animation, because the duration is 0.
     */
    public void setProgress(float progress) {
        setProgressWithDuration(progress, 0);
    }

    /**
     * Animates to the new value over DEFAULT_DURATION.
     */
    public void setProgressAnimated(float progress, boolean enableAnimation) {
        setProgressWithDuration(progress, DEFAULT_DURATION);
    }

    /**
     * A positive duration sets animating and is stored before the clamp, so the animator built in
     * startAnimation picks it up. Zero or a negative duration redraws at once.
     */
    public void setProgressWithDuration(float progress, long duration) {
        if (duration > 0) {
            this.animating = true;
            this.animationDuration = duration;
        } else {
            this.animating = false;
        }
        // Clamped to 0..100, so 120 becomes 100 and -5 becomes 0.
        this.progress = progress < 0 ? 0 : progress > 100 ? 100 : progress;
        if (this.animating) {
            // Animators run only on a looper thread, so other threads start it through post.
            if (isOnMainThread()) {
                startAnimation();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });
            }
        } else {
            if (isOnMainThread()) {
                // invalidate must run on the UI thread, so other threads use postInvalidate
                // instead.
                invalidate();
            } else {
                postInvalidate();
            }
        }

    }

    /**
     * From API 23, Looper.isCurrentThread is used; older versions compare the current thread with
     * the main looper's thread.
     */
    private boolean isOnMainThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float secondaryProgress) {
        setSecondaryProgressWithDuration(secondaryProgress, 0);
    }

    /**
     * Uses DEFAULT_DURATION, which setSecondaryProgressWithDuration only stores.
     */
    public void setSecondaryProgressAnimated(float secondaryProgress, boolean enableAnimation) {
        setSecondaryProgressWithDuration(secondaryProgress, DEFAULT_DURATION);
    }

    /**
     * A positive duration is only stored as animationDuration: no animator starts here, and
     * animating keeps its current value. Zero or a negative duration clears animating, so both
     * arcs go back to drawing their own values.
     */
    public void setSecondaryProgressWithDuration(float secondaryProgress, long duration) {
        if (duration > 0) {
            this.animationDuration = duration;
        } else {
            this.animating = false;
        }
        this.secondaryProgress = secondaryProgress < 0 ? 0 : secondaryProgress > 100 ? 100 : secondaryProgress;
        if (isOnMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Stores the field only. The paints take their colors in initAttributes, and the gradient
     * color arrays are built on the first draw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    public void setSecondaryProgressColor(int secondaryProgressColor) {
        this.secondaryProgressColor = secondaryProgressColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Stores the field only. The paints' stroke widths and the cached arcBounds and capSweep are
     * not updated here.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * The given Paint replaces the primary-arc paint. onDraw sets its transfer mode on each draw,
     * and drawArcProgress sets its cap, shader and color.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getBGPaint() {
        return bgPaint;
    }

    public void setBGPaint(Paint bGPaint) {
        this.bgPaint = bGPaint;
    }

    public Paint getSecondPaint() {
        return secondPaint;
    }

    public void setSecondPaint(Paint secondPaint) {
        this.secondPaint = secondPaint;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public TextPaint getTextPaint2() {
        return textPaint2;
    }

    public void setTextPaint2(TextPaint textPaint2) {
        this.textPaint2 = textPaint2;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getSubTextSize() {
        return subTextSize;
    }

    public void setSubTextSize(float subTextSize) {
        this.subTextSize = subTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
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
     * The field is read on every draw, so a new mode applies to the primary arc from the next
     * redraw on.
     */
    public void setXfermode(Xfermode xfermode) {
        this.xfermode = xfermode;
    }

}
