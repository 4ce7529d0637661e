/*
 * Keeps its own lists of header and footer views, so they outlive any one adapter; each setAdapter
 * builds a new wrapper and replays both lists into it. The inner adapter reports its changes to
 * one observer, which repeats them on the wrapper. getAdapter returns the wrapper, not the adapter
 * that was given. adjustSpanSize runs from both setAdapter and setLayoutManager, so it runs
 * whichever of the two is called last.
 */
package com.welbefen.lib.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.welbefen.lib.pulltorefresh.adapter.HeaderFooterWrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header and footer views: the adapter it is given is wrapped in a
 * HeaderFooterWrapperAdapter holding them, and changes of the given adapter are passed on to the
 * wrapper at the positions given: its callers count the header rows in already. Views added before
 * setAdapter are kept until then.
 */
public class WrapRecyclerView extends RecyclerView {
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private HeaderFooterWrapperAdapter wrapAdapter;
    private Adapter innerAdapter;
    /**
     * Registered only on the current inner adapter and only while wrapAdapter is set: registration
     * follows the wrapper's creation, and unregistering comes before wrapAdapter is cleared, so
     * the calls below never see a null wrapper.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is sent on as a full refresh rather than as a move.
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before any adapter the view is only listed, and setAdapter replays it; afterwards it also
     * goes straight into the current wrapper.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.addHeaderView(view);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.addFooterView(view);
        }
    }

    /**
     * Counts the listed views, so views added before setAdapter are included.
     */
    public int getHeadersCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is detached first, so its later changes stop reaching the new wrapper.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(observer);
        }
        innerAdapter = adapter;
        // Passing null clears both adapters but keeps the header and footer lists for the next
        // adapter.
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapAdapter = new HeaderFooterWrapperAdapter(adapter);
        for (View view : headerViews) {
            wrapAdapter.addHeaderView(view);
        }
        for (View view : footerViews) {
            wrapAdapter.addFooterView(view);
        }
        // The observer is registered before the wrapper is attached, so no change reported by the
        // adapter after this point is missed.
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrapAdapter);
        wrapAdapter.adjustSpanSize(this);
    }

    /**
     * Returns the wrapper, so positions taken from it include the header rows.
     */
    @Override
    public HeaderFooterWrapperAdapter getAdapter() {
        return wrapAdapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // A layout manager set before any adapter has no wrapper to adjust yet; setAdapter adjusts
        // it later.
        if (wrapAdapter != null) {
            wrapAdapter.adjustSpanSize(this);
        }
    }

    /**
     * Scrolls so that the row at this adapter position is at the top.
     */
    public void scrollToItem(int position) {
        // With offset 0 the row ends at the top edge; other layout managers fall back to
        // scrollToPosition, which only scrolls the row into view.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
