/*
 * Handles wrong-answer notes. Server-side deletion and related-note lookup go through QbankApi.
 * updateNote removes a stored answer from the local ObjectBox boxes and announces the removal on
 * the RxBus. The answer and quiz boxes come from the CustomApplication at construction. updateNote
 * keeps the two boxes in step by deleting the quiz entry once its last answer is gone.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.RelateNote;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.bean.event.AnswerEvent;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.contract.NoteContract;

import io.reactivex.subscribers.ResourceSubscriber;
import io.objectbox.Box;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;

import java.util.List;

public class UserAnswerRepository extends BaseRepository implements NoteContract.Model {

    private Box<UserAnswers> answerBox;
    private Box<QuizBean> quizBox;

    public UserAnswerRepository(Context context) {
        super(context);
        answerBox = ((CustomApplication) context.getApplicationContext()).getUserAnswersBox();
        quizBox = ((CustomApplication) context.getApplicationContext()).getQuizBox();
    }

    @Override
    public ResourceSubscriber deleteNote(Long quizId, ResponseCallback<BaseResult<String>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .deleteWrongSetQuestion(quizId)
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }

    @Override
    public void updateNote(UserAnswers answers) {
        answerBox.remove(answers);
        if (answerBox.query().equal(UserAnswers_.quizId, answers.getQuizId().longValue()).build().count() == 0L) {
            List<QuizBean> quiz = quizBox.query().equal(QuizBean_.__ID_PROPERTY, answers.getQuizId().longValue()).build().find();
            quizBox.remove(quiz);
        }

        RxBus.getDefault().post(new AnswerEvent(AnswerEvent.EventType.USER_ANSWER_REMOVED, answers));
    }

    @Override
    public ResourceSubscriber fetchRelateNote(Long quizId, ResponseCallback<RelateNote> callback) {
        return subscribeWithLogging(Flowable.zip(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .getWrongRelatedNote(quizId)
                        .map(new ResultDataFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                Flowable.just(quizId),
                new BiFunction<RelateNote, Long, RelateNote>() {
                    @Override
                    public RelateNote apply(RelateNote note, Long aLong) throws Exception {
                        note.setQid(aLong);
                        return note;
                    }
                }), new CallbackObserver<>(callback));
    }
}
