/*
 * Loads chapter and paper lists from the qbank service. The three chapter methods differ only in
 * the endpoint they call, and each picks the "chapters" entry through MapValueFunction. The two
 * paper methods pair a list of papers with its page number and size, so the callback receives a
 * PageData. Each chain is handed to subscribeWithLogging, which adds threading and login retry.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.contract.PaperContract;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

public class ChapterPaperRepository extends BaseRepository implements PaperContract.Model {
    public ChapterPaperRepository(Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceSubscriber fetchChapters(String chapterId, ResponseCallback<List<Chapter>> callback) {
        // Reads chapter progress for the given id through getChapterProgress and passes the
        // "chapters" list to the callback.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getChapterProgress(chapterId)
                .map(new MapValueFunction<List<Chapter>>("chapters"))
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchChapterList(String chapterId, ResponseCallback<List<Chapter>> callback) {
        // Same mapping as fetchChapters, but against the getWrongSets endpoint.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getWrongSets(chapterId)
                .map(new MapValueFunction<List<Chapter>>("chapters"))
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchPaperChapters(String paperId, ResponseCallback<List<Chapter>> callback) {
        // Passes paperId to getFavorites; the same "chapters" key is read from that reply.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getFavorites(paperId)
                .map(new MapValueFunction<List<Chapter>>("chapters"))
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchPapers(String chapterId, final int pageNumber, final int pageSize, ResponseCallback<PageData<Paper>> callback) {
        // zip emits only when both sides have an item, and Flowable.just supplies exactly one
        // PageData, so at most one page is delivered. For example, pageNumber 2 and pageSize 20
        // give PageData(2, 20), with data set to the list returned by getMockPapersProgress.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(),
                        "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).getMockPapersProgress(chapterId, pageNumber, pageSize)
                        .map(new MapValueFunction<List<Paper>>("papers"))
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(new PageData<Paper>(pageNumber, pageSize)),
                        new io.reactivex.functions.BiFunction<List<Paper>, PageData<Paper>, PageData<Paper>>() {
                            @Override
                            public PageData<Paper> apply(List<Paper> ps, PageData<Paper> pageData) throws Exception {
                                // Filling the page object in place is enough: a new PageData is
                                // created on each call to fetchPapers, and a retry only overwrites
                                // data with the fresh list.
                                pageData.data = ps;
                                return pageData;
                            }
                        }
                ), new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchMorePapers(String chapterId, final int pageNumber, final int pageSize, ResponseCallback<PageData<Paper>> callback) {
        // Identical to fetchPapers except that the list comes from getRealPapersProgress; the
        // paging arguments are echoed back in the same way.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(),
                        "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).getRealPapersProgress(chapterId, pageNumber, pageSize)
                        .map(new MapValueFunction<List<Paper>>("papers"))
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(new PageData<Paper>(pageNumber, pageSize)),
                        new io.reactivex.functions.BiFunction<List<Paper>, PageData<Paper>, PageData<Paper>>() {
                            @Override
                            public PageData<Paper> apply(List<Paper> ps, PageData<Paper> pageData) throws Exception {
                                pageData.data = ps;
                                return pageData;
                            }
                        }
                ), new CallbackObserver<>(callback));
    }
}
