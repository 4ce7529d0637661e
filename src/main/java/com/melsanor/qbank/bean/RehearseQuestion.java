/*
 * Serializable question record with an id, title, subject and group names, content, analysis,
 * request, collect flag and audio url, plus a lookup from group name to a tag icon. QTYPE and
 * logoRes form a parallel pair that getLogoRes reads. toString prints most fields but leaves out
 * type and groupName.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RehearseQuestion implements Serializable {
    /**
     * Fixed to "rehearse" at construction; no method in this class changes it.
     */
    private String type = "rehearse";
    private Long qid;
    private String title;
    private String subjectName;
    private String groupName;
    private String content;
    private String analysis;
    private String request;
    private Integer isCollect;
    private String audioUrl;

    /**
     * Leaves every field but type null.
     */
    public RehearseQuestion() {
    }

    /**
     * Leaves type at its default; every other field is set from the arguments.
     */
    public RehearseQuestion(Long qid, String title, String subjectName, String groupName, String content, String analysis, String request, Integer isCollect, String audioUrl) {
        this.qid = qid;
        this.title = title;
        this.subjectName = subjectName;
        this.groupName = groupName;
        this.content = content;
        this.analysis = analysis;
        this.request = request;
        this.isCollect = isCollect;
        this.audioUrl = audioUrl;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * A group's position in this list is its key into logoRes, so any entry added here needs an
     * icon at the same position there.
     */
    static final public List<String> QTYPE = new ArrayList<String>() {
        {
            add("幼儿");
            add("小学");
            add("初中");
            add("高中");
        }
    };
    static final public int[] logoRes = new int[]{
            R.mipmap.ic_tag_type_1,//幼儿
            R.mipmap.ic_tag_type_2,//小学
            R.mipmap.ic_tag_type_3,//初中
            R.mipmap.ic_tag_type_4,//高中
    };

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * indexOf gives -1 for a null or unknown group, which falls back to the first icon; for
     * example, the third entry of QTYPE gives pos 2 and returns ic_tag_type_3.
     */
    public  int getLogoRes() {
        int pos = QTYPE.indexOf(groupName);
        if (pos >= 0 && pos <= logoRes.length) {
            return logoRes[pos];
        }
        return logoRes[0];
    }

    @Override
    public String toString() {
        return "RehearseQuestion{" +
                "qid=" + qid +
                ", title='" + title + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", content='" + content + '\'' +
                ", analysis='" + analysis + '\'' +
                ", request='" + request + '\'' +
                ", isCollect=" + isCollect +
                ", audioUrl='" + audioUrl + '\'' +
                '}';
    }
}
