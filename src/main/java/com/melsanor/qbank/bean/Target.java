/*
 * Serializable description of the chosen exam: its id, name and subjects, plus an image address
 * and article id each for the bible and interview-flow entries, and a name and image for the mini
 * entry. It holds data only, with no checks on any field.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 考试目标: an exam with its subjects and the interview guide articles (info ids) and images.
 */
public class Target implements Serializable {
    private String examId;
    private String examName;
    /**
     * Subjects compare by subjectId, so contains or indexOf on this list match by id alone.
     */
    private List<Subject> subjects;
    private String bibleImgUrl;
    /**
     * Primitive int, unlike the string examId, so a missing id reads as 0.
     */
    private int bibleInfoId;
    private String interviewFlowImgUrl;
    /**
     * Also a primitive int; an absent id reads as 0 here too.
     */
    private int interviewFlowInfoId;
    private String miniImgUrl;
    private String miniName;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public String getBibleImgUrl() {
        return bibleImgUrl;
    }

    public void setBibleImgUrl(String bibleImgUrl) {
        this.bibleImgUrl = bibleImgUrl;
    }

    public int getBibleInfoId() {
        return bibleInfoId;
    }

    public void setBibleInfoId(int bibleInfoId) {
        this.bibleInfoId = bibleInfoId;
    }

    public String getInterviewFlowImgUrl() {
        return interviewFlowImgUrl;
    }

    public void setInterviewFlowImgUrl(String interviewFlowImgUrl) {
        this.interviewFlowImgUrl = interviewFlowImgUrl;
    }

    public int getInterviewFlowInfoId() {
        return interviewFlowInfoId;
    }

    public void setInterviewFlowInfoId(int interviewFlowInfoId) {
        this.interviewFlowInfoId = interviewFlowInfoId;
    }

    public String getMiniImgUrl() {
        return miniImgUrl;
    }

    public void setMiniImgUrl(String miniImgUrl) {
        this.miniImgUrl = miniImgUrl;
    }

    public String getMiniName() {
        return miniName;
    }

    public void setMiniName(String miniName) {
        this.miniName = miniName;
    }
}
