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
         * Articles are paged by paper id, with the page number and size supplied by the caller.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchArticles(String paperId, int pageNo, int pageSize, ResponseCallback<PageData<ArticleInfo>> callback);
        Flowable<String> observeTitle();
    }

    interface View2
    {
        void hideLoading5();
        void showLoading4();
        void showEmpty2();
        void showError7();
        void showArticles(List<ArticleInfo> articles);
        void appendArticles(List<ArticleInfo> articles);
        /**
         * Search results have their own method, apart from the normal and appended article lists.
         */
        void showSearchResults(List<ArticleInfo> searchResults);
        void showArticleDetail(int id, String title, String content, int type);
        void showMessage3(String message);
    }
}
