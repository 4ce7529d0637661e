/*
 * Serializable summary of one recent quiz: its id and type, the chapter, paper or plan day it came
 * from, and how many of its questions have been answered. The counts are boxed Integers that can
 * be null, so a caller showing answered out of total must check both first.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * A recent quiz of a subject: srcId/srcName is its chapter, paper or plan day.
 */
public class Progress implements Serializable {
    private Long quizId;
    private Integer quizType;
    private String srcId;
    private String srcName;
    /**
     * Read with questionCount as progress, e.g. 12 and 40 for 12 of 40 answered.
     */
    private Integer answerCount;
    private Integer questionCount;

    public Long getQuizId() {
        return quizId;
    }

    public void setQuizId(Long quizId) {
        this.quizId = quizId;
    }

    public Integer getQuizType() {
        return quizType;
    }

    public void setQuizType(Integer quizType) {
        this.quizType = quizType;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }
}
