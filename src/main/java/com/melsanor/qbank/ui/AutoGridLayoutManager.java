/*
 * Grid layout manager that sizes the RecyclerView to fit all its rows rather than the space it is
 * given. onMeasure measures the first item, takes the width from the width spec, and sets the
 * height to that item's height times the number of rows. The size is cached in width and height
 * and reused until the item count changes.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView 自动填充高度
 */
public class AutoGridLayoutManager extends GridLayoutManager {
    private int width;
    private int height;
    private int itemCount;

    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.width = 0;
        this.height=0;
    }

    public AutoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AutoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        // Measures again when the item count changes to another non-zero count. Otherwise later
        // passes reuse the cached width and height. Without items nothing is measured, since
        // position 0 is fetched.
        if ((height <= 0 || itemCount != state.getItemCount()) && state.getItemCount() > 0) {
            itemCount = state.getItemCount();
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                width = View.MeasureSpec.getSize(widthSpec);
                // Rows are the item count divided by the span count, rounded up; e.g. 7 items over
                // 3 spans gives (7 + 2) / 3 = 3 rows, so a 120 px first item yields 360 px. Every
                // row is counted at the first item's height.
                height = view.getMeasuredHeight() * ((itemCount + getSpanCount() - 1) / getSpanCount());
            }
        }
        // With no items and nothing cached this sets 0 x 0.
        setMeasuredDimension(width, height);
    }
}
