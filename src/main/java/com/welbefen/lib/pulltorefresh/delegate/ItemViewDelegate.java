package com.welbefen.lib.pulltorefresh.delegate;

import com.welbefen.lib.pulltorefresh.CommonViewHolder;

/**
 * One row type of a BaseRecyclerAdapter: its layout, which items it shows, and how it binds them.
 * The layout is asked as getItemViewLayoutId, which falls back to getLayoutId; binding is convert,
 * which falls back to bind. A delegate implements one name of each.
 */
public interface ItemViewDelegate<T> {

    default int getItemViewLayoutId() {
        return getLayoutId();
    }

    default int getLayoutId() {
        return 0;
    }

    boolean isForViewType(T item, int position);

    default void convert(CommonViewHolder holder, T item, int position) {
        bind(holder, item, position);
    }

    default void bind(CommonViewHolder holder, T item, int position) {
    }
}
