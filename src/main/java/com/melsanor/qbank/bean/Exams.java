package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for one applyCondUrl string and a list of Target exams; getExams returns the
 * stored list itself, so changes made through it alter this object.
 */
public class Exams implements Serializable {
    private String applyCondUrl;

    private List<Target> exams;

    public String getApplyCondUrl() {
        return applyCondUrl;
    }

    public void setApplyCondUrl(String applyCondUrl) {
        this.applyCondUrl = applyCondUrl;
    }

    public List<Target> getExams() {
        return exams;
    }

    public void setExams(List<Target> exams) {
        this.exams = exams;
    }
}
