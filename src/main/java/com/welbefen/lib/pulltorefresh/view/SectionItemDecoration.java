/*
 * Abstract decoration where a subclass picks a SectionStyle for each item. The style gives the
 * inset on each side and how to paint it. getItemOffsets asks createSection for the item's
 * position, applies the four values as offsets and caches the style by adapter position. onDraw
 * then looks up each attached child's cached style and paints each non-zero side. A child is
 * painted only after getItemOffsets has stored a style for its position. With
 * HeaderFooterWrapperAdapter, headers and footers get no section, and createSection sees only the
 * wrapped items' positions and count.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welbefen.lib.pulltorefresh.adapter.HeaderFooterWrapperAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class SectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The four widths are in pixels and serve as both the item offsets and the bar thickness. draw
     * is called once for each non-zero side, with that side's rectangle.
     */
    public static abstract class SectionStyle {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public abstract void draw(Canvas canvas, int left, int top, int right, int bottom);
    }

    public static class SolidSection extends SectionStyle {
        public int color = Color.BLACK;
        /**
         * The colour is applied on every draw, so a change to `color` shows on the next frame.
         */
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SolidSection() {
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas, int left, int top, int right, int bottom) {
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    private static final String TAG = "UniversalItemDecoration";
    /**
     * Keyed by adapter position and rewritten on every offsets pass for that position.
     */
    private Map<Integer, SectionStyle> sections = new HashMap<>();

    public abstract SectionStyle createSection(int pos, int itemCount);

    /**
     * Returns defVal whenever parsing throws, as for null, non-numeric or out-of-range text. For
     * example, "12" gives 12 and "abc" gives defVal.
     */
    public static int parseIntOrDefault(String t, int defVal) {
        try {
            int val = Integer.parseInt(t);
            return val;
        } catch (Exception e) {
            return defVal;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView view, RecyclerView.State state) {
        super.onDraw(c, view, state);
        int childCount = view.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = view.getChildAt(index);
            int pos = view.getChildAdapterPosition(child);
            SectionStyle section = sections.get(pos);
            if (section != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getBottom() + params.bottomMargin;
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin;
                int top = child.getTop() - params.topMargin;
                // The top and bottom bars stretch sideways by the left and right widths to cover
                // the corners; the side bars span only the child's height. For example, left 4 and
                // bottom 2 give a bottom bar from left-4 to right+section.right, 2 px tall.
                if (section.bottom != 0) {
                    section.draw(c, left - section.left, bottom,
                            right + section.right, bottom + section.bottom);
                }
                if (section.top != 0) {
                    section.draw(c, left - section.left, top - section.top,
                            right + section.right, top);
                }
                if (section.left != 0) {
                    section.draw(c, left - section.left, top, left, bottom);
                }
                if (section.right != 0) {
                    section.draw(c, right, top, right + section.right, bottom);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // Replaces the view's single tag with its adapter position.
        view.setTag(pos);
        SectionStyle section = null;

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderFooterWrapperAdapter) {
            // positions are counted without the wrapper's headers and footers
            HeaderFooterWrapperAdapter wrapper = (HeaderFooterWrapperAdapter) adapter;
            // For example, with 2 headers, 10 items and 1 footer, itemCount is 13 and count is 10.
            // Position 2 maps to p 0, and position 12 maps to p 10, which is out of range and
            // gives no section.
            int count = wrapper.getItemCount() - wrapper.getHeaderCount() - wrapper.getFooterCount();
            int p = pos - wrapper.getHeaderCount();
            if (p >= 0 && p < count) {
                section = createSection(p, count);
            }
        } else {
            // Other adapters pass the raw position and the full item count.
            section = createSection(pos, parent.getAdapter().getItemCount());
        }

        if (section != null) {
            outRect.set(section.left, section.top, section.right, section.bottom);
        }
        // Storing null clears a style left at this position by an earlier item.
        sections.put(pos, section);
    }

}
