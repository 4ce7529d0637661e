package com.melsanor.qbank.bean.note;

import java.io.Serializable;

/**
 * A voice clip of a note: its url (a local uri until uploaded) and duration in seconds.
 */
public class VoicesDesc implements Serializable {
    private String url;
    private float duration;

    public VoicesDesc() {
    }

    public VoicesDesc(String url, float duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
