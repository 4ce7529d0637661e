/*
 * Serializable holder of one news article's id, title, image address and publish time, all kept as
 * strings, with no logic beyond getters and setters.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 资讯.
 */
public class ArticleInfo implements Serializable {
    private String infoId;
    private String title;
    private String imgUrl;
    /**
     * Kept as text exactly as received; nothing here parses or formats it.
     */
    private String publishTime;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
