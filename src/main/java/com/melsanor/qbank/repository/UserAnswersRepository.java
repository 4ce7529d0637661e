/*
 * Keeps a question's favorite state in step between the qbank service and the local UserAnswers
 * box. submitAnswer and deleteAnswer send collect and delete requests tagged with the subject id
 * read at construction. Both report back a result carrying the question id. saveAnswer updates the
 * isCollect flag of the stored answers for that question.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.google.gson.Gson;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.contract.UserAnswersContract;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

public class UserAnswersRepository extends BaseRepository implements UserAnswersContract.Model {

    /**
     * Read only in the constructor, so a later change to the SUBJECT_ID preference is not seen by
     * this instance.
     */
    private String subjectId;
    private PreferenceHelper prefs;
    private io.objectbox.Box<UserAnswers> answersBox;

    public UserAnswersRepository(Context ctx) {
        super(ctx);

        prefs = new PreferenceHelper(ctx);
        String prefSubject = prefs.getString("SUBJECT_ID");
        // Any failure falls back to an empty subject id, which is then sent to the server as is.
        // This includes a missing preference: Gson returns null, and getSubjectId then throws.
        try {
            Subject subject = new Gson().fromJson(prefSubject, new com.google.gson.reflect.TypeToken<Subject>() {}.getType());
            subjectId = subject.getSubjectId();
        } catch (Exception e) {
            subjectId = "";
        }

        answersBox = ((CustomApplication) ctx.getApplicationContext()).getUserAnswersBox();
    }

    @Override
    public ResourceSubscriber submitAnswer(Long questionId, ResponseCallback<BaseResult<Long>> callback) {
        // The server's string data is dropped. zip with Flowable.just(questionId) rebuilds the
        // result from the reply's code and msg plus the question id, so the callback knows which
        // question was affected. For questionId 42, the callback receives the reply's code and msg
        // with data 42.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(),
                        "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).collectFavorite(questionId, subjectId)
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(questionId),
                        new io.reactivex.functions.BiFunction<BaseResult<String>, Long, BaseResult<Long>>() {

                            @Override
                            public BaseResult<Long> apply(BaseResult<String> stringBaseResult,
                                                          Long questionId) throws Exception {
                                BaseResult<Long> result = new BaseResult<Long>();
                                result.setCode(stringBaseResult.getCode());
                                result.setMsg(stringBaseResult.getMsg());
                                result.setData(questionId);
                                return result;
                            }
                        }),
                new CallbackObserver<>(callback));

    }

    @Override
    public void saveAnswer(UserAnswers answer, boolean isCollect) {
        Long questionId = answer.getQuestionId();
        // Only the given answer's question id is used. Rows already stored for that id get
        // isCollect 1 or 0, and the answer object itself is never inserted, even when no row
        // matches.
        List<UserAnswers> answersList = answersBox.query()
                .equal(UserAnswers_.questionId, questionId)
                .build()
                .find();
        if (answersList != null && answersList.size() > 0) {
            for (UserAnswers ans : answersList) {
                ans.setIsCollect(isCollect ? 1 : 0);
            }
        }
        answersBox.put(answersList);
    }

    @Override
    public ResourceSubscriber deleteAnswer(Long questionId, ResponseCallback<BaseResult<Long>> callback) {
        // Same pairing as submitAnswer but calling deleteFavorite, so callers handle collect and
        // delete replies in the same BaseResult<Long> shape.
        return subscribeWithLogging(
                Flowable.zip(ApiServiceFactory.INSTANCE.createService(getContext(),
                        "https://ntce.qbank.example/ntce-c/",
                        QbankApi.class).deleteFavorite(questionId, subjectId)
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction()),
                        Flowable.just(questionId),
                        new io.reactivex.functions.BiFunction<BaseResult<String>, Long, BaseResult<Long>>() {

                            @Override
                            public BaseResult<Long> apply(BaseResult<String> stringBaseResult,
                                                          Long questionId) throws Exception {
                                BaseResult<Long> result = new BaseResult<Long>();
                                result.setCode(stringBaseResult.getCode());
                                result.setMsg(stringBaseResult.getMsg());
                                result.setData(questionId);
                                return result;
                            }
                        }),
                new CallbackObserver<>(callback));
    }
}
