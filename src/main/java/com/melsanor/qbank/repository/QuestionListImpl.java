/*
 * Loads the struct questions for a record id and refer value from the API. It picks the questions
 * entry from the response and reports the list through a callback. The ResourceSubscriber it
 * returns is the handle for that subscription.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.StructQuestionContract;

import io.reactivex.Flowable;

import java.util.List;

public class QuestionListImpl extends BaseRepository implements StructQuestionContract.Model {

    public QuestionListImpl(Context context) {
        super(context);
    }


    @Override
    public io.reactivex.subscribers.ResourceSubscriber loadQuestions(String recordId, int refer,
                                ResponseCallback<List<StructQuestion>> callback) {
        Flowable<List<StructQuestion>> flowable = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class)
                .getStructQuestions(recordId, refer)
                .map(new MapValueFunction<List<StructQuestion>>("questions"))
                .onErrorResumeNext(new ErrorFunction<List<StructQuestion>>());
        return subscribeWithLogging(flowable, new CallbackObserver<>(callback));
    }

}
