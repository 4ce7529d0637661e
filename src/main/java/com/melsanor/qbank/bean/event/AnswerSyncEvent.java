package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.Quiz;

/**
 * 答题卡同步: a quiz whose pending answers are to be sent to the server.
 */
public class AnswerSyncEvent {
    private Quiz quiz;

    public AnswerSyncEvent(Quiz quiz) {
        this.quiz = quiz;
    }

    public Quiz getQuiz() {
        return quiz;
    }
}
