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

import io.a.l_2;
import io.a.o.c_2;

import java.util.List;

/**
 * Question requests where the collect argument is sent as the list or detail id.
 */
public class QuestionRepository extends BaseRepository implements RehearseContract.Model {
    public QuestionRepository(Context ctx) {
        super(ctx);
    }

    /**
     * Joins the "questions" list with a new PageData carrying the requested pageNumber and
     * pageSize, e.g. 1 and 10, so the callback knows which page arrived.
     */
    @Override
    public c_2 fetchStructPage(String collect, final int pageNumber, final int pageSize, ResponseCallback<PageData<StructQuestion>> callback) {
        return subscribeWithLogging(
                l_2.b(ApiServiceFactory.INSTANCE.createService(getContext(), "https://ntce.qbank.example/ntce-c/", QbankApi.class)
                        .getStructFavorites(collect, pageNumber, pageSize)
                        .o(new MapValueFunction<List<StructQuestion>>("questions"))
                        .p(new ErrorFunction()),
                        l_2.b(new PageData<StructQuestion>(pageNumber, pageSize)),
                        new io.a.f.c_2<List<StructQuestion>, PageData<StructQuestion>, PageData<StructQuestion>>() {

                            @Override
                            public PageData<StructQuestion> apply(
                                    List<StructQuestion> structQuestions,
                                    PageData<StructQuestion> pageData) throws Exception {
                                // Replaces data; each call has its own PageData, so results never
                                // carry over between calls.
                                pageData.data = structQuestions;
                                return pageData;
                            }
                        }),
                new CallbackObserver<>(callback));

    }

    /**
     * Same as fetchStructPage, but for getRehearseFavorites.
     */
    @Override
    public c_2 fetchRehearsePage(String collect, final int pageNumber, final int pageSize,
                                 ResponseCallback<PageData<RehearseQuestion>> callback) {
        return subscribeWithLogging(
                l_2.b(ApiServiceFactory.INSTANCE.createService(getContext(), "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).getRehearseFavorites(collect, pageNumber, pageSize)
                        .o(new MapValueFunction<List<RehearseQuestion>>("questions"))
                        .p(new ErrorFunction()),
                        l_2.b(new PageData<RehearseQuestion>(pageNumber, pageSize)),
                        new io.a.f.c_2<List<RehearseQuestion>, PageData<RehearseQuestion>, PageData<RehearseQuestion>>() {

                            @Override
                            public PageData<RehearseQuestion> apply(List<RehearseQuestion> rehearseQuestions, PageData<RehearseQuestion> pageData) throws Exception {
                                pageData.data = rehearseQuestions;
                                return pageData;
                            }
                        }),
                new CallbackObserver<>(callback));
    }

    /**
     * Through ResultDataFunction the callback receives the StructQuestion itself, not a BaseResult
     * wrapper.
     */
    @Override
    public c_2 fetchStruct(String collect, ResponseCallback<StructQuestion> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getStructDetail(collect)
                .o(new ResultDataFunction<StructQuestion>())
                .p(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    /**
     * Same as fetchStruct, but for a RehearseQuestion from getRehearseDetail.
     */
    @Override
    public c_2 fetchRehearse(String collect, ResponseCallback<RehearseQuestion> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getRehearseDetail(collect)
                .o(new ResultDataFunction<RehearseQuestion>())
                .p(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }
}
