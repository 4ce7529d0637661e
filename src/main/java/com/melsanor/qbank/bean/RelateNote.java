/*
 * Holds the related-note data for one question: the question id, an int flag for showing a note
 * tip, and the ids of the linked notes, as a Serializable bean.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 关联笔记
 */
public class RelateNote implements Serializable {

    private Long qid;

    private int shouldShowNoteTip;

    /**
     * The getter and setter pass this array reference through unchanged, so a caller's edits to
     * the returned array also change this object.
     */
    private long[] relNoteIds;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public int getShouldShowNoteTip() {
        return shouldShowNoteTip;
    }

    public void setShouldShowNoteTip(int shouldShowNoteTip) {
        this.shouldShowNoteTip = shouldShowNoteTip;
    }

    public long[] getRelNoteIds() {
        return relNoteIds;
    }

    public void setRelNoteIds(long[] relNoteIds) {
        this.relNoteIds = relNoteIds;
    }
}
