/*
 * Carries the text and figures for sharing a training plan: title, content and link, pass rate,
 * person count, day count and day total, plus a share key and a plan detail id. Unlike the other
 * beans here it is not Serializable, and it has only getters and setters.
 */
package com.melsanor.qbank.bean;

public class TrainingShareInfo {
    private String title;
    private String content;
    private String contentUrl;
    /**
     * The four int fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int passRate;
    private int personNum;
    private int dayCount;
    private int daySum;
    private String shareKey;
    private String userPlanDetailId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getPassRate() {
        return passRate;
    }

    public void setPassRate(int passRate) {
        this.passRate = passRate;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getDaySum() {
        return daySum;
    }

    public void setDaySum(int daySum) {
        this.daySum = daySum;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public String getUserPlanDetailId() {
        return userPlanDetailId;
    }

    public void setUserPlanDetailId(String userPlanDetailId) {
        this.userPlanDetailId = userPlanDetailId;
    }
}
