/*
 * Adapter whose every item uses the same layout: the constructor registers one delegate that
 * accepts every item and supplies layoutId, and subclasses do the binding in convert.
 */
package com.welbefen.lib.pulltorefresh.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;

import java.util.List;

public abstract class SingleLayoutAdapter<T> extends BaseRecyclerAdapter<T> {
    protected LayoutInflater mInflater;
    protected int mLayoutId;

    public SingleLayoutAdapter(Context context, int layoutId) {
        // Passing null data makes the base class start from an empty list.
        this(context, layoutId, null);
    }


    public SingleLayoutAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;

        // Since subclasses override convert, onBindViewHolder calls it directly; this delegate
        // mainly provides the layout and view type.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(CommonViewHolder holder, T t, int position) {
                SingleLayoutAdapter.this.convert(holder, t, position);
            }
        });
    }

    @Override
    protected abstract void convert(CommonViewHolder holder, T item, int position);

}
