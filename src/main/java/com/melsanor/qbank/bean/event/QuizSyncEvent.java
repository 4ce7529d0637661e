package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.Quiz;

/**
 * 交卷: a quiz to be submitted (its pending answers first).
 */
public class QuizSyncEvent {
    private Quiz quiz;

    public QuizSyncEvent(Quiz quiz) {
        this.quiz = quiz;
    }

    public Quiz getQuiz() {
        return quiz;
    }
}
