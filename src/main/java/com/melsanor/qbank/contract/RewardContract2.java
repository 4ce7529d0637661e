/*
 * Declares the reward roles. The model fetches paged reward records, a summary for an activity id
 * and the rule list, each through a callback that returns its ResourceSubscriber. The presenter
 * loads, refreshes and pages records, loads rules and dispatches a push command. It drives a view
 * that has refresh, footer, empty, content and error states.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.RewardRuleList;

import java.util.List;
import java.util.Map;

public interface RewardContract2 {

    interface RewardModel {

        /**
         * page selects which page of records to fetch, and type filters them; the callback
         * receives a PageData wrapper rather than a bare list.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchRewardRecords(int type, int page,
                                    ResponseCallback<PageData<RewardRecord>> callback);

        /**
         * The summary arrives as a string-to-string map, so any numbers in it reach the caller as
         * text.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchRewardSummary(int activityId, ResponseCallback<Map<String, String>> callback);

        io.reactivex.subscribers.ResourceSubscriber fetchRewardRules(ResponseCallback<RewardRuleList> callback);
    }

    interface RewardPresenter {

        void dispatchPushCommand(int activityId);

        void loadRewardRecords();

        /**
         * showRecords takes an isLoadMore flag that separates a fresh list from an appended
         * page.
         */
        void refreshRewardRecords();

        void loadRewardRules();

    }

    interface RewardView {

        void showRecords(List<RewardRecord> list, boolean isLoadMore);

        /**
         * Takes a List of Object, so one list can carry items of different kinds.
         */
        void showData(List<Object> list);

        void hideRefreshing();

        void showRefreshing();

        void showContent();

        void showEmptyView();

        /**
         * showFooterEnd and showFooterLoading give the list footer two states: no further page,
         * and next page loading.
         */
        void showFooterEnd();

        void showFooterLoading();

        void showError(int status, String img, String title, int type);

    }
}
