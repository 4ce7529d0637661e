/*
 * Reserves `size` pixels of spacing around each item and fills the gaps with bars painted by a
 * colour Paint, by a Drawable, or by nothing, depending on the constructor. getItemOffsets and
 * onDraw both branch on the layout manager. A plain LinearLayoutManager gets bars between items
 * along its scroll direction. A GridLayoutManager gets an inset on all four sides and a grid of
 * bars, picked by mode. Mode 0 leaves out the bottom bars of the last row of attached children and
 * the right bar of each last span column. Any other mode draws every bottom and right bar and also
 * adds top and left edge bars. The grid drawing works on attached-child indices, taking each child
 * as one span.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格的分割线的分割样式
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * When set, it is drawn before the Paint in every bar; the (size, Drawable) constructor makes
     * it the only bar source.
     */
    private Drawable drawable;
    private int size;
    /**
     * Null for the size-only and Drawable constructors. The size-only form therefore reserves
     * spacing but draws no bars.
     */
    private Paint paint;
    /**
     * -1 means no colour was given; getColor returns it as is.
     */
    private int color = -1;
    /**
     * 0 by default, which selects drawGridExcludingLastRow; any non-zero value selects
     * drawFullGrid.
     */
    private int mode;


    public GridDividerDecoration(int size) {
        this.size = size;
    }

    public GridDividerDecoration(int size, int color) {
        this.size = size;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(size * 2);
    }

    public GridDividerDecoration(int size, int color,int mode) {
        this.size = size;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(size * 2);
        this.mode = mode;
    }

    public GridDividerDecoration(int size, Drawable drawable) {
        this.size = size;
        this.drawable = drawable;
    }

    public int getColor() {
        return color;
    }

    /**
     * Without a Paint, the colour is only stored and nothing is drawn with it.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
        if (paint != null) paint.setColor(color);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no layout manager, outRect is left as RecyclerView passed it.
        if (parent.getLayoutManager() == null) {
            return;
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager &&
                !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // Each item gets `size` on both sides, so neighbours are 2*size apart. For example,
            // size 4 gives an 8 px gap.
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.set(size, 0, size, 0);
            } else {
                outRect.set(0, size, 0, size);
            }
        } else {
            // Grid items, and any manager other than a plain LinearLayoutManager, get `size` on
            // all four sides. Neighbours end up 2*size apart, while the outer edges get `size`.
            outRect.set(size, size, size, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (parent.getLayoutManager() instanceof LinearLayoutManager &&
                !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // A horizontal list gets upright bars to the right of each child; a vertical list gets
            // flat bars under each child.
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        } else {
            if(mode==0) {
                drawGridExcludingLastRow(c, parent);
            }else{
                drawFullGrid(c, parent);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();

            // The bar fills the first `size` pixels of the 2*size gap to the right of the child.
            int left = childView.getRight() + params.rightMargin;
            int right = left + size;

            if(drawable != null){
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }

            if(paint != null){
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar fills the first `size` pixels of the gap below the child and spans the
            // padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            if(drawable != null){
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }

            if(paint != null){
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * "Last row" and "last column" here count attached children in order, not adapter positions.
     */
    private void drawGridExcludingLastRow(Canvas c, RecyclerView parent) {

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();

        // 计算需要绘制底部横线的子项数量（排除最后一行）
        int lastRow = (parent.getChildCount() - 1) / gridLayoutManager.getSpanCount();
        if (lastRow < 0) lastRow = 0;
        lastRow = lastRow * gridLayoutManager.getSpanCount();
        // With one row or fewer of children, no child has a row below it, so no bottom bars are
        // drawn.
        if (parent.getChildCount() <= gridLayoutManager.getSpanCount()) lastRow = 0;

        // 处理行的时候需要排除掉最后一列
        int endLowColumn = gridLayoutManager.getSpanCount() - 1;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            if (i < lastRow) {
                // 绘制下面的横线
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + size;
                // 预留左边的分割线
                int left = child.getLeft() - params.leftMargin;
                // 预留右边的分割线
                int right = child.getRight() + params.rightMargin;

                if(drawable != null){
                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(c);
                }
                if(paint != null){
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

            // 排除最后一列的绘制
            if (i != endLowColumn) {
                // 绘制右面的竖线
                int lineUp = child.getTop() - params.topMargin;
                // The upright bar reaches `size` past the bottom margin, so it also covers the
                // corner where it meets the bottom bar.
                int lineBottom = child.getBottom() + params.bottomMargin + size;
                int lineLeft = child.getRight() + params.rightMargin;
                int lineRight = lineLeft + size;
                if(drawable != null){
                    drawable.setBounds(lineLeft, lineUp, lineRight, lineBottom);
                    drawable.draw(c);
                }
                if(paint != null){
                    c.drawRect(lineLeft, lineUp, lineRight, lineBottom, paint);
                }
            } else {
                endLowColumn = endLowColumn + gridLayoutManager.getSpanCount();
            }

        }
    }

    /**
     * Every child gets a bottom bar and a right bar. Children in the first columnCount indices
     * also get a top bar, and children at multiples of columnCount also get a left bar.
     */
    private void drawFullGrid(Canvas c, RecyclerView parent) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();

        int columnCount = gridLayoutManager.getSpanCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // 绘制下面的横线
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + size;
            // 预留左边的分割线
            int left = child.getLeft() - params.leftMargin;
            // 预留右边的分割线
            int right = child.getRight() + params.rightMargin;

            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

            //绘制右侧边线
            int lineUp = child.getTop() - params.topMargin;
            int lineBottom = child.getBottom() + params.bottomMargin + size;
            int lineLeft = child.getRight() + params.rightMargin;
            int lineRight = lineLeft + size;
            if (drawable != null) {
                drawable.setBounds(lineLeft, lineUp, lineRight, lineBottom);
                drawable.draw(c);
            }
            if (paint != null) {
                c.drawRect(lineLeft, lineUp, lineRight, lineBottom, paint);
            }

            //如果是第一行则绘制顶部边线
            if(i < columnCount){
                //绘制顶部线条
                int topLineTop = child.getTop() + params.topMargin;
                int topLineBottom = topLineTop + size;
                int topLineLeft = child.getLeft() - params.leftMargin;
                int topLineRight = child.getRight() + params.rightMargin;
                if(drawable != null){
                    drawable.setBounds(topLineLeft, topLineTop, topLineRight, topLineBottom);
                    drawable.draw(c);
                }
                if(paint != null){
                    c.drawRect(topLineLeft, topLineTop, topLineRight, topLineBottom, paint);
                }
            }
            // Picks the first child of each row. For example, span 3 picks indices 0, 3, 6.
            if(i % columnCount ==0) {
                // 绘制左面的竖线
                int leftLineUp = child.getTop() - params.topMargin;
                int leftLineBottom = child.getBottom() + params.bottomMargin + size;
                int leftLineLeft = child.getLeft() + params.leftMargin;
                int leftLineRight = leftLineLeft + size;
                if (drawable != null) {
                    drawable.setBounds(leftLineLeft, leftLineUp, leftLineRight, leftLineBottom);
                    drawable.draw(c);
                }
                if (paint != null) {
                    c.drawRect(leftLineLeft, leftLineUp, leftLineRight, leftLineBottom, paint);
                }
            }
        }
    }

}
