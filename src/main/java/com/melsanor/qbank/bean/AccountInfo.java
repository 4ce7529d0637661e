/*
 * Plain Serializable holder for one account's profile, read and written through its getters and
 * setters, with no logic of its own. Its fields are package-private so that LoginInfo, in the same
 * package, assigns them directly when it copies another account in initWith.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 用户信息 (user/data). sex: 1 male, 2 female; vipStatus 1 is a member; credit is the score shown.
 * userReport is attached locally from the study report.
 */
public class AccountInfo implements Serializable {
    /**
     * Package-private rather than private, because LoginInfo.initWith writes these fields without
     * the setters.
     */
    String uid;
    String loginName;
    String nickname;
    String avatarUrl;
    int sex;
    /**
     * Kept as text, so the score is shown as received; nothing here does arithmetic on it.
     */
    String credit;
    int vipStatus;
    /**
     * Replaced from another account only when LoginInfo.initWith is called with withReport true.
     */
    UserReport userReport;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public UserReport getUserReport() {
        return userReport;
    }

    public void setUserReport(UserReport userReport) {
        this.userReport = userReport;
    }
}
