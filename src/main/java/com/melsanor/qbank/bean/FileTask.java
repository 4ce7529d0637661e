/*
 * Holds what is needed to resume one chunked upload: which file, its length and md5, how far it
 * has been sent and how big each chunk is. It is an ObjectBox entity, so the progress survives
 * between runs. clone gives a copy a caller can change without touching the stored instance.
 */
package com.melsanor.qbank.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One answer-audio upload, sent in chunks by FileUploadManager. type 1 is a struct question's
 * audio, 2 a rehearse question's; offset is the next byte to send.
 */
@Entity
public class FileTask implements Cloneable {
    /**
     * ObjectBox's own key, 0 until the task is first stored.
     */
    @Id
    long id;
    Long qid;
    int type;
    String uid;
    String filePath;
    long fileLength;
    String md5;
    long offset;
    long pageSize;
    boolean finish;
    int state;

    /**
     * No-argument constructor that ObjectBox can use to build instances when reading rows.
     */
    public FileTask() {
    }

    /**
     * Leaves fileLength, offset and pageSize at 0 and finish false, so a new task starts at the
     * first byte; length and chunk size must be set separately.
     */
    public FileTask(String uid, Long qid, int type, String filePath, String md5, int state) {
        this.uid = uid;
        this.qid = qid;
        this.type = type;
        this.filePath = filePath;
        this.md5 = md5;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Public override of Object.clone, allowed because the class is Cloneable. The copy is
     * shallow, but every field is a primitive or an immutable String or Long, so it shares no
     * mutable state with this task.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
