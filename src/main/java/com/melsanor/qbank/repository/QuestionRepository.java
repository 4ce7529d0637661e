/*
 * Loads favorited questions of two kinds, struct and rehearse, from the qbank service, either as a
 * page or as a single detail. Page methods pick the "questions" entry with MapValueFunction and
 * zip it with a PageData that echoes the requested page number and size. Detail methods unwrap the
 * reply's data with ResultDataFunction. Every chain ends in subscribeWithLogging, which adds
 * threading and login retry and returns the subscriber so callers can dispose it.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.RehearseContract;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

public class QuestionRepository extends BaseRepository implements RehearseContract.Model {
    public QuestionRepository(Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceSubscriber fetchStructPage(String collect, final int pageNumber, final int pageSize, ResponseCallback<PageData<StructQuestion>> callback) {
        // Flowable.just gives exactly one PageData, so zip pairs it with the first list and the
        // callback gets a single page. For example, pageNumber 1 and pageSize 10 yield PageData(1,
        // 10), whose data is the list the server returned.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(), "https://ntce.qbank.example/ntce-c/", QbankApi.class)
                        .getStructFavorites(collect, pageNumber, pageSize)
                        .map(new MapValueFunction<List<StructQuestion>>("questions"))
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(new PageData<StructQuestion>(pageNumber, pageSize)),
                        new io.reactivex.functions.BiFunction<List<StructQuestion>, PageData<StructQuestion>, PageData<StructQuestion>>() {

                            @Override
                            public PageData<StructQuestion> apply(
                                    List<StructQuestion> structQuestions,
                                    PageData<StructQuestion> pageData) throws Exception {
                                // Assigning in place is enough because a new PageData is created
                                // on each call; the list is used as returned, without copying.
                                pageData.data = structQuestions;
                                return pageData;
                            }
                        }),
                new CallbackObserver<>(callback));

    }

    @Override
    public ResourceSubscriber fetchRehearsePage(String collect, final int pageNumber, final int pageSize,
                                 ResponseCallback<PageData<RehearseQuestion>> callback) {
        // Mirror of fetchStructPage for rehearse questions, using getRehearseFavorites; a change
        // to paging or mapping has to be made in both methods to keep them consistent.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(), "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).getRehearseFavorites(collect, pageNumber, pageSize)
                        .map(new MapValueFunction<List<RehearseQuestion>>("questions"))
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(new PageData<RehearseQuestion>(pageNumber, pageSize)),
                        new io.reactivex.functions.BiFunction<List<RehearseQuestion>, PageData<RehearseQuestion>, PageData<RehearseQuestion>>() {

                            @Override
                            public PageData<RehearseQuestion> apply(List<RehearseQuestion> rehearseQuestions, PageData<RehearseQuestion> pageData) throws Exception {
                                pageData.data = rehearseQuestions;
                                return pageData;
                            }
                        }),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchStruct(String collect, ResponseCallback<StructQuestion> callback) {
        // Here the reply's data object is the question itself, so ResultDataFunction is used
        // instead of a keyed lookup as in the page methods.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getStructDetail(collect)
                .map(new ResultDataFunction<StructQuestion>())
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchRehearse(String collect, ResponseCallback<RehearseQuestion> callback) {
        // Same chain as fetchStruct, but against getRehearseDetail.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getRehearseDetail(collect)
                .map(new ResultDataFunction<RehearseQuestion>())
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }
}
