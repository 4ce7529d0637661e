/*
 * Keeps a quiz's answer sheet in local ObjectBox storage and syncs it with the server. Answers are
 * read from the UserAnswers box by quiz id and status, then posted as JSON by submitAnswers.
 * syncAnswers only reports the submission back, while syncQuiz also marks the answers with status
 * 0 and then submits the quiz to obtain a Report. saveQuizSync deletes a quiz and its answers
 * locally, and the heartbeat methods call a separate endpoint. The session methods are inherited
 * from SessionRepository.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.contract.AnswerSyncContract;

import io.reactivex.subscribers.ResourceSubscriber;
import io.objectbox.Box;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.reactivestreams.Publisher;

public class QuizAnswerRepository extends SessionRepository implements AnswerSyncContract.Model {
    private final Gson gson;
    private final Gson prettyGson;
    private Box<UserAnswers> answerBox;
    private Box<QuizBean> quizBox;

    public QuizAnswerRepository(Context context) {
        super(context);
        // The application context must be a CustomApplication, or this cast throws
        // ClassCastException; both boxes are taken from it once, here.
        answerBox = ((CustomApplication) context.getApplicationContext()).getUserAnswersBox();
        quizBox = ((CustomApplication) context.getApplicationContext()).getQuizBox();
        gson = new Gson();
        prettyGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    @Override
    public List<UserAnswers> getUserAnswers(Quiz quiz) {
        // answers of this quiz whose status is 1
        return answerBox.query().equal(UserAnswers_.quizId, quiz.getQuizId().longValue())
                .equal(UserAnswers_.status, 1L)
                .notNull(UserAnswers_.answer)
                .or()
                .notNull(UserAnswers_.essayAnswer)
                .or()
                .notNull(UserAnswers_.children)
                .build()
                .find();
    }

    @Override
    public void saveAnswers(List<UserAnswers> answers) {
        if (answers != null) {
            for (UserAnswers answer : answers) {
                answer.setStatus(0);
                if ("Comprehensive".equals(answer.getQuestionType()) && answer.getChildren() != null) {
                    for (UserAnswers answers1 : answer.getChildren()) {
                        answers1.setStatus(0);
                    }
                }
            }
            answerBox.put(answers);
        }
    }

    @Override
    public void saveQuizSync(QuizSyncEvent quiz) {
        if (quiz.getQuiz() != null && quiz.getQuiz().getQuizId() != null && quiz.getQuiz().getQuizId() > 0) {
            quizBox.query().equal(QuizBean_.__ID_PROPERTY, quiz.getQuiz().getQuizId().longValue()).build().remove();
            answerBox.query().equal(UserAnswers_.quizId, quiz.getQuiz().getQuizId().longValue()).build().remove();
        }
    }

    @Override
    public Flowable<BaseResult<String>> observeSyncResult() {
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                .heartBeat()
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
    }

    @Override
    public ResourceSubscriber fetchSyncResult(ResponseCallback<BaseResult<String>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .heartBeat()
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver(callback));
    }

    @Override
    public ResourceSubscriber syncAnswers(AnswerSyncEvent syncEvent, ResponseCallback<BaseResult<List<UserAnswers>>> callback) {
        return subscribeWithLogging(Flowable.just(syncEvent)
                        .map(new Function<AnswerSyncEvent, Quiz>() {
                            @Override
                            public Quiz apply(AnswerSyncEvent syncEvent) throws Exception {
                                if (syncEvent.getQuiz() == null || syncEvent.getQuiz().getQuizId() == null) {
                                    throw new NullPointerException("试卷信息有误");
                                }
                                return syncEvent.getQuiz();
                            }
                        })
                        .map(new Function<Quiz, List<UserAnswers>>() {
                            @Override
                            public List<UserAnswers> apply(Quiz quiz) throws Exception {
                                return getUserAnswers(quiz);
                            }
                        })
                        .flatMap(new Function<List<UserAnswers>, Publisher<BaseResult<List<UserAnswers>>>>() {
                            @Override
                            public Publisher<BaseResult<List<UserAnswers>>> apply(final List<UserAnswers> answers) throws Exception {
                                // With answers, the submission result is zipped with the same
                                // list, so the callback gets the server's code and message plus
                                // the answers that were sent; the quiz id is taken from the first
                                // answer. With none, Flowable.empty() completes without emitting,
                                // so no value reaches the CallbackObserver.
                                if (answers.size() > 0) {
                                    Long quizId = answers.get(0).getQuizId();
                                    // This path does not call saveAnswers, so local statuses stay
                                    // as they were after the sync.
                                    return Flowable.zip(submitAnswers(quizId, answers)
                                                    .onErrorResumeNext(new ErrorFunction<>()),
                                            Flowable.<List<UserAnswers>>just(answers),
                                            new BiFunction<BaseResult<String>, List<UserAnswers>, BaseResult<List<UserAnswers>>>() {
                                                @Override
                                                public BaseResult<List<UserAnswers>> apply(BaseResult<String> result, List<UserAnswers> answers)
                                                        throws Exception {
                                                    BaseResult<List<UserAnswers>> r = new BaseResult<>();
                                                    r.code = result.code;
                                                    r.msg = result.msg;
                                                    r.data = answers;
                                                    return r;
                                                }
                                            }
                                    );
                                }
                                else {
                                    return Flowable.empty();
                                }
                            }
                        }),
                new CallbackObserver(callback));
    }

    /**
     * Wraps the list in a map with the keys "quizId" and "answer", serializes it through
     * prettyGson and logs the JSON. The JSON is then posted as an application/json body to
     * submitQuizAnswers. A serialization exception is caught and printed, not rethrown.
     */
    public Flowable<BaseResult<String>> submitAnswers(Long quizId, List<UserAnswers> answers) {
        String json = null;
        if (answers != null) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("quizId", quizId);
                data.put("answer", answers);
                json = prettyGson.toJson(data);
                LogFacade.debug("提交的答题卡是：" + json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                .submitQuizAnswers(quizId, requestBody)
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
    }

    @Override
    public ResourceSubscriber syncQuiz(QuizSyncEvent quizSyncEvent, ResponseCallback<Report> callback) {
        return subscribeWithLogging(Flowable.just(quizSyncEvent)
                        .map(new Function<QuizSyncEvent, Quiz>() {
                            @Override
                            public Quiz apply(QuizSyncEvent event) throws Exception {
                                if (event.getQuiz() == null || event.getQuiz().getQuizId() == null) {
                                    throw new NullPointerException("试卷信息有误");
                                }
                                return event.getQuiz();
                            }
                        })
                        .flatMap(new Function<Quiz, Publisher<Report>>() {
                            @Override
                            public Publisher<Report> apply(Quiz quiz) throws Exception {
                                final List<UserAnswers> answers = getUserAnswers(quiz);
                                if (answers == null || answers.size() == 0) {
                                    return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                                            .submitQuiz(quiz.getQuizId())
                                            .map(new ResultDataFunction<>())
                                            .onErrorResumeNext(new ErrorFunction<>());
                                }
                                else {
                                    // submitAnswers is zipped here without an extra ErrorFunction;
                                    // the chain it returns already ends with one.
                                    return Flowable.zip(submitAnswers(quiz.getQuizId(), answers),
                                            Flowable.<List<UserAnswers>>just(answers),
                                            new BiFunction<BaseResult<String>, List<UserAnswers>, Long>() {
                                                @Override
                                                public Long apply(BaseResult<String> baseResult, List<UserAnswers> userAnswers) throws Exception {
                                                    saveAnswers(answers);
                                                    return answers.get(0).getQuizId();
                                                }
                                            })
                                            .flatMap(new Function<Long, Publisher<Report>>() {
                                                @Override
                                                public Publisher<Report> apply(Long quizId) throws Exception {
                                                    return ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                                                            .submitQuiz(quizId)
                                                            .map(new ResultDataFunction<>())
                                                            .onErrorResumeNext(new ErrorFunction<>());
                                                }
                                            });
                                }
                            }
                        }),
                new CallbackObserver(callback));
    }
}
