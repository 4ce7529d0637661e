/*
 * Represents one entry in a training-camp list, either a day or an achievement according to type,
 * and is passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must stay in step field by field. Integer.MIN_VALUE stands for null in the three
 * Integer fields. createFromReport builds a minimal item from a Report.
 */
package com.melsanor.qbank.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainingItem implements Parcelable {
    /**
     * 训练营每个项目类型
     */
    public static final int TYPE_DAY = 1;
    public static final int TYPE_ACHIEVEMENT = 2;

    /**
     * 训练营每日状态
     */
    public final static int DAY_STATUS_UNLOCKED = 1;
    public final static int DAY_STATUS_LOCKED = 2;
    /**
     * Values meant for dayStatus; nothing in this class checks that dayStatus holds one of them.
     */
    public final static int DAY_STATUS_FAKE_UNLOCKED = 3;

    private String userPlanDetailId;
    /**
     * The three Integer fields start at Integer.MIN_VALUE rather than null. Because that value is
     * also the parcel's null marker, an item whose field was never set comes back from a parcel
     * with null there.
     */
    private Integer dayCount = Integer.MIN_VALUE;

    private Integer dayStatus = Integer.MIN_VALUE;

    private String dayDesc;
    private String shareKey;

    private QuizRecord quiz;

    private Integer type = Integer.MIN_VALUE;     //  1 天目录  2 成就

    private String subTitle;
    private String content;
    private String contentUrl;
    private String title;

    public String getUserPlanDetailId() {
        return userPlanDetailId;
    }

    public void setUserPlanDetailId(String userPlanDetailId) {
        this.userPlanDetailId = userPlanDetailId;
    }

    public Integer getDayCount() {
        return dayCount;
    }

    public void setDayCount(Integer dayCount) {
        this.dayCount = dayCount;
    }

    public Integer getDayStatus() {
        return dayStatus;
    }

    public void setDayStatus(Integer dayStatus) {
        this.dayStatus = dayStatus;
    }

    public String getDayDesc() {
        return dayDesc;
    }

    public void setDayDesc(String dayDesc) {
        this.dayDesc = dayDesc;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public QuizRecord getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizRecord quiz) {
        this.quiz = quiz;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TrainingItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value. For example, a null dayCount is written as MIN_VALUE and read back
     * as null.
     */
    public TrainingItem(Parcel in) {
        this.userPlanDetailId = in.readString();
        int tDayCount = in.readInt();
        this.dayCount = (tDayCount == Integer.MIN_VALUE? null : tDayCount);
        int tDayStatus = in.readInt();
        this.dayStatus = (tDayStatus == Integer.MIN_VALUE ? null : tDayStatus);
        this.dayDesc = in.readString();
        this.shareKey = in.readString();
        Object obj = in.readSerializable();
        // Anything deserialized that is not a QuizRecord, including null, leaves quiz null rather
        // than failing on a cast.
        this.quiz = (obj!= null && obj instanceof QuizRecord ? (QuizRecord)obj : null);
        int tType = in.readInt();
        this.type = (tType == Integer.MIN_VALUE ? null : tType);
        this.subTitle = in.readString();
        this.content = in.readString();
        this.contentUrl = in.readString();
        this.title = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userPlanDetailId);
        dest.writeInt(dayCount == null ? Integer.MIN_VALUE : dayCount);
        dest.writeInt(dayStatus == null ? Integer.MIN_VALUE : dayStatus);
        dest.writeString(dayDesc);
        dest.writeString(shareKey);
        // QuizRecord is written with Java serialization inside the parcel.
        dest.writeSerializable(quiz);
        dest.writeInt(type == null ? Integer.MIN_VALUE : type);
        dest.writeString(subTitle);
        dest.writeString(content);
        dest.writeString(contentUrl);
        dest.writeString(title);
    }

    public static final Creator<TrainingItem> CREATOR = new Creator<TrainingItem>() {
        @Override
        public TrainingItem[] newArray(int size) {
            return new TrainingItem[size];
        }

        @Override
        public TrainingItem createFromParcel(Parcel source) {
            return new TrainingItem(source);
        }
    };

    /**
     * 从Report创建TrainingItem，仅quizType为7时创建，否则返回null
     */
    public static TrainingItem createFromReport(Report report) {
        // Only a report whose quiz type is 7 produces an item, and it carries just the plan detail
        // id and the share key, with every other field left at its default. Any other type returns
        // null, so callers must check the result. A null report throws NullPointerException at the
        // first call.
        TrainingItem trainingItem = null;
        if(report.getQuizType() == 7) {
            trainingItem = new TrainingItem();
            trainingItem.setUserPlanDetailId(report.getUserPlanDetailId());
            trainingItem.setShareKey(report.getShareKey());
        }
        return trainingItem;
    }
}
