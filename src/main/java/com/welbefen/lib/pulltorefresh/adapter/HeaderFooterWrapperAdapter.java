/*
 * Wraps an inner adapter and shows fixed header views before its rows and footer views after them.
 * For H headers and N inner rows, positions 0 to H-1 are headers, H to H+N-1 are inner rows
 * shifted by H, and the rest are footers. Each fixed view gets a negative view type, a base value
 * plus its list index, and onCreateViewHolder turns that type back into the index to wrap the
 * stored View in a plain holder. Every other type is passed to the inner adapter. Call
 * adjustSpanSize before rows are laid out so that, in grid and staggered layouts, fixed rows span
 * the full width.
 */
package com.welbefen.lib.pulltorefresh.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterWrapperAdapter<T extends RecyclerView.Adapter> extends
		RecyclerView.Adapter<RecyclerView.ViewHolder>  {
	/**
	 * Fixed views use negative types starting at these bases, so header types run -1024, -1023,
	 * ... and footer types -2048, -2047, ...
	 */
	private static final int BASE_HEADER_TYPE = -1024;
	private static final int BASE_FOOTER_TYPE = -2048;
	private ArrayList<FixedViewInfo> mHeaders = new ArrayList<FixedViewInfo>();
	private ArrayList<FixedViewInfo> mFooters = new ArrayList<FixedViewInfo>();
	private final T mInnerAdapter;
	/**
	 * Set by adjustSpanSize; read by createFixedViewHolder to mark fixed views full span.
	 */
	private boolean mIsStaggered;

	/*
	 * mInnerAdapter 是一个数据适配器，真正作用的位置为 getHeaderCount()到 最后一个位置-getFooterCount()
	 * 其余位置为头部和底部的View
	 * position=在mHeaders.size()上下位置=头部布局,下方位置=底布局
	 */
	public HeaderFooterWrapperAdapter(T adapter) {
		mInnerAdapter = adapter;
	}

	public T getInnerAdapter() {
		return mInnerAdapter;
	}

	public void addHeaderView(View v) {
		if (v == null) {
			throw new IllegalArgumentException(
					"the view to add must not be null!");
		}
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		// The type encodes the list index, e.g. the third header gets -1022.
		info.viewType = BASE_HEADER_TYPE + mHeaders.size();
		mHeaders.add(info);
		notifyDataSetChanged();
	}

	public void removeHeaderView(View v) {
		if (v == null) {
			throw new IllegalArgumentException(
					"the view to add must not be null!");
		}

		// Views are matched by identity; breaking right after remove avoids the
		// ConcurrentModificationException that continuing the for-each loop would throw.
		for (FixedViewInfo info : mHeaders) {
			if (info.view == v) {
				mHeaders.remove(info);
				break;
			}
		}
		// Renumbering keeps the types contiguous from the base, which isHeaderType and the index
		// math in onCreateViewHolder rely on.
		for (int i = 0; i < mHeaders.size(); i++) {
			mHeaders.get(i).viewType = BASE_HEADER_TYPE + i;
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View v, boolean isHeader) {
		if (v == null) {
			throw new IllegalArgumentException(
					"the view to add must not be null!");
		}

		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.viewType = BASE_FOOTER_TYPE + mFooters.size();
		mFooters.add(info);

		// With isHeader true every footer type is reassigned in reverse: with 3 footers, index 0
		// gets -2046 and index 2 gets -2048; removeFooterView restores ascending order.
		if (isHeader) {
			for (int i = 0; i < mFooters.size(); i++) {
				mFooters.get(i).viewType = BASE_FOOTER_TYPE + mFooters.size()
						- i - 1;
			}
		}
		notifyDataSetChanged();
	}

	public void removeFooterView(View v) {
		if (v == null) {
			throw new IllegalArgumentException(
					"the view to add must not be null!");
		}

		for (FixedViewInfo info : mFooters) {
			if (info.view == v) {
				mFooters.remove(info);
				break;
			}
		}
		for (int i = 0; i < mFooters.size(); i++) {
			mFooters.get(i).viewType = BASE_FOOTER_TYPE + i;
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View v) {
		addFooterView(v, false);
	}

	public List<View> getHeaderViews() {
		List<View> headerViews = new ArrayList<>(getHeaderCount());

		for (FixedViewInfo info : mHeaders) {
			headerViews.add(info.view);
		}
		return headerViews;
	}

	public List<View> getFooterViews() {
		List<View> footerViews = new ArrayList<>(getHeaderCount());

		for (FixedViewInfo info : mFooters) {
			footerViews.add(info.view);
		}
        return footerViews;
	}

	/**
	 * Grid layouts get a span lookup that widens fixed rows; staggered layouts only set a flag
	 * here, so the call must come before fixed holders are created.
	 */
	public void adjustSpanSize(RecyclerView recyclerView) {
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) recyclerView
					.getLayoutManager());
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					boolean isHeaderOrFooter = isHeaderPosition(position)
							|| isFooterPosition(position);
					// Header and footer rows get gridManager.getSpanCount() spans; every other position takes
					// one span.
					return isHeaderOrFooter ? gridManager.getSpanCount() : 1;
				}
			});
		}
		if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			mIsStaggered = true;
		}
	}

	public void setHeadersVisible(boolean visible) {
		for (FixedViewInfo info : mHeaders) {
			// Hidden views stay in the item count as rows that take no space.
			info.view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		notifyDataSetChanged();
	}

	public void setFootersVisible(boolean visible) {
		for (FixedViewInfo info : mFooters) {
			info.view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
        notifyDataSetChanged();
	}

	public int getHeaderCount() {
		return mHeaders.size();
	}

	public int getFooterCount() {
		return mFooters.size();
	}

	private boolean isHeaderType(int viewType) {
		return viewType >= BASE_HEADER_TYPE
				&& viewType < mHeaders.size() + BASE_HEADER_TYPE;
	}

	private boolean isFooterType(int viewType) {
		return viewType >= BASE_FOOTER_TYPE
				&& viewType < mFooters.size() + BASE_FOOTER_TYPE;
	}

	private boolean isHeaderPosition(int position) {
		return position < mHeaders.size();
	}

	private boolean isFooterPosition(int position) {
		return position >= mHeaders.size() + mInnerAdapter.getItemCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh = null;
		if (isHeaderType(viewType)) {
			// Reverses the type encoding: -1022 - (-1024) = 2 selects mHeaders.get(2).
			int index = Math.abs(viewType - BASE_HEADER_TYPE);
			vh = createFixedViewHolder(mHeaders.get(index).view);
		} else if (isFooterType(viewType)) {
			int index = Math.abs(viewType - BASE_FOOTER_TYPE);
			vh = createFixedViewHolder(mFooters.get(index).view);
		} else {
			vh = mInnerAdapter.onCreateViewHolder(parent, viewType);
		}
		return vh;
	}

	private RecyclerView.ViewHolder createFixedViewHolder(View view) {
		if (mIsStaggered) {
			StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
					StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);
			params.setFullSpan(true);
			view.setLayoutParams(params);
		}

		// ViewHolder is abstract, so an empty anonymous subclass wraps the stored view.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Fixed rows need no binding because the stored view already carries its content; inner
		// rows are bound at the shifted position.
		if (position >= mHeaders.size()
				&& position < mHeaders.size() + mInnerAdapter.getItemCount()) {
			mInnerAdapter.onBindViewHolder(holder, position - mHeaders.size());
		}
	}

	@Override
	public int getItemCount() {
		return mHeaders.size() + mInnerAdapter.getItemCount() + mFooters.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 headers and 5 inner rows, position 3 asks the inner adapter for row 1 and
		// position 7 gives the first footer's type.
		int adjPosition = position - mHeaders.size();
		if (isHeaderPosition(position)) {
			return mHeaders.get(position).viewType;
		} else if (isFooterPosition(position)) {

			return mFooters.get(
					position - mHeaders.size() - mInnerAdapter.getItemCount()).viewType;
		} else {
			return mInnerAdapter.getItemViewType(adjPosition);
		}
	}

	/**
	 * Pairs a fixed view with its current type; viewType is rewritten whenever the list is
	 * renumbered.
	 */
	public class FixedViewInfo {
		public View view;
		public int viewType;
	}
}
