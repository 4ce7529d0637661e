/*
 * Serializable result of one finished quiz as shown on the report screen: counts, correct and beat
 * rates, the chapter, paper or plan day it came from, a share key and a motto. Every value is held
 * as received; the rates stay strings with their percent sign, so a caller needing a number must
 * strip it first, e.g. "85%" gives 85. Motto is a nested Serializable class so the whole report,
 * motto included, serializes together.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 练习报告. correctRate and beatRate are percentages as text ("85%"); chapter fields are set for
 * chapter quizzes, paper fields for papers, userPlanDetailId for study-plan quizzes.
 */
public class Report implements Serializable {
    /**
     * The motto shown under the report, in Chinese and in English.
     */
    public static class Motto implements Serializable {
        /**
         * The two texts are set independently; either may be null.
         */
        private String chinese;
        private String english;

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }
    }

    private Long quizId;
    private Integer quizType;
    private String name;
    private String chapterId;
    private String chapterName;
    private String paperId;
    private String paperName;
    private String userPlanDetailId;
    /**
     * Boxed counts that may be null; read together as answered of total, e.g. 30 of 40.
     */
    private Integer questionCount;
    private Integer answerCount;
    /**
     * Text with its percent sign, not a number, so it cannot be compared or sorted numerically
     * without parsing.
     */
    private String correctRate;
    private String beatRate;
    /**
     * Held as received; nothing here builds or checks it.
     */
    private String shareKey;
    /**
     * Null when no motto is set, so check it before reading its Chinese or English text.
     */
    private Motto motto;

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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getUserPlanDetailId() {
        return userPlanDetailId;
    }

    public void setUserPlanDetailId(String userPlanDetailId) {
        this.userPlanDetailId = userPlanDetailId;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getBeatRate() {
        return beatRate;
    }

    public void setBeatRate(String beatRate) {
        this.beatRate = beatRate;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public Motto getMotto() {
        return motto;
    }

    public void setMotto(Motto motto) {
        this.motto = motto;
    }
}
