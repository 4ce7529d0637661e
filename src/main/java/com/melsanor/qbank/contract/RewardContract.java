/*
 * Declares the roles for a paged reward list: the model fetches rewards by page number and size,
 * the presenter refreshes or loads more, and the view replaces or appends the list, switches
 * empty, refresh and footer states, and shows one reward's detail.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.Reward;

import java.util.List;

/**
 * <p>Description: 奖励</p>
 *
 */
public interface RewardContract
{
    interface Model
    {
        /**
         * pageNo and pageSize are plain ints; the page arrives as PageData<Reward> through the
         * callback.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchRewards(int pageNo, int pageSize, ResponseCallback<PageData<Reward>> callback);
    }

    interface Presenter
    {
        void refresh();
        void loadMore();
    }

    interface View2
    {
        void showRewards(List<Reward> rewardList);
        void showFooterLoading();
        void showRefreshing();
        void showEmptyView();
        void hideEmpty();
        void hideRefreshing();
        void showRewardDetail(int type, String question, String answers, int result);
        void appendRewards(List<Reward> rewardList);
    }
}
