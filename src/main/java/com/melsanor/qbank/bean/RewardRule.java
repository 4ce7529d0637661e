/*
 * Serializable credit rule with its description and score. ruleType is compared as text while
 * ruleStatus is an int, so "1" and 1 must not be mixed when testing them.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 积分规则: ruleType "1" once, "2" unlimited daily, "3" once a day; ruleStatus 1 done, 2 not done.
 */
public class RewardRule implements Serializable {
    private String ruleType;
    private String ruleDesc;
    private String score;
    /**
     * Primitive int, so a missing status reads as 0, which is neither done nor not done.
     */
    private int ruleStatus;

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getRuleStatus() {
        return ruleStatus;
    }

    public void setRuleStatus(int ruleStatus) {
        this.ruleStatus = ruleStatus;
    }
}
