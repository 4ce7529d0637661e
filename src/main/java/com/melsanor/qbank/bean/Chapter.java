package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * Serializable chapter record with id, name, question count and an optional QuizRecord. Its two
 * factories build a Chapter from a Report or a Progress only when the quiz type is 1; the quiz
 * field is then left null.
 */
public class Chapter implements Serializable{
    private String chapterId;

    private String chapterName;

    private Integer questionCount;

    private QuizRecord quiz;

    public Chapter() {
    }

    public Chapter(String chapterId, String chapterName, Integer questionCount, QuizRecord quiz) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.questionCount = questionCount;
        this.quiz = quiz;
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

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public QuizRecord getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizRecord quiz) {
        this.quiz = quiz;
    }

    /**
     * Returns null for any quiz type other than 1, so callers must check the result; report itself
     * is dereferenced and must not be null.
     */
    public static Chapter createFromReport(Report report) {
        Chapter chapter = null;
        if (report.getQuizType() == 1) {
            chapter = new Chapter(report.getChapterId(), report.getChapterName(), report.getQuestionCount(), null);
        }
        return chapter;
    }

    public static Chapter createFromProgress(Progress progress) {
        Chapter chapter = null;
        if (progress.getQuizType() == 1) {
            // Progress names its fields srcId and srcName; they become the chapter id and name.
            chapter = new Chapter(progress.getSrcId(), progress.getSrcName(), progress.getQuestionCount(), null);
        }
        return chapter;
    }
}
