/*
 * Draws a mask over the whole area of the view and, when a highlight rectangle is set, cuts a
 * see-through hole in that mask, optionally with rounded corners. setHighlightRect supplies the
 * hole and its corner radius, which onDraw reads on the next draw. The mask paint is created on
 * the first draw and reused after that.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class GuideView extends View {

    View targetView;
    RectF highlightRect;
    float cornerRadius;

    private Paint maskPaint;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int maskColor = Color.parseColor("#B2000000");
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(maskColor);
            maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        int width = this.getWidth();
        int height = this.getHeight();

        // The mask and the hole are drawn into an off-screen layer, so the CLEAR mode below erases
        // only mask pixels in that layer and does not punch through whatever lies under this view;
        // restoreToCount then composites the layer back.
        int save = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(new RectF(0, 0, width, height), maskPaint);

        if (highlightRect != null) {
            // Punch a transparent hole into the mask
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            maskPaint.setXfermode(xfermode);

            // A radius of exactly zero gives a sharp-cornered hole; any other value is used for
            // both the x and y corner radii.
            if (cornerRadius != 0) {
                canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, maskPaint);
            } else {
                canvas.drawRect(highlightRect, maskPaint);
            }

            // The paint is reused across draws, so the transfer mode must be reset here or the
            // next frame's full-size mask rectangle would clear instead of fill.
            maskPaint.setXfermode(null);
        }

        canvas.restoreToCount(save);
    }

    public void setTarget(View targetView, float cornerRadius) {
        this.targetView = targetView;
        this.cornerRadius = cornerRadius;
    }

    public void setHighlightRect(RectF highlightRect, float cornerRadius) {
        this.highlightRect = highlightRect;
        this.cornerRadius = cornerRadius;
    }
}
