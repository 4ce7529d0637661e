/*
 * Lays out a row whose first child fills the width and whose other children sit side by side
 * beyond its right edge, then shows those children by scrolling the row's own content with
 * scrollTo, clamped between 0 and the menu width. The nested listener, added to a RecyclerView,
 * tracks one gesture at a time in shared fields. ACTION_DOWN picks the row under the finger with
 * find and records the start point. A mostly horizontal move past the touch slop makes
 * onInterceptTouchEvent return true, and onTouchEvent then drags the row and settles it open or
 * closed on release. It remembers the row last left open so that a touch elsewhere closes it.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row that slides left to show its menu: the first child is the row's content and fills
 * the width, the other children are the menu laid out to its right. OnSwipeItemTouchListener,
 * added to the RecyclerView, drags the row under the finger and leaves it open or closed.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Only index 0 is measured in this loop, at exactly the given width. Its measured height
        // becomes the height of the whole row.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            }
        }
        // The menu children are measured after the row height is known, so each one gets exactly
        // that height and at most the row width.
        for (int i = 1; i < getChildCount(); i++) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The row takes the size from the width spec whatever its mode, plus the content child's
        // height.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from x=0, so the menu starts just past the visible
        // width. With width 1080 and menus of 200 and 150, they sit at 1080..1280 and 1280..1430
        // until the row scrolls.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * Sum of the measured widths of every child after the first: 350 in the example above. It is 0
     * before measuring or when the row has only its content child.
     */
    public int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    void moveTo(int x) {
        // Clamps the scroll to 0..menu width. With a 350 menu, x=-40 gives 0 and x=500 gives 350.
        scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
    }

    public boolean isOpen() {
        // True as soon as any part of the menu shows, including partway through a drag.
        return getScrollX() > 0;
    }

    public void open() {
        moveTo(getMenuWidth());
    }

    public void close() {
        moveTo(0);
    }

    /**
     * Depth-first search that returns the view itself or the first SwipeItemLayout in child order,
     * or null if there is none. This lets the swiping row sit anywhere inside a RecyclerView item.
     */
    static SwipeItemLayout find(View view) {
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeItemLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drags rows of a RecyclerView sideways: a horizontal move past the touch slop takes the
     * gesture from the list; on release the row opens when more than half its menu shows, else
     * closes. Touching another row closes the open one.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * The device's touch slop in pixels; a horizontal move must exceed it before a drag
         * starts.
         */
        private final int touchSlop;
        /**
         * The row under the current gesture's ACTION_DOWN, or null when the finger landed outside
         * any swipe row.
         */
        private SwipeItemLayout touched;
        /**
         * The row last settled open on release; it is closed when a later gesture starts on
         * anything else.
         */
        private SwipeItemLayout opened;
        private float downX, downY;
        /**
         * The row's scroll at ACTION_DOWN, so a drag on an open row continues from where the row
         * stands rather than from 0.
         */
        private int startScroll;
        /**
         * Becomes true once the gesture is taken; it is also the value onInterceptTouchEvent
         * returns.
         */
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child == null ? null : find(child);
                    // A touch on empty space (touched null) or on another row closes the open row
                    // before the new gesture begins.
                    if (opened != null && opened != touched) {
                        opened.close();
                        opened = null;
                    }
                    downX = e.getX();
                    downY = e.getY();
                    startScroll = touched == null ? 0 : touched.getScrollX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // Needs a row under the finger, a horizontal distance beyond the slop, and
                    // more horizontal than vertical movement. A mostly vertical move is left to
                    // the list to scroll.
                    if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // Stops the RecyclerView's own parents from intercepting, so an enclosing
                        // scroll container does not take the sideways gesture.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }
            // Returning true sends the following events of this gesture to onTouchEvent instead of
            // the list.
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touched == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The finger's travel is subtracted from the starting scroll. Moving left 120
                    // from a closed row gives moveTo(120). Moving right 100 from an open 350 row
                    // gives 250. A rightward drag on a closed row clamps to 0.
                    touched.moveTo(startScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Opens only past half the menu width, using integer division. With a 350 menu
                    // the half is 175, so a scroll of 200 opens and 175 closes.
                    if (touched.getScrollX() > touched.getMenuWidth() / 2) {
                        touched.open();
                        opened = touched;
                    } else {
                        touched.close();
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        /**
         * The listener keeps no state that depends on this request.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
