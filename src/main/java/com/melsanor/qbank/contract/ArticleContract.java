/*
 * Declares the roles for a paged article list: the presenter exposes refresh and loadMore, the
 * model fetches one page of ArticleInfo at a time and streams a title, and the view either
 * replaces its list or appends to it and switches its footer and loading indicators. None of these
 * interfaces extends BaseContract, so they carry no login methods.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.ArticleInfo;
import com.melsanor.qbank.bean.PageData;

import io.reactivex.Flowable;

import java.util.List;

/**
 * <p>Description: 文章</p>
 *
 */
public interface ArticleContract
{
    interface Presenter
    {
        void refresh();
        void loadMore();
    }

    interface Model
    {
        /**
         * pageNo and pageSize choose the page within paperId; the page arrives as PageData through
         * the callback, and disposing the returned subscriber cancels the subscription.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchArticles(String paperId, int pageNo, int pageSize, ResponseCallback<PageData<ArticleInfo>> callback);
        Flowable<String> observeTitle();
    }

    interface View2
    {
        void hideLoading();
        void showLoading();
        void setFooterEnd();
        void showFooter();
        void showAricles3(List<ArticleInfo> articles);
        void appendAricles(List<ArticleInfo> articles);
        void showSearchResults3(List<ArticleInfo> searchResults);
        void showArticleDetail(int id, String title, String content, int type);
        void showMessage3(String message);
    }
}
