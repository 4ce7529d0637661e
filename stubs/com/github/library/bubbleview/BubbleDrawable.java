// Part of the stand-in for BubbleView (com.github.library.bubbleview, not served by any registry):
// not the library itself. Draws a speech bubble: a rounded box with an arrow at the bottom centre.
package com.github.library.bubbleview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class BubbleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private final float arrowSize;

    BubbleDrawable(int color, float radius, float arrowSize) {
        paint.setColor(color);
        this.radius = radius;
        this.arrowSize = arrowSize;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        box.bottom -= arrowSize;
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float cx = box.centerX();
        path.moveTo(cx - arrowSize, box.bottom);
        path.lineTo(cx, box.bottom + arrowSize);
        path.lineTo(cx + arrowSize, box.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
