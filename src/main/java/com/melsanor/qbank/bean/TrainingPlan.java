/*
 * Serializable value holder for one study plan as a whole: its id, display name, image url,
 * subject id and name, rule url, and the current user's run of the plan. Each accessor reads or
 * writes its own field directly, with no checks or defaults, so any field stays null until
 * something sets it.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 学习计划 of a subject; userPlan is the user's run of it, attached when loaded.
 */
public class TrainingPlan implements Serializable {
    /**
     * Boxed Long, so an unset id is null rather than 0.
     */
    private Long planId;
    private String planName;
    private String planImgUrl;
    private String subjectId;
    private String subjectName;
    private String ruleUrl;
    private UserPlan userPlan;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanImgUrl() {
        return planImgUrl;
    }

    public void setPlanImgUrl(String planImgUrl) {
        this.planImgUrl = planImgUrl;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public UserPlan getUserPlan() {
        return userPlan;
    }

    public void setUserPlan(UserPlan userPlan) {
        this.userPlan = userPlan;
    }
}
