/*
 * Generic RecyclerView adapter over a list mData that hands view type choice, layout and binding
 * to an ItemViewDelegateManager. Holder creation looks up the delegate for the view type, inflates
 * its layout, runs the onItemViewCreated hook, then attaches click and long-click handlers. These
 * handlers turn the holder's position into an mData index and pass the item to
 * mOnItemClickListener. Binding casts to CommonViewHolder and goes through convert to the manager.
 * Two independent selection states are kept, a single mSelectedPosition and a list mSelectedItems.
 * Most data and selection mutators call notifyDataSetChanged themselves.
 */
package com.welbefen.lib.pulltorefresh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected Context mContext;
    protected List<T> mData;
    protected ItemViewDelegateManager mDelegateManager;
    protected ItemClickListener mOnItemClickListener;
    protected CanRemoveCallback mRemovalFilter;

    // 选择状态
    protected int mSelectedPosition = -1;
    /**
     * Multi-selection list, null until setSelectedItems, selectItem or setSelectedItem first
     * creates it; it is separate from mSelectedPosition, where -1 means nothing selected.
     */
    protected List<T> mSelectedItems;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        mContext = context;
        // A null list becomes an empty ArrayList; any other list is kept by reference, so
        // clearData, replaceData and the other mutators change the caller's list too.
        if (datas == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = datas;
        }
        mDelegateManager = new ItemViewDelegateManager<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder((CommonViewHolder) viewHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommonViewHolder(parent, viewType);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public boolean isSelected(int position) {
        return mSelectedPosition == position;
    }

    /**
     * 根据位置设置选中状态
     */
    public void setSelectedPosition(int position) {
        // Only stores the value; no redraw is triggered here.
        mSelectedPosition = position;
    }

    public List<T> getSelectedItems() {
        // May return null if no selection method has run yet.
        return mSelectedItems;

    }

    public boolean isItemSelected(T item) {
        if (mSelectedItems == null) return false;
        return mSelectedItems.contains(item);
    }

    public void setSelectedItems(List<T> items) {
        if (mSelectedItems != null) {
            mSelectedItems.clear();
        } else {
            mSelectedItems = new ArrayList<>();
        }
        // items must not be null, since addAll on null throws.
        mSelectedItems.addAll(items);
        notifyDataSetChanged();

    }

    public void selectItem(T t) {
        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList<>();
        }
        // Adds without a duplicate check, so selecting the same item twice stores it twice.
        mSelectedItems.add(t);
        notifyDataSetChanged();
    }


    public void setSelectedItem(T t) {
        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList<>();
        }
        mSelectedItems.clear();
        mSelectedItems.add(t);
        notifyDataSetChanged();
    }

    public void deselectItem(T t) {
        if (mSelectedItems != null) {
            // List.remove(Object) drops only the first equal entry; nothing is notified when no
            // list exists yet.
            mSelectedItems.remove(t);
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (mSelectedItems != null) {
            mSelectedItems.clear();
        }
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasItemViewDelegates()) {
            // With no delegates registered this falls back to the default type 0.
            return super.getItemViewType(position);
        }
        return mDelegateManager.getItemViewType(mData.get(position), position);
    }

    public CommonViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        // Every view type, including the fallback, must map to a registered delegate, since its
        // layout id is read here with no null check.
        final int layoutId = mDelegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
        CommonViewHolder holder = CommonViewHolder.create(mContext, parent,
                layoutId);
        // The hook runs once per inflated holder, before the click handlers are attached.
        onItemViewCreated(holder, holder.getConvertView());
        setListeners(parent, holder, viewType);
        return holder;
    }

    /**
     * 供子类重写，用于初始化视图的点击事件等
     */
    public void onItemViewCreated(final CommonViewHolder holder,
                                  View itemView) {
    }

    protected void convert(CommonViewHolder holder, T item, int position) {
        mDelegateManager.convert(holder, item, position);
    }

    protected boolean isClickEnabled(int viewType) {
        return true;
    }

    protected void setListeners(final ViewGroup parent,
                                final CommonViewHolder holder, int viewType) {
        if (!isClickEnabled(viewType))
            return;
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {

                    // In a WrapRecyclerView the header rows come first, so the header count is
                    // subtracted from holder.getAdapterPosition() to index mData. For example, 2 headers and 5 give
                    // index 3.
                    if (v.getParent() instanceof WrapRecyclerView) {
                        WrapRecyclerView recyclerView = (WrapRecyclerView) v.getParent();
                        int position = holder.getAdapterPosition() - recyclerView.getHeadersCount();
                        // getAdapterPosition gives -1 while the holder is not bound, and header
                        // rows also give a negative index after the subtraction; both are ignored.
                        if (position < 0) return;
                        mOnItemClickListener
                                .onItemClick(v, holder, position, mData.get(position));
                    } else {
                        RecyclerView recyclerView = (RecyclerView) v.getParent();
                        int position = holder.getAdapterPosition();
                        if (position < 0) return;
                        mOnItemClickListener
                                .onItemClick(v, holder, position, mData.get(position));
                    }
                }

            }
        });



        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    if (v.getParent() instanceof WrapRecyclerView) {
                        WrapRecyclerView recyclerView = (WrapRecyclerView) v.getParent();
                        int position = holder.getAdapterPosition() - recyclerView.getHeadersCount();
                        // The same position mapping as the click handler; returning false leaves
                        // the long press unconsumed when it is ignored.
                        if (position < 0) return false;
                        return mOnItemClickListener
                                .onItemLongClick(v, holder, position, mData.get(position));
                    } else {
                        RecyclerView recyclerView = (RecyclerView) v.getParent();
                        int position = holder.getAdapterPosition();
                        if (position < 0) return false;
                        return mOnItemClickListener
                                .onItemLongClick(v, holder, position, mData.get(position));
                    }
                }
                // With no listener set the long press is not consumed either.
                return false;
            }
        });
    }

    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the live list, as getDataList does; editing it without a notify call leaves the view
     * out of date.
     */
    public List<T> getData() {
        return mData;
    }

    public BaseRecyclerAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    public BaseRecyclerAdapter addItemViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        mDelegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    public ItemViewDelegateManager getItemViewDelegateManager() {
        return mDelegateManager;
    }

    protected boolean hasItemViewDelegates() {
        return mDelegateManager.getItemViewDelegateCount() > 0;
    }

    public interface ItemClickListener<T> {
        void onItemClick(View v, CommonViewHolder holder, int position, T item);

        boolean onItemLongClick(View v, CommonViewHolder holder, int position, T item);
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<T> getDataList() {
        return mData;
    }

    /**
     * Shallow copy: the list is new but holds the same item objects.
     */
    public ArrayList<T> getDataCopy() {
        ArrayList<T> arr = new ArrayList<T>();
        for (T t : mData) {
            arr.add(t);
        }
        return arr;
    }

    /**
     * Picked over setData(List) only when the argument's static type is LinkedList; it swaps the
     * reference instead of copying, so later edits to that list reach the adapter.
     */
    public void setData(LinkedList<T> datas) {
        mData = null;
        mData = datas;
        notifyDataSetChanged();
    }

    public void setData(List<T> datas) {
        replaceData(datas);
    }

    public void replaceData(List<T> datas) {
        // Copying first keeps the source intact when datas is mData itself, which clear() would
        // otherwise empty before the copy loop; a null argument just leaves the list empty.
        if (datas != null) datas = new ArrayList<>(datas);
        mData.clear();
        if (datas != null)
            for (int i = 0; i < datas.size(); i++) {
                mData.add(i, datas.get(i));
            }
        notifyDataSetChanged();
    }

    /**
     * 添加一串数据并显示在RecyclerView尾部
     */
    public void addData(List<T> items) {
        appendData(items);
    }

    public void appendData(List<T> items) {
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();

    }

    public void addFirstData(List<T> items) {
        if (items != null) {
            for (T t : items) {
                // Each item goes to index 0 in turn, so the batch ends up reversed: [a, b, c]
                // added before [x] gives [c, b, a, x].
                mData.add(0, t);
            }
        }

        notifyDataSetChanged();

    }


    /**
     * 清空列表数据
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除具体某一项
     *
     * @param position RecyclerView item 实际的位置
     */
    public void removeItem(int position) {
        // The filter is asked before the range check; positions at or past the end are skipped, a
        // negative one throws from List.remove, and no notify call is made.
        if (null == mRemovalFilter || mRemovalFilter.canRemove(position)) {
            if (position < getItemCount()) mData.remove(position);
        }

    }

    /**
     * 删除具体某一些项
     *
     * @param positions RecyclerView item 实际的位置
     */
    public void removeItems(int[] positions) {
        if (positions.length > 0) {
            // Sorts the caller's array in place and then removes from the highest index down, so
            // earlier removals never shift the indexes still pending: [3, 1] removes 3, then 1.
            Arrays.sort(positions);
            //从大到小排序删除
            for (int i = positions.length - 1; i >= 0; i--) removeItem(positions[i]);
        }
    }

    /**
     * 设置删除过滤器
     */
    public void setRemovalFilter(CanRemoveCallback removalFilter) {
        mRemovalFilter = removalFilter;
    }

    /**
     * 是否可以删除回调
     */
    public interface CanRemoveCallback {
        /**
         * @param position RecyclerView item 实际的位置
         */
        boolean canRemove(int position);
    }

    protected Context getContext() {
        return mContext;
    }
}
