package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.TrainingItem;

/**
 * Quiz start contract: the presenter starts a chapter, paper or training quiz, and the view opens
 * it by target id and type.
 */
public interface QuizContract {

    interface QuizModel {

        Quiz getQuiz();

        void saveChapter(Chapter chapter);

        void savePaper(Paper paper);

        String getLastQuizId();

        /**
         * action, id and part are passed through as given. The callback receives the result as a
         * String.
         */
        io.reactivex.subscribers.ResourceSubscriber createQuiz(String action, Long id, int part,
                                 ResponseCallback<String> callback);
    }

    interface QuizPresenter {

        void startChapterQuiz(String bankId, Chapter chapter, Long planId, int planType);

        void startPaperQuiz(String bankId, Paper paper, Long planId, int planType);

        void startTrainingQuiz(String bankId, TrainingItem training, Long planId, int planType);

        String getQuizId();

        void startQuiz(String bankId, Long examId, int type);
    }

    interface QuizView {

        void showQuiz(Long targetId, int type);

        void showQuizTitle(Long planId, int planType, String title);
    }
}
