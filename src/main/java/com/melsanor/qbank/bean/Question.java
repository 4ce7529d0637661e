/*
 * Serializable model of one question. A Comprehensive question keeps its sub-questions in
 * children, which are Question instances themselves, so a tree of any depth fits the same type.
 * Choice questions list their options as key and text pairs; answer, analysis and source are plain
 * text. getTitleFromQuestionType maps the type string to a label from the app's string resources.
 */
package com.melsanor.qbank.bean;

import android.content.Context;

import com.melsanor.qbank.R;

import java.io.Serializable;
import java.util.List;

/**
 * 题目, as the server sends it and the question page shows it (QuestionFactory keeps it as JSON).
 * type: SingleChoice, Essay, JudgeEssay, Comprehensive (with children).
 */
public class Question implements Serializable {
    /**
     * A choice: key is its letter, value its text.
     */
    public static class Option implements Serializable {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private Long qid;
    /**
     * Matched exactly and case-sensitively in getTitleFromQuestionType.
     */
    private String type;
    /**
     * Boxed, so it is null when the server sends no score.
     */
    private Integer score;
    private String title;
    private List<Option> options;
    /**
     * Plain text; nothing here checks it against the option keys.
     */
    private String answer;
    private String analysis;
    private String source;
    /**
     * Each child is a full Question, so it can carry its own options, answer and analysis.
     */
    private List<Question> children;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<Question> getChildren() {
        return children;
    }

    public void setChildren(List<Question> children) {
        this.children = children;
    }

    /**
     * The name of the question's type; an unknown type is returned as it is.
     */
    public String getTitleFromQuestionType(Context context) {
        // Calling equals on the constant keeps a null type from throwing; e.g. "essay" in lower
        // case matches none of the four and falls through.
        if ("SingleChoice".equals(type)) {
            return context.getString(R.string.question_type_single_choice);
        } else if ("Essay".equals(type)) {
            return context.getString(R.string.question_type_essay);
        } else if ("JudgeEssay".equals(type)) {
            return context.getString(R.string.question_type_judge_essay);
        } else if ("Comprehensive".equals(type)) {
            return context.getString(R.string.question_type_comprehensive);
        }
        // Returning the raw type shows an unknown kind as it is instead of blank; it is null when
        // type is null.
        return type;
    }
}
