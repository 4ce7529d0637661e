/*
 * Declares the quiz roles. The presenter starts a quiz from a chapter, a paper or a training item
 * under a bank id and a plan, or loads questions by exam id. The model holds the current Quiz,
 * takes the chapter or paper that sets the quiz up, and loads quiz data through a callback that
 * receives a String. The view opens the quiz either by target id and type, or by plan id, plan
 * type and title.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.TrainingItem;

public interface QuizContract {

    interface QuizModel {

        Quiz getQuiz();

        void setChapter(Chapter chapter);

        void setPaper(Paper paper);

        String loadSubjectId();

        /**
         * action, id and part together select what is loaded; the callback gets the response as a
         * plain String.
         */
        io.reactivex.subscribers.ResourceSubscriber loadQuizzes(String action, Long id, int part,
                                 ResponseCallback<String> callback);
    }

    interface QuizPresenter {

        void startChapter(String bankId, Chapter chapter, Long planId, int planType);

        void startPaper(String bankId, Paper paper, Long planId, int planType);

        void startTraining(String bankId, TrainingItem training, Long planId, int planType);

        String getCurrentQuizKey();

        void loadQuestions(String bankId, Long examId, int type);
    }

    interface QuizView {

        void openQuiz(Long targetId, int type);

        void openQuiz(Long planId, int planType, String title);
    }
}
