/*
 * Serializable record of one practice session: id, kind, display name, submission status and the
 * user's answer sheet. It holds data only; quizType and status are boxed Integers, so a caller
 * comparing them with numbers must handle null first.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一次练习. quizType: 1 chapter, 2 smart, 3 real paper, 4 mock paper, 5 wrong set, 6 favourites,
 * 7 study plan; status 1 once submitted. userAnswers is the answer sheet.
 */
public class Quiz implements Serializable {
    private Long quizId;
    private Integer quizType;
    private String name;
    private Integer status;
    private List<UserAnswers> userAnswers;

    /**
     * Builds an empty quiz; in this and the four-argument constructor userAnswers stays null until
     * set.
     */
    public Quiz() {
    }

    public Quiz(Long quizId, Integer quizType, String name, Integer status) {
        this.quizId = quizId;
        this.quizType = quizType;
        this.name = name;
        this.status = status;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<UserAnswers> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<UserAnswers> userAnswers) {
        this.userAnswers = userAnswers;
    }
}
