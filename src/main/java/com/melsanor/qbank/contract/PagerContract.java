/*
 * Generic paging roles: the model fetches a first or next page through a callback typed TWD, the
 * view shows a Pager<T> between loading states, and the presenter refreshes or loads more.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.Pager;
import com.welbefen.lib.rx.callback.ResponseCallback;

/**
 * <p>Description: 分页</p>
 *
 */
public interface PagerContract
{
    /**
     * TWD and T are unrelated type parameters, so nothing here ties what a model delivers to what
     * a view shows.
     */
    interface Model<TWD>
    {
        io.reactivex.subscribers.ResourceSubscriber fetchFirstPage(ResponseCallback<TWD> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchNextPage(ResponseCallback<TWD> callback);
    }

    interface View2<T>
    {
        void hideLoading();
        void showPage(Pager<T> pageData);
        void showLoading();
    }

    interface Presenter
    {
        void refresh();
        void loadMore();
    }
}
