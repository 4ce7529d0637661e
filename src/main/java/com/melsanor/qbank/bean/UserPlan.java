/*
 * Holds a user's training plan: its id, an int status and the list of daily TrainingItem entries,
 * as a Serializable bean with plain accessors.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

public class UserPlan  implements Serializable {

    private Long userPlanId;
    private int userPlanStatus;
    /**
     * 每天项目
     */
    List<TrainingItem> dailyList;

    public UserPlan() {
    }

    public Long getUserPlanId() {
        return userPlanId;
    }

    public void setUserPlanId(Long userPlanId) {
        this.userPlanId = userPlanId;
    }

    public int getUserPlanStatus() {
        return userPlanStatus;
    }

    public void setUserPlanStatus(int userPlanStatus) {
        this.userPlanStatus = userPlanStatus;
    }

    /**
     * dailyList is package-private, so classes in this package can read or replace it without this
     * getter or the setter.
     */
    public List<TrainingItem> getDailyList() {
        return dailyList;
    }

    public void setDailyList(List<TrainingItem> dailyList) {
        this.dailyList = dailyList;
    }

}
