/*
 * Describes one advertisement record whose type, show-type and status fields take the int
 * constants declared at the top, with start and end times kept as strings. equals ties identity to
 * id, ad type, show type and non-empty content, and compares the jump URL only for picture ads.
 * isDateValid parses the two time strings as longs and tests an inclusive window. isUrlValid
 * checks the scheme prefix of the image and jump URLs. None of the three methods changes any
 * field.
 */
package com.melsanor.qbank.bean;

import android.text.TextUtils;

import com.welbefen.logging.LogFacade;

import java.io.Serializable;

/**
 * 广告实体Bean
 */

public class Azd implements Serializable {
    public static final int AD_TYPE_START_SCREEN = 1;
    public static final int AD_TYPE_POPUP = 2;
    public static final int SHOW_TYPE_PICTURE = 1;
    public static final int SHOW_TYPE_LINK = 2;

    public static final int SHOW_STATUS_SHOW = 1;
    public static final int SHOW_STATUS_DONT_SHOW = 2;

    private int id;
    private int adType;//广告类型
    private String startTime;
    private String endTime;
    private int showType;//展示类型
    private String adContent;//广告图片URL;
    private String adUrl;//广告跳转URL
    private long updateTime;
    private int showStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Azd) {
            Azd advertisement = (Azd) obj;
            // Both sides must have non-empty adContent, so an ad with empty content is unequal to
            // everything, itself included.
            if (getId() == advertisement.getId()
                    && !TextUtils.isEmpty(getAdContent()) && !TextUtils.isEmpty(advertisement.getAdContent())
                    && getAdType() == advertisement.getAdType()
                    && getShowType() == advertisement.getShowType()) {
                // Picture ads also compare adUrl; TextUtils.equals treats two null URLs as equal.
                if (getShowType() == SHOW_TYPE_PICTURE) {
                    result = getAdContent().equals(advertisement.getAdContent())
                            && TextUtils.equals(getAdUrl(), advertisement.getAdUrl());
                } else if (getShowType() == SHOW_TYPE_LINK) {
                    // Link ads ignore adUrl, so two link ads differing only in jump URL are equal.
                    result = getAdContent().equals(advertisement.getAdContent());
                } else {
                    // Any other show type falls back to Object identity.
                    result = super.equals(obj);
                }
            }
        }
        return result;
    }

    /**
     * 是否在可显示的日期内
     */
    public boolean isDateValid(long time) {
        boolean result = false;
        // A missing or empty start or end time makes the ad invalid for every time.
        if (!TextUtils.isEmpty(getStartTime()) && !TextUtils.isEmpty(getEndTime())) {
            try {
                long st = Long.parseLong(getStartTime());
                long et = Long.parseLong(getEndTime());
                // Both bounds are inclusive and share the unit of time: start "100", end "200" and
                // time 200 gives true, while time 201 gives false.
                result = time >= st && time <= et;
            } catch (NumberFormatException e) {
                // A non-numeric bound is only logged, and the method then returns false.
                LogFacade.error("azd time setting error");
            }
        }
        return result;
    }

    /**
     * url格式是否正确
     */
    public boolean isUrlValid() {
        boolean result = !TextUtils.isEmpty(adContent) && (adContent.startsWith("http://")
                || adContent.startsWith("https://") || adContent.startsWith("ntce://"));
        if (result && !TextUtils.isEmpty(adUrl)) {
            result = adUrl.startsWith("http://") || adUrl.startsWith("https://")
                    || adUrl.startsWith("ntce://");
        }
        return result;
    }
}
