/*
 * Maps integer view types to delegates in a SparseArrayCompat, whose keys are kept in ascending
 * order. getItemViewType and convert both scan in that order and stop at the first delegate that
 * accepts the item, so when two delegates accept it, the one with the lower view type always wins.
 * getItemViewDelegate returns a delegate by the type that getItemViewType gave.
 */
package com.welbefen.lib.pulltorefresh.delegate;

import android.support.v4.util.SparseArrayCompat;

import com.welbefen.lib.pulltorefresh.CommonViewHolder;

/**
 * The row types of an adapter by view type; an item's type is that of the first delegate that
 * takes it.
 */
public class ItemViewDelegateManager<T> {
    private final SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // The automatic type starts at the current count and steps past taken keys, e.g. after an
        // explicit type 1 it picks 2, then 3.
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public ItemViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        // Only explicit types can collide; automatic ones skip taken keys.
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("An ItemViewDelegate is already registered for the viewType = " + viewType);
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    /**
     * Scans again rather than looking the delegate up by view type; for the same item and position
     * this finds the delegate getItemViewType chose.
     */
    public void convert(CommonViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    /**
     * After clearing, getItemViewType and convert throw for every item until delegates are added
     * again.
     */
    public void clear() {
        delegates.clear();
    }
}
