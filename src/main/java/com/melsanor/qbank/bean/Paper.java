/*
 * Serializable summary of a paper: id, name, difficulty, average answering time in minutes,
 * question count and an optional QuizRecord. The two static factories turn a Report or a Progress
 * into a Paper only when its quiz type is 2, 3 or 4, and return null otherwise, so callers must
 * check the result.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

public class Paper implements Serializable {


	private String paperId;

	private String paperName;
	// 试卷估计难度
	private Integer difficulty;

	//平均作答时间
	private Integer durationInMins;

	//题目数量
	private Integer questionCount;

	private QuizRecord quiz;

	public Paper() {

	}

	public Paper(String paperId, String paperName, Integer difficulty, Integer durationInMins, Integer questionCount, QuizRecord quiz) {
		this.paperId = paperId;
		this.paperName = paperName;
		this.difficulty = difficulty;
		this.durationInMins = durationInMins;
		this.questionCount = questionCount;
		this.quiz = quiz;
	}


	/**
	 * Leaves difficulty and durationInMins null; both factories below use this constructor.
	 */
	public Paper(String paperId, String paperName, Integer questionCount, QuizRecord quiz) {
		this.paperId = paperId;
		this.paperName = paperName;
		this.questionCount = questionCount;
		this.quiz = quiz;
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

	public Integer getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Integer difficulty) {
		this.difficulty = difficulty;
	}

	public Integer getDurationInMins() {
		return durationInMins;
	}

	public void setDurationInMins(Integer durationInMins) {
		this.durationInMins = durationInMins;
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
	 * Copies the paper id, name and question count from the report, with no quiz attached; for
	 * example, a report with quiz type 1 yields null.
	 */
	public static Paper createFromReport(Report report) {
		if (report.getQuizType() == 2 || report.getQuizType() == 4|| report.getQuizType() == 3) {
			return new Paper(report.getPaperId(), report.getPaperName(), report.getQuestionCount(), null);
		}
        return null;
	}

	/**
	 * Follows the same rule as createFromReport, but the paper id and name come from the
	 * progress's srcId and srcName.
	 */
	public static Paper createFromProgress(Progress progress) {
		if (progress.getQuizType() == 2 || progress.getQuizType() == 4 || progress.getQuizType() == 3) {
			return new Paper(progress.getSrcId(), progress.getSrcName(), progress.getQuestionCount(), null);
		}
		return null;
	}
}
