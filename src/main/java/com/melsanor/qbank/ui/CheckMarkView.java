/*
 * Draws an animated check mark, a two-segment stroke that grows from its left end to its top-right
 * end. The stroke's full path is built once from the view's size, in a runnable posted at
 * construction; onDraw then copies the leading part of it, sized by the animator's progress from 0
 * to 1, and strokes that part. startAnimation applies the current stroke width and color to the
 * paint and runs the animator, which sets progress and invalidates on each frame.
 */
package com.melsanor.qbank.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melsanor.qbank.R;

public class CheckMarkView extends View {
    /**
     * Size in pixels used on both axes when either measure spec is AT_MOST.
     */
    private static final int DEFAULT_SIZE = 150;
    private PathMeasure pathMeasure;
    private Path path;
    private Paint paint;
    /**
     * Full length of the check path, measured in updatePath; onDraw strokes pathLength * progress
     * of it.
     */
    private float pathLength;
    private int strokeColor = 0xFFFFFFFF;
    private float strokeWidth = 8;
    /**
     * Animation fraction from 0 to 1; at 0 no visible stroke is drawn.
     */
    private float progress;
    private ValueAnimator animator;
    private int width;

    public CheckMarkView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CheckMarkView(Context context, @Nullable AttributeSet _attrs) {
        super(context, _attrs);
        initAttributes(context, _attrs);
    }

    public CheckMarkView(Context context, @Nullable AttributeSet _attrs, int _defStyleAttr) {
        super(context, _attrs, _defStyleAttr);
        initAttributes(context, _attrs);
    }

    @RequiresApi(api = 21)
    public CheckMarkView(Context context, @Nullable AttributeSet _attrs, int _defStyleAttr,
        int _defStyleRes) {
        super(context, _attrs, _defStyleAttr, _defStyleRes);
        initAttributes(context, _attrs);
    }

    /**
     * Styled values override the field defaults: index 1 of the CheckMarkView styleable is read as
     * the stroke width in pixels and index 0 as the stroke color.
     */
    private void initAttributes(Context _context, AttributeSet _attrs) {
        if (_attrs != null) {
            TypedArray a =
                _context.obtainStyledAttributes(_attrs, R.styleable.CheckMarkView);
            strokeWidth = a.getDimensionPixelSize(1, (int) strokeWidth);
            strokeColor = a.getColor(0, strokeColor);
            a.recycle();
        }
        initPaint();
        initAnimator();

        // The path depends on getWidth and getHeight, which are still 0 in the constructor, so it
        // is built from a posted runnable; until that runs, path is null and onDraw draws nothing.
        post(new Runnable() {
            @Override public void run() {
                updatePath();
            }
        });
    }

    /**
     * Width and color reach the paint only here, so setStrokeWidth and setStrokeColor take effect
     * on the next call to this method.
     */
    public void startAnimation() {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        animator.start();
    }

    public void addAnimatorListener(final Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void resetState() {
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator _animation) {
                //更新path
                progress = (float) _animation.getAnimatedValue();
                invalidate();
            }
        });
        // The stroke takes 500 ms, slow at both ends and fastest in the middle.
        animator.setDuration(500L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Points are fractions of the area left after padding; e.g. a 100 x 100 area with stroke width
     * 8 gives points (0, 39.3), (40, 92) and (100, 0).
     */
    private void updatePath() {
        width = getWidth();
        int desiredWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int desiredHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Path tempPath = new Path();
        // left point, bottom point (raised by the stroke width), top right point
        tempPath.moveTo(desiredWidth * 0f, desiredHeight * 0.39285713f);
        tempPath.lineTo(desiredWidth * 0.4f, desiredHeight * 1f - strokeWidth);
        tempPath.lineTo(desiredWidth * 1f, desiredHeight * 0f);
        pathMeasure = new PathMeasure();
        pathMeasure.setPath(tempPath, false);
        pathLength = pathMeasure.getLength();
        // Empty path that onDraw refills with the visible segment on every frame.
        path = new Path();
    }

    @Override protected void onDraw(Canvas _canvas) {
        super.onDraw(_canvas);
        if (path != null) {
            //重置path
            path.reset();
            // getSegment appends to path starting with a moveTo, since its last argument is true;
            // e.g. a 200 px path at progress 0.5 yields its first 100 px.
            path.lineTo(0f, 0f);
            float stop = pathLength * progress;
            pathMeasure.getSegment(0f, stop, path, true);
            _canvas.drawPath(path, paint);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame callbacks once the view leaves the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST on either axis, as wrap_content gives, makes the view DEFAULT_SIZE square;
        // EXACTLY and UNSPECIFIED use the spec sizes as given.
        boolean invalidWidth = widthSpecMode == MeasureSpec.AT_MOST;
        boolean invalidHeight = heightSpecMode == MeasureSpec.AT_MOST;
        if (invalidWidth || invalidHeight) {
            setMeasuredDimension(DEFAULT_SIZE, DEFAULT_SIZE);
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }
}
