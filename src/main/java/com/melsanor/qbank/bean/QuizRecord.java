/*
 * Extends Quiz with two boxed counts, answerCount and userScore, both null until set; the
 * four-argument constructor passes the id, type, name and status to Quiz and leaves both counts
 * null.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

public class QuizRecord extends Quiz implements Serializable {


    private Integer answerCount;
    private Integer userScore;

    public QuizRecord() {
    }

    public QuizRecord(Long quizId, Integer quizType, String name, Integer status) {
        super(quizId, quizType, name, status);
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getUserScore() {
        return userScore;
    }

    public void setUserScore(Integer userScore) {
        this.userScore = userScore;
    }
}
