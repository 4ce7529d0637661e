/*
 * Draws a solid-colour bar after each attached child of a RecyclerView, in onDrawOver, so the bars
 * are painted on top of the items. With HORIZONTAL, the bar is `size` pixels tall, sits under each
 * child and spans the padded width. Any other orientation puts the bar to the right of each child,
 * spanning the padded height. setColor and setSize change the shared Paint and thickness, which
 * each draw pass reads.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
// 写一个通用的分割线
    private Paint paint;
    private int size;
    private int color;
    private int orientation;


    /**
     * The name refers to the direction of the line: horizontal bars that lie below each child.
     */
    public final static int HORIZONTAL = 1;
    public final static int VERTICAL = 0;

    /**
     * By default the lines go under each child.
     */
    public ColorDividerDecoration() {
        this(HORIZONTAL);
    }

    public ColorDividerDecoration(int orientation) {
        this.orientation = orientation;
        // The Paint keeps its default colour until setColor is called, and size starts at 0, so
        // the bars have no thickness until setSize is called.
        paint = new Paint();
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Any value other than HORIZONTAL takes this path, not only VERTICAL.
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        this.color = color;
    }

    /**
     * The thickness is in pixels and is read on each draw pass, so it applies from the next
     * redraw.
     */
    public void setSize(int size) {
        this.size = size;
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();

            // The bar starts just past the child's right margin. For example, right 300, margin 10
            // and size 2 give a bar from x 310 to 312.
            final int left = childView.getRight() + params.rightMargin;
            final int right = left + size;
            c.drawRect(left, top, right, bottom, paint);
        }

    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar starts just below the child's bottom margin and is `size` pixels tall.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

}
