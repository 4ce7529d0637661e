// Stand-in for Flexbox's FlexboxLayoutManager (Flexbox is served only as an AndroidX build, unusable
// with android.support.v7.widget.RecyclerView): not the library itself, but a small wrapping layout
// manager written from this app's use (rows that wrap, scrolled vertically).
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places items one after another along a row and starts a new row when the next item would pass
 * the right edge (FlexWrap.WRAP; with NOWRAP everything stays on one row). ROW_REVERSE mirrors each
 * row; the column directions are laid out as rows, since no caller uses them.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private final int flexDirection;
    private final int flexWrap;
    private int scrollOffset;
    private int contentHeight;
    private int horizontalSpacing;
    private int verticalSpacing;

    public FlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        this.flexDirection = flexDirection;
        this.flexWrap = flexWrap;
    }

    /** Space in px left between two items of a row. */
    public void setHorizontalSpacing(int px) {
        horizontalSpacing = px;
    }

    /** Space in px left between two rows. */
    public void setVerticalSpacing(int px) {
        verticalSpacing = px;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int x = start;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (flexWrap != FlexWrap.NOWRAP && x > start && x + w > end) {
                x = start;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            int left = flexDirection == FlexDirection.ROW_REVERSE ? start + end - x - w : x;
            layoutDecoratedWithMargins(child, left, y - scrollOffset, left + w, y + h - scrollOffset);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        contentHeight = y + lineHeight + getPaddingBottom();
        int max = Math.max(0, contentHeight - getHeight());
        if (scrollOffset > max) {
            offsetChildrenVertical(scrollOffset - max);
            scrollOffset = max;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }
}
