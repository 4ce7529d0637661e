/*
 * Declares the roles for rehearse and struct questions. The presenter loads favorites of each kind
 * by exam id, with a loadMore step for each, and loads a single question by id; the model fetches
 * pages of either kind by chapter id with page and size, or a single question; the view shows or
 * appends lists, shows single questions, and switches empty, refresh, footer and progress states.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;

import java.util.List;

/**
 * <p>Description: 备考</p>
 *
 */
public interface RehearseContract
{
    interface Presenter
    {
        void loadRehearseFavorites(String examId);
        void loadMoreRehearseFavorites(String examId);

        void loadStructFavorites(String examId);

        void loadMoreStructFavorites(String examId);
        void loadStruct(String questionId);
        void loadRehearse(String questionId);
    }

    interface Model
    {
        /**
         * Both page fetches take chapterId, page and size and deliver PageData, matching the
         * presenter's separate load and loadMore steps for each kind.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchRehearsePage(String chapterId, int page, int size, ResponseCallback<PageData<RehearseQuestion>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchRehearse(String rehearseId, ResponseCallback<RehearseQuestion> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchStructPage(String chapterId, int page, int size, ResponseCallback<PageData<StructQuestion>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchStruct(String chapterId, ResponseCallback<StructQuestion> callback);
    }

    interface View2
    {
        void showRehearse(RehearseQuestion question);
        void showRehearseList(List<RehearseQuestion> questionList);
        void appendRehearseList(List<RehearseQuestion> questionList);
        void showStruct(StructQuestion question);
        void showStructList(List<StructQuestion> questionList);
        void appendStructList(List<StructQuestion> questionList);
        void showEmptyView();
        void showRefreshing();
        void showFooterLoading();
        void hideRefreshing();
        void hideEmpty();
        /**
         * current and total are given separately, leaving any ratio or display to the view.
         */
        void showProgress(int current, int total);
    }
}
