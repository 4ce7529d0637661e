/*
 * Groups reward rules into three separate lists (daily practice, study credit and material credit)
 * alongside a text description of credits. Every member is a plain getter or setter, so any list
 * may be null until it is set.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

public class RewardRuleList implements Serializable {

    // 每日练习
    private List<RewardRule> dailyRules;

    // 学习积分
    private List<RewardRule> studyRules;

    // 资料积分
    private List<RewardRule> infoRules;

    /**
     * Free text kept apart from the rule lists; nothing in this class builds or checks it.
     */
    private String creditDesc;

    public List<RewardRule> getDailyRules() {
        return dailyRules;
    }

    public void setDailyRules(List<RewardRule> dailyRules) {
        this.dailyRules = dailyRules;
    }

    public List<RewardRule> getStudyRules() {
        return studyRules;
    }

    public void setStudyRules(List<RewardRule> studyRules) {
        this.studyRules = studyRules;
    }

    public List<RewardRule> getInfoRules() {
        return infoRules;
    }

    public void setInfoRules(List<RewardRule> infoRules) {
        this.infoRules = infoRules;
    }

    public String getCreditDesc() {
        return creditDesc;
    }

    public void setCreditDesc(String creditDesc) {
        this.creditDesc = creditDesc;
    }
}
