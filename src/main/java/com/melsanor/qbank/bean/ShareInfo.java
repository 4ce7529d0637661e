/*
 * Serializable and Parcelable description of something to share: id, title, description, icon and
 * target addresses, type and key. writeToParcel and the Parcel constructor handle the seven fields
 * in the same order, which lets CREATOR rebuild an equal object. Neither public constructor takes
 * key, so it is set only through setKey.
 */
package com.melsanor.qbank.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 分享内容: type is the share type (link, picture, screenshot), key the share's name. Handed to the
 * share screen as a Parcelable and read there as a Serializable, so it is both.
 */
public class ShareInfo implements Parcelable, Serializable {
    private String id;
    private String title;
    private String desc;
    private String iconUrl;
    private String url;
    private String type;
    private String key;

    public ShareInfo() {
    }

    /**
     * Leaves key null; set it with setKey when needed.
     */
    public ShareInfo(String id, String title, String desc, String iconUrl, String url, String type) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.url = url;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, title, desc, iconUrl, url, type, key.
     * Adding or moving a field means changing both, or values land in the wrong fields.
     */
    protected ShareInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        type = in.readString();
        key = in.readString();
    }

    /**
     * Null strings are written as they are, and readString gives them back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(key);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field: it rebuilds ShareInfo objects and arrays from a Parcel.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
