/*
 * Starts a quiz from a paper, chapter or training item and opens it in the view once its questions
 * are loaded. Each start method stores its source on the QuizLoader and then calls loadQuestions,
 * which asks the loader for the questions and drives the view through one callback. The loader is
 * the state shared between these steps: onComplete reads the quiz and training item back from it
 * to decide which openQuiz form to call. A loading dialog is shown on start and dismissed on
 * complete, cancel or error.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract.DialogView;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.repository.QuizLoader;

public class QuizPresenter<T extends QuizContract.QuizView & DialogView> extends BasePresenter<T> implements QuizContract.QuizPresenter {

    // 数据加载逻辑代理类
    private QuizLoader quizModel;

    public QuizPresenter(Context context) {
        super(context);

        quizModel = new QuizLoader(context);
    }

    @Override
    public String getCurrentQuizKey() {
        return quizModel.loadSubjectId();
    }

    @Override
    public void startPaper(String classification, Paper paper, Long position, int size) {
        quizModel.setPaper(paper);
        loadQuestions(classification, position, size);
    }

    @Override
    public void startChapter(String classification, Chapter chapter, Long position, int size) {
        quizModel.setChapter(chapter);
        loadQuestions(classification, position, size);
    }

    @Override
    public void startTraining(String classification, TrainingItem trainingItem, Long position, int size) {
        // The stored item is read back in onComplete through getTrainingItem, where its share key
        // is used for type 7 quizzes.
        quizModel.setTrainingItem(trainingItem);
        loadQuestions(classification, position, size);
    }

    @Override
    public void loadQuestions(String classification, Long position, int size) {

        // onNext only logs; the view is changed only in onStart, onComplete, onCancel and
        // dispatchError.
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onComplete() {
                getView().dismissLoadingDialog();
                LogFacade.error("试卷所有题目完成了");
                // When the loader holds no quiz after loading, the dialog is still dismissed but
                // nothing is opened and no event is posted.
                if (quizModel.getQuiz() != null) {
                    // 类型 7 时额外传入分享码
                    if (quizModel.getQuiz().getQuizType().intValue() == 7
                            && quizModel.getTrainingItem() != null) {
                        // Example: a type 7 quiz with a stored training item calls the
                        // three-argument openQuiz with its share key; type 7 with no training item
                        // stored, or any other type, uses the two-argument form.
                        getView().openQuiz(quizModel.getQuiz().getQuizId(), quizModel.getQuiz().getQuizType().intValue(), quizModel.getTrainingItem().getShareKey());
                    } else {
                        getView().openQuiz(quizModel.getQuiz().getQuizId(), quizModel.getQuiz().getQuizType().intValue());
                    }

                    // Posted only after the quiz is opened, inside the null check on the quiz.
                    RxBus.getDefault().post(new AnswerUpdatedEvent());
                }
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(String data) {
                long threadId = Thread.currentThread().getId();
                LogFacade.error(threadId + "加载完成：" + data);
                LogFacade.debug(threadId + "加载完成：" + data);
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().dismissLoadingDialog();
                getView().showApiError(ex);
            }
        };

        // The subscription returned by loadQuizzes is handed to addDisposable, and a new one is
        // made on each call.
        addDisposable(quizModel.loadQuizzes(classification, position, size, callback));
    }
}
