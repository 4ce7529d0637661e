/*
 * Serializable description of one downloadable reward file, with formatFileSize turning its byte
 * count into a short label for display.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * 奖励资料: a file (fileType, e.g. "pdf") of fileSize bytes at fileUrl.
 */
public class Reward implements Serializable {
    private Long rewardId;
    private String rewardName;
    private String imgUrl;
    private String fileType;
    private String fileUrl;
    /**
     * Primitive long, so a missing size reads as 0 and formats as "0B".
     */
    private long fileSize;

    public Long getRewardId() {
        return rewardId;
    }

    public void setRewardId(Long rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The file size for display: bytes, KB or MB.
     */
    public String formatFileSize() {
        // Below 1024 the raw count is shown without decimals, e.g. 900 gives "900B".
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            // Divides as float to keep one decimal, e.g. 1536 gives "1.5KB"; Locale.US keeps a dot
            // as the decimal mark whatever the device locale.
            return String.format(Locale.US, "%.1fKB", fileSize / 1024f);
        }
        // Everything from 1048576 bytes up is shown in MB, e.g. 5242880 gives "5.0MB"; there is no
        // larger unit.
        return String.format(Locale.US, "%.1fMB", fileSize / (1024f * 1024f));
    }
}
