/*
 * Sizes a ListView to its content by inflating and measuring every adapter row whenever the width
 * or height is not exact, then hands ListView exact specs.
 */
package com.welbefen.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for pop-up menus: without an exact size it is as wide as its widest row and as tall as
 * all its rows. resetLayout() drops the measured size so that the next layout measures the rows
 * again (call it before showing new content).
 */
public class AutoWrapcontentListView extends ListView {
    /**
     * -1 until a measure pass without an exact width stores the computed width; resetLayout sets
     * it back to -1.
     */
    private int contentWidth = -1;

    public AutoWrapcontentListView(Context context) {
        super(context);
    }

    public AutoWrapcontentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapcontentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resetLayout() {
        contentWidth = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // With no adapter or no rows, the normal ListView measuring applies.
        if (adapter == null || adapter.getCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = getPaddingTop() + getPaddingBottom();
        int widest = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view for every row with no recycled view, so each measure pass costs
            // one inflation per row.
            View row = adapter.getView(i, null, this);
            // Unspecified specs let each row report its natural size.
            row.measure(unspecified, unspecified);
            widest = Math.max(widest, row.getMeasuredWidth());
            height += row.getMeasuredHeight();
        }
        // Dividers come between rows, so there are count-1 of them. For 3 rows of 48px, a 1px
        // divider and 8px top and bottom padding: 16 + 144 + 2 = 162.
        height += getDividerHeight() * (adapter.getCount() - 1);
        if (widthMode != MeasureSpec.EXACTLY) {
            contentWidth = widest + getPaddingLeft() + getPaddingRight();
            // Under AT_MOST the content width is capped at the parent's limit, so a very wide row
            // cannot push the list past it.
            if (widthMode == MeasureSpec.AT_MOST) {
                contentWidth = Math.min(contentWidth, width);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // Forcing an exact height makes ListView show every row without scrolling, unless the
            // AT_MOST cap above cut the height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
