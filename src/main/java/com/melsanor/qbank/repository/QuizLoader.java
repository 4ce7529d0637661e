/*
 * Builds a quiz for a subject, caches it with its answer sheet and questions in ObjectBox, and
 * reports the loaded question ids to a callback. loadQuizzes runs one chain. It resolves or
 * creates the quiz on the server, then reuses a cached quiz younger than 30 minutes or fetches its
 * progress. It merges stored answers into the fresh answer list and rewrites that list, then
 * fetches stale questions of known types in batches of ten and stores them. The chapter, paper or
 * training item must be set before loading the quiz types that need them.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.util.DateUtils;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.bean.factorys.QuestionBean;
import com.melsanor.qbank.bean.factorys.QuestionBean_;
import com.melsanor.qbank.bean.factorys.QuestionFactory;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.bean.factorys.QuizFactory;
import com.melsanor.qbank.contract.QuizContract.QuizModel;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuizLoader extends BaseRepository implements QuizModel {

    private static final int BATCH_SIZE = 10;
    /**
     * Counts the question batches requested during the current load and is used only in the debug
     * log. loadQuizzes resets it to 0, and each batch increments it.
     */
    int loadCount = 0;
    /**
     * A single API proxy, built in the constructor and shared by every step of loadQuizzes.
     */
    private QbankApi apiService;
    private PreferenceHelper preferences;
    private QuizFactory quizFactory;
    private QuestionFactory questionFactory;

    /**
     * Cached quizzes, looked up by quiz id and written each time a quiz is loaded.
     */
    Box<QuizBean> quizBox;

    /**
     * Cached questions. Their createTime decides whether a question is fetched again.
     */
    Box<QuestionBean> questionBox;
    private Box<UserAnswers> userAnswersBox;
    /**
     * A query on the question id, built once in the constructor. The filter step reuses it by
     * resetting its id parameter for each answer instead of building a new query each time.
     */
    private Query<QuestionBean> questionQuery;
    /**
     * The question types whose content is fetched. Answers of any other type are never requested
     * from the server.
     */
    private List<String> questionTypes;

    /**
     * The quiz from the latest load. The batch step reads its id, and the answers step sets it
     * before any batch is built.
     */
    private Quiz quiz;
    /**
     * These decide which quiz can be created: the chapter for types 1, 5 and 6, the paper for
     * types 3 and 4, and the training item for type 7. Set them before calling loadQuizzes.
     */
    private Chapter chapter;
    private Paper paper;
    private TrainingItem trainingItem;

    @Override
    public String loadSubjectId() {
        String jsonSubject = preferences.getString("SUBJECT_ID");
        String subjectId;
        // The preference holds a JSON Subject. Any failure yields an empty id, including a missing
        // value, for which Gson returns null so getSubjectId throws.
        try {
            Subject subject = new Gson().fromJson(jsonSubject, new TypeToken<Subject>() {}.getType());
            subjectId = subject.getSubjectId();
        } catch (Exception e) {
            subjectId = "";
        }

        return subjectId;
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber loadQuizzes(final String subjectId, final Long quizId, final int quizType, ResponseCallback<String> callback) {

        // Restarts the batch counter so the log numbers this load's batches from 0.
        loadCount = 0;

        // Emits one Quiz carrying only the requested id and type. Later steps replace it with the
        // server's quiz or the cached one.
        Flowable<String> observable = Flowable
            .create(new FlowableOnSubscribe<Quiz>() {
                @Override
                public void subscribe(FlowableEmitter<Quiz> emitter) throws Exception {
                    emitter.onNext(new Quiz(quizId, quizType, null, null));
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
            .flatMap(new Function<Object, Publisher<Quiz>>() {
                @Override
                public Publisher<Quiz> apply(Object o) throws Exception {

                    Quiz quiz = (Quiz) o;

                    Flowable<Quiz> loader;

                    // A quiz that already has an id skips creation. Otherwise the type selects the
                    // creation endpoint, and each case first checks the inputs it needs. For
                    // example, quizType 3 with a paper set calls createRealPaperQuiz with that
                    // paper's id and subjectId.
                    if (quiz != null && quiz.getQuizId() != null) {
                        loader = Flowable.just(quiz);
                    } else {
                        Flowable remote = null;
                        switch (quiz.getQuizType()) {
                            case 1:
                                // Types 1, 5 and 6 need a non-empty subjectId and a chapter with a
                                // non-empty id. validateChapter throws otherwise, and the
                                // exception ends the stream with an error.
                                validateChapter(subjectId);
                                remote = apiService.createChapterQuiz(chapter.getChapterId(), subjectId);
                                break;
                            case 2:
                                // Type 2 needs only the subject id.
                                if (TextUtils.isEmpty(subjectId)) {
                                    throw new IllegalArgumentException("参数异常 mSubjectId = null");
                                }
                                remote = apiService.createSmartQuiz(subjectId);
                                break;
                            case 3:
                                validatePaper(subjectId);
                                remote = apiService.createRealPaperQuiz(paper.getPaperId(), subjectId);
                                break;
                            case 4:
                                validatePaper(subjectId);
                                remote = apiService.createMockPaperQuiz(paper.getPaperId(), subjectId);
                                break;
                            case 5:
                                validateChapter(subjectId);
                                remote = apiService.createWrongSetQuiz(chapter.getChapterId(), subjectId);
                                break;
                            case 6:
                                validateChapter(subjectId);
                                remote = apiService.createFavoritesQuiz(chapter.getChapterId(), subjectId);
                                break;
                            case 7:
                                validateTrainingItem();
                                // Type 7 is created from the training item's plan detail id alone,
                                // and subjectId is not sent.
                                remote = apiService.createPlanQuiz(trainingItem.getUserPlanDetailId());

                                break;
                            // remote is still null here, so any unknown type throws and the stream
                            // fails before any request is made.
                            default:
                                if (remote == null) {
                                    throw new IllegalArgumentException("参数异常 QuizType未知");
                                }
                                break;
                        }
                        // The creation response passes through ResultDataFunction, and the next
                        // step casts the result to Quiz.
                        loader = remote
                            .map(new ResultDataFunction())
                            .onErrorResumeNext(new ErrorFunction());
                    }

                    return loader;
                }
            })
            .flatMap(new Function<Object, Publisher<Quiz>>() {
                @Override
                public Publisher<Quiz> apply(Object o) throws Exception {
                    Quiz quiz = (Quiz) o;
                    Flowable<Quiz> loader;

                    // Looks up a cached quiz by id. A miss, or an entry whose createTime is at
                    // least 1,800,000 ms before now, fetches progress from the server; a newer
                    // entry is rebuilt locally. For example, an entry cached 10 minutes ago gives
                    // a diff of 600,000 ms, so the cached quiz is used.
                    io.objectbox.query.Query<QuizBean> selectQuery = quizBox.query().equal(QuizBean_.__ID_PROPERTY,
                        quiz.getQuizId()).build();
                    QuizBean quizBean = selectQuery.findFirst();
                    if (quizBean == null) {
                        loader = apiService.getQuizProgress(quiz.getQuizId(), 0)
                            .map(new ResultDataFunction())
                            .onErrorResumeNext(new ErrorFunction());
                    } else {

                        Timestamp timestamp = DateUtils.parseTimestamp(quizBean.getCreateTime());
                        long now = System.currentTimeMillis();
                        long diff = now - timestamp.getTime();

                        // 本地缓存超过半小时则重新请求
                        if (diff >= 1800000L) {
                            loader = apiService.getQuizProgress(quiz.getQuizId(), 0)
                                .map(new ResultDataFunction())
                                .onErrorResumeNext(new ErrorFunction());
                        } else {
                            quiz = quizFactory.create(quizBean);
                            loader = Flowable.just(quiz);
                        }
                    }

                    return loader;
                }
            })
            .flatMap(new Function<Object, Publisher<UserAnswers>>() {
                @Override
                public Publisher<UserAnswers> apply(Object o) throws Exception {
                    Quiz freshQuiz = (Quiz) o;
                    // The quiz is stored in the field first because the batch step later reads
                    // getQuiz() for its id.
                    setQuiz(freshQuiz);

                    // Writes the quiz back to the cache. createBean may return null, in which case
                    // nothing is stored.
                    QuizBean quizBean = quizFactory.createBean(freshQuiz);
                    if (quizBean != null) {
                        quizBox.put(quizBean);
                    }

                    int len = freshQuiz.getUserAnswers().size();

                    Map<Long, UserAnswers> oldAnswersMap = new HashMap<>();

                    // Numbers the answers from 1 in server order, ties each to this quiz, resets
                    // its status to 0 and indexes it by question id. If two answers share a
                    // question id, the map keeps the later one.
                    for (int i = 0; i < len; i++) {
                        UserAnswers answers = freshQuiz.getUserAnswers().get(i);
                        answers.setOrder(i + 1);
                        answers.setQuizId(freshQuiz.getQuizId());
                        answers.setStatus(0);
                        oldAnswersMap.put(answers.getQuestionId(), answers);
                    }

                    // Stored answers for this quiz carry the user's progress. For each stored
                    // answer whose question is still in the fresh list, the answer, correctness,
                    // collect flag, status and essay answer are copied onto the fresh entry.
                    // Stored answers for questions no longer listed are not carried over.
                    Query<UserAnswers> userAnswersQuery = userAnswersBox
                        .query().equal(UserAnswers_.quizId, freshQuiz.getQuizId())
                        .build();

                    List<UserAnswers> answersList = userAnswersQuery.find();
                    for (UserAnswers answers : answersList) {
                        UserAnswers newAnswers = oldAnswersMap.get(answers.getQuestionId());
                        if (newAnswers != null) {
                            newAnswers.setAnswer(answers.getAnswer());
                            newAnswers.setIsCorrect(answers.getIsCorrect());
                            newAnswers.setIsCollect(answers.getIsCollect());
                            newAnswers.setStatus(answers.getStatus());
                            newAnswers.setEssayAnswer(answers.getEssayAnswer());

                            // When both sides have sub-questions, the same fields are copied child
                            // by child, matched by question id. When only the stored answer has
                            // children, its list is moved over whole. Otherwise the fresh children
                            // stay as they are.
                            if (newAnswers.getChildren() != null && answers.getChildren() != null) {
                                Map<Long, UserAnswers> oldSubMap = new HashMap<>();
                                for (UserAnswers item : newAnswers.getChildren()) {
                                    item.setQuizId(freshQuiz.getQuizId());
                                    item.setStatus(0);
                                    oldSubMap.put(item.getQuestionId(), item);
                                }
                                for (UserAnswers sub : answers.getChildren()) {
                                    UserAnswers sub2 = oldSubMap.get(sub.getQuestionId());
                                    if (sub2 != null) {
                                        sub2.setAnswer(sub.getAnswer());
                                        sub2.setIsCorrect(sub.getIsCorrect());
                                        sub2.setIsCollect(sub.getIsCollect());
                                        sub2.setStatus(sub.getStatus());
                                        sub2.setEssayAnswer(sub.getEssayAnswer());
                                    }
                                }
                            } else if (newAnswers.getChildren() == null && answers.getChildren() != null) {
                                newAnswers.setChildren(answers.getChildren());
                            }
                        }
                    }
                    // Deletes the old rows before writing the merged list, so the stored answers
                    // match the fresh list instead of piling up beside it.
                    userAnswersQuery.remove();

                    userAnswersBox.put(freshQuiz.getUserAnswers());

                    // Emits each answer on its own so the next step can filter them one at a time.
                    return Flowable.fromIterable(freshQuiz.getUserAnswers());
                }
            })
            .filter(new Predicate<UserAnswers>() {
                @Override
                public boolean test(UserAnswers answers) throws Exception {
                    boolean needRefresh;
                    // Only listed types are fetched. A listed answer is fetched when its question
                    // is not cached, has no createTime, has an unparsable one, or was cached at
                    // least 1,800,000 ms (30 minutes) ago. For example, a question cached 45
                    // minutes ago gives 2,700,000 ms, so it is fetched again.
                    if (!questionTypes.contains(answers.getQuestionType())) {
                        needRefresh = false;
                    } else {
                        QuestionBean questionBean = questionQuery.setParameter(QuestionBean_.__ID_PROPERTY,
                            answers.getQuestionId()).findFirst();
                        if (questionBean == null || TextUtils.isEmpty(questionBean.getCreateTime())) {
                            needRefresh = true;
                        } else {
                            try {
                                Timestamp timestamp = DateUtils.parseTimestamp(questionBean.getCreateTime());
                                long now = System.currentTimeMillis();
                                long diff = now - timestamp.getTime();

                                needRefresh = diff >= 1800000L;
                            } catch (Exception ignore) {
                                needRefresh = true;
                            }
                        }
                    }

                    return needRefresh;
                }
            })
            .buffer(10)
            .flatMap(new Function<List<UserAnswers>, Publisher<List<Question>>>() {
                // buffer groups the answers that passed the filter into lists of up to ten, and
                // only non-empty lists are emitted. For example, 23 answers give batches of 10, 10
                // and 3, each sent as one request.
                @Override
                public Publisher<List<Question>> apply(List<UserAnswers> answers) throws Exception {

                    // Joins the batch's question ids with commas; for example, ids 5, 8 and 13
                    // become "5,8,13".
                    StringBuilder questionIds = new StringBuilder();
                    int len = answers.size();

                    for (int i = 0; i < len; i++) {
                        questionIds.append(answers.get(i).getQuestionId());
                        if (i < len - 1) questionIds.append(',');
                    }

                    LogFacade.debug("第" + loadCount++ + "次，准备加载的题目IDs是 " + questionIds.toString());

                    // Pairs the batch's answers with the questions taken from the response's
                    // "questions" value, so the two can be reconciled together. zip waits for both
                    // before combining.
                    return Flowable.zip(
                        Flowable.just(answers),
                        apiService.getQuizProgressQuestions(getQuiz().getQuizId(), questionIds.toString())
                            .map(new MapValueFunction("questions"))
                            .onErrorResumeNext(new ErrorFunction()),
                        new BiFunction<List<UserAnswers>, List<Question>, List<Question>>() {
                            @Override
                            public List<Question> apply(List<UserAnswers> answers, List<Question> questions) throws
                                Exception {

                                // Every answer in a batch got the same quiz id in the answers
                                // step, so the first one stands for all. The batch is non-empty
                                // because buffer does not emit empty lists.
                                Long quizId = answers.get(0).getQuizId();

                                int answerSize = answers.size();

                                // When the counts differ, answers whose question did not come back
                                // are deleted from storage and dropped from the batch. The
                                // question list is then rebuilt in answer order from the matches
                                // only.
                                if (answerSize != questions.size()) {
                                    List<Question> newQuestions = new ArrayList<>();
                                    Map<Long, Question> questionMap = new HashMap<>();
                                    for (Question question : questions) {
                                        questionMap.put(question.getQid(), question);
                                    }
                                    // One query is built for this quiz. Its question-id parameter
                                    // is reset for each missing answer before remove deletes the
                                    // matching rows.
                                    Query<UserAnswers> userAnswersQuery = userAnswersBox.query()
                                        .equal(UserAnswers_.quizId, quizId)//
                                        .equal(UserAnswers_.questionId, -1L)//
                                        .build();

                                    Iterator<UserAnswers> userAnswersIterator = answers.iterator();
                                    while (userAnswersIterator.hasNext()) {
                                        UserAnswers answers1 = userAnswersIterator.next();
                                        Question question = questionMap.get(answers1.getQuestionId());
                                        if (question == null) {
                                            // 找不到原题,删本地的
                                            userAnswersQuery.setParameter(UserAnswers_.questionId, answers1.getQuestionId()).remove
                                                ();
                                            userAnswersIterator.remove();
                                        } else {
                                            newQuestions.add(question);
                                        }
                                    }

                                    questions = newQuestions;
                                    questionMap.clear();
                                }

                                // Built lazily, only when a stored row needs repair from the
                                // fetched questions.
                                Map<Long, Question> questionMap = null;
                                Iterator<UserAnswers> iterator = answers.iterator();
                                while (iterator.hasNext()) {
                                    UserAnswers answers1 = iterator.next();
                                    // Reads the stored row rather than the batch item because
                                    // repairs are written back to storage. An answer with no
                                    // stored row is skipped.
                                    UserAnswers item = userAnswersBox.query()
                                        .equal(UserAnswers_.quizId, quizId)//
                                        .equal(UserAnswers_.questionId, answers1.getQuestionId())//
                                        .build()
                                        .findFirst();

                                    if (item == null) {
                                        continue;
                                    }

                                    // A Comprehensive row stored without children first gets an
                                    // empty list. It then gets one child answer per sub-question
                                    // of the fetched question and is saved, but only when that
                                    // question has a children list.
                                    if ("Comprehensive".equals(item.getQuestionType()) && item.getChildren() == null) {
                                        LogFacade.debug("缺失小题数据:" + item.toString());
                                        item.setChildren(new ArrayList<UserAnswers>());

                                        if (questionMap == null) {
                                            questionMap = new HashMap<>();
                                            for (Question question : questions) {
                                                questionMap.put(question.getQid(), question);
                                            }
                                        }
                                        Question question = questionMap.get(item.getQuestionId());
                                        if (question != null && question.getChildren() != null) {
                                            if (TextUtils.isEmpty(item.getQuestionType())) {
                                                item.setQuestionType(question.getType());
                                            }

                                            for (Question child : question.getChildren()) {
                                                UserAnswers child1 = new UserAnswers();
                                                child1.setQuizId(item.getQuizId());
                                                child1.setQuestionId(child.getQid());
                                                child1.setQuestionType(child.getType());
                                                item.getChildren().add(child1);
                                            }

                                            userAnswersBox.put(item);
                                        }
                                    } else {
                                        // A row missing its type takes the fetched question's
                                        // type. It is saved only when that question has a non-null
                                        // children list.
                                        if (TextUtils.isEmpty(item.getQuestionType())) {
                                            LogFacade.debug("缺失题目类型:" + item.toString());
                                            if (questionMap == null) {
                                                questionMap = new HashMap<>();
                                                for (Question question : questions) {
                                                    questionMap.put(question.getQid(), question);
                                                }
                                            }

                                            Question question = questionMap.get(item.getQuestionId());
                                            if (question != null && question.getChildren() != null) {
                                                item.setQuestionType(question.getType());
                                                userAnswersBox.put(item);
                                            }
                                        }
                                    }
                                }

                                // Caches the fetched questions. This batch's question list is what
                                // the next step receives.
                                questionBox.put(questionFactory.createBeanList(questions));
                                return questions;
                            }
                        });
                }
            })
            .map(new Function<List<Question>, String>() {
                @Override
                public String apply(List<Question> questions) throws Exception {
                    // Stores the batch's questions again, then joins their qids with commas. The
                    // callback receives one such string per batch.
                    QuestionFactory questionFactory = new QuestionFactory();
                    List<QuestionBean> questionBeans = questionFactory.createBeanList(questions);
                    if (questionBeans != null) {
                        questionBox.put(questionBeans);
                    }
                    StringBuilder questionIds = new StringBuilder();
                    int len = questions.size();

                    for (int i = 0; i < len; i++) {
                        questionIds.append(questions.get(i).getQid());
                        if (i < len - 1) questionIds.append(',');
                    }

                    return questionIds.toString();
                }
            });

        // Nothing runs until this subscription is made. The returned subscriber lets the caller
        // dispose of the whole chain.
        return subscribeWithLogging(observable, new CallbackObserver<>(callback));
    }

    /**
     * Type 7 needs a training item with a non-empty plan detail id. Otherwise the
     * IllegalArgumentException fails the load.
     */
    private void validateTrainingItem() {
        if (trainingItem == null || TextUtils.isEmpty(trainingItem.getUserPlanDetailId())) {
            throw new IllegalArgumentException("参数异常");
        }
    }

    /**
     * Checks the subject id first and then the chapter. Either check failing throws and ends the
     * stream.
     */
    private void validateChapter(String subjectId) {
        if (TextUtils.isEmpty(subjectId)) {
            throw new IllegalArgumentException("参数异常 mSubjectId = null");
        }

        if (chapter == null || TextUtils.isEmpty(chapter.getChapterId())) {
            throw new IllegalArgumentException("参数异常");
        }
    }

    /**
     * Checks the subject id first and then the paper's id, which types 3 and 4 send to the server.
     */
    private void validatePaper(String subjectId) {
        if (TextUtils.isEmpty(subjectId)) {
            throw new IllegalArgumentException("参数异常 mSubjectId = null");
        }

        if (paper == null || TextUtils.isEmpty(paper.getPaperId())) {
            throw new IllegalArgumentException("参数异常");
        }
    }

    @Override
    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    public Chapter getChapter() {
        return chapter;
    }

    @Override
    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public Paper getPaper() {
        return paper;
    }

    @Override
    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public void setTrainingItem(TrainingItem trainingItem) {
        this.trainingItem = trainingItem;
    }

    public TrainingItem getTrainingItem() {
        return trainingItem;
    }

    /**
     * Prepares everything loadQuizzes uses. The three boxes come from the application object, so
     * the Context's application must be a CustomApplication or the casts throw ClassCastException.
     */
    public QuizLoader(Context context) {
        super(context);

        preferences = new PreferenceHelper(context);
        quizFactory = new QuizFactory();
        questionFactory = new QuestionFactory();

        apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);
        quizBox = ((CustomApplication) getContext().getApplicationContext()).getQuizBox();
        questionBox = ((CustomApplication) getContext().getApplicationContext()).getQuestionBox();
        userAnswersBox = ((CustomApplication) getContext().getApplicationContext()).getUserAnswersBox();
        questionQuery = questionBox.query().equal(QuestionBean_.__ID_PROPERTY, 0L).build();

        // Parses the fixed list of fetched types from JSON. It holds four names, including
        // Comprehensive, which the batch step also handles separately.
        questionTypes = new Gson().fromJson("[\"SingleChoice\",\"Essay\",\"JudgeEssay\",\"Comprehensive\"]", new TypeToken<List<String
            >>() {}.getType());
    }
}
