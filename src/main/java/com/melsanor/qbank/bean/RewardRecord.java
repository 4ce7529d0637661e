/*
 * Serializable entry of the credit history: when it was earned, how many points, the rule's
 * description and its source type. Time and score stay text, so sorting or summing entries needs
 * parsing them first.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 积分记录: createTime in epoch milliseconds as text, score as text.
 */
public class RewardRecord implements Serializable {
    private String createTime;
    private String score;
    private String ruleDesc;
    private String sourceType;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
