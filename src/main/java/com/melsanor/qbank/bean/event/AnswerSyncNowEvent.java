/*
 * Event carrying a quiz and an immediately flag; the one-argument constructor leaves the flag
 * false. getAnswerSyncEvent builds an AnswerSyncEvent from the quiz alone, so the flag does not
 * carry over.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.Quiz;

public class AnswerSyncNowEvent{
    private Quiz quiz ;
    boolean immediately;

    public AnswerSyncNowEvent(Quiz quiz){
        this.quiz = quiz;
    }

    public AnswerSyncNowEvent(Quiz quiz,boolean immediately){
        this.quiz = quiz;
        this.immediately = immediately;
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    /**
     * Returns a new instance on each call.
     */
    public AnswerSyncEvent getAnswerSyncEvent(){
        return new AnswerSyncEvent(quiz);
    }
}
