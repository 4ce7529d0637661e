/*
 * Declares the roles for chapters and papers of a subject. The presenter loads wrong, favorite and
 * ordinary chapters and real and mock papers by subject id, with a loadMore step for each paper
 * kind; the model fetches chapter lists by paper id or id and pages of papers by chapter id; the
 * view shows chapters or papers, appends later pages and shows error, empty, footer and refresh
 * states.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.Paper;

import java.util.List;

/**
 * <p>Description: 试卷</p>
 *
 */
public interface PaperContract
{
    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchChapterList(String paperId, ResponseCallback<List<Chapter>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchPaperChapters(String paperId, ResponseCallback<List<Chapter>> callback);
        /**
         * fetchMorePapers has the identical parameter list, so nothing in the types separates a
         * first page from a later one; page and size pick the slice.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchPapers(String chapterId, int page, int size, ResponseCallback<PageData<Paper>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchMorePapers(String chapterId, int page, int size, ResponseCallback<PageData<Paper>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchChapters(String id, ResponseCallback<List<Chapter>> callback);
    }

    interface Presenter
    {
        void loadWrongChapters(String subjectId);
        void loadChapters(String subjectId);
        void loadMoreRealPapers(String subjectId);
        void loadFavoriteChapters(String subjectId);
        void loadRealPapers(String subjectId);
        void loadMockPapers(String subjectId);
        void loadMoreMockPapers(String subjectId);
    }

    interface View2
    {
        void showChapters(List<Chapter> chapters);
        void showError2();
        void showFooterLoading();
        void hideRefreshing();
        void showPapers(List<Paper> papers);
        /**
         * Same parameter shape as RewardContract.View2.showRewardDetail and
         * TrainingContract.View2.showTrainingResult: an int type, question and answers text, and
         * an int result.
         */
        void showPaperDetail(int type, String question, String answers, int result);
        void showEmpty3();
        void appendPapers(List<Paper> papers);
    }
}
