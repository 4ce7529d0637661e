/*
 * Holds one question note as an ObjectBox entity with three copies of its text: the downloaded
 * html, the server origin and the local modify, each with its own keys and time string. getState
 * compares rtime, originTime and modifyTime to classify the note. getContent and
 * getLocalLastestModifyTime both switch on that result to pick which text and which time to use,
 * so all three must change together. Times live in memory as Strings but are stored as longs
 * through TimestampConverter, and the upload state is stored as an int through
 * UploadStateConverter. Identity for equals and hashCode rests on the server noteId alone.
 */
package com.melsanor.qbank.bean.note;

import android.text.TextUtils;

import com.welbefen.util.DateUtils;
import com.google.gson.annotations.SerializedName;
import com.melsanor.qbank.bean.converter.TimestampConverter;
import com.melsanor.qbank.bean.converter.UploadStateConverter;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Uid;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import java.io.Serializable;

@Entity
public class Note implements Serializable {
    /**
     * Values for stype; the no-argument constructor starts every note at SRC_NOTEBOOK.
     */
    public static final int SRC_DEMO = 0; //from demo
    public static final int SRC_NOTEBOOK = 1; //from notebook
    public static final int SRC_FAVORITE= 2; //from favorite
    public static final int SRC_WRONG = 3; //from wrong books

    /**
     * With assignable ids the store keeps the id already set on the object; NoteCursor.put passes
     * entity.id in and writes the id the store returns back into this field.
     */
    @Id(assignable = true)
    long id;

    /**
     * Indexed for lookups by server id; it stays null until one is set, and while it is null
     * equals matches only the same instance.
     */
    @Index
    private Long noteId;
    public String uid;

    private Long qid;//题目id
    private String html;
    private String keys;
    /**
     * Held as a String but stored as a Long through TimestampConverter; getState compares it as
     * text against originTime, not as a time.
     */
    @Convert(converter = TimestampConverter.class, dbType = Long.class)
    private String rtime;

    @Uid(1072944307074158055L)
    private int stype;

    @Convert(converter = TimestampConverter.class, dbType = Long.class)
    private String originTime;
    @Uid(6263235678904323510L)
    private String origin;
    private String originKeys;
    @Uid(8079113947583286903L)
    private String modify;
    private String modifyKeys;
    @Convert(converter = TimestampConverter.class, dbType = Long.class)
    @Uid(8017473460176874468L)
    private String modifyTime;

    /**
     * When this is null, NoteCursor.put writes no value for the property.
     */
    @Convert(converter = UploadStateConverter.class, dbType = Integer.class)
    @Uid(7791237454835694370L)
    private UPLOAD_STATE uploadeState;

    public Note() {
        this.stype = SRC_NOTEBOOK;
    }

    /**
     * Leaves origin, modify, their keys and times, and uploadeState null, so only rtime counts in
     * getState; a set rtime with both other times empty gives DOWNLOADING.
     */
    public Note(long id, Long noteId, Long qid, String html,
                String keys, int stype, String rtime ) {
        this.id = id;
        this.noteId = noteId;
        this.qid = qid;
        this.html = html;
        this.keys = keys;
        this.stype = stype;
        this.rtime = rtime;
    }

    public Long getNoteId() {
        return this.noteId;
    }
    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getQid() {
        return this.qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKeys() {
        return this.keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getStype() {
        return this.stype;
    }

    public void setStype(int stype) {
        this.stype= stype;
    }

    public String getRtime() {
        return this.rtime;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }

    public String getOriginTime() {
        return originTime;
    }

    public void setOriginTime(String originTime) {
        this.originTime = originTime;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getModify() {
        return modify;
    }

    public void setModify(String modify) {
        this.modify = modify;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getOriginKeys() {
        return originKeys;
    }

    public void setOriginKeys(String originKeys) {
        this.originKeys = originKeys;
    }

    public String getModifyKeys() {
        return modifyKeys;
    }

    public void setModifyKeys(String modifyKeys) {
        this.modifyKeys = modifyKeys;
    }

    public UPLOAD_STATE getUploadeState() {
        return uploadeState;
    }

    public void setUploadeState(UPLOAD_STATE uploadeState) {
        this.uploadeState = uploadeState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Note note = (Note) o;
        // Two notes are equal only when both carry the same non-null noteId; local id and content
        // are ignored.
        return noteId != null ? noteId.equals(note.getNoteId()) : false ;
    }

    @Override
    public int hashCode() {
        // Matches equals: every note with a null noteId hashes to 0.
        return noteId != null ? noteId.hashCode() : 0;
    }


    public static enum UPLOAD_STATE {
        @SerializedName("0")
        DONE(0),
        @SerializedName("1")
        UPLOADING(1),
        @SerializedName("2")
        FAILED(2),
        @SerializedName("3")
        DELETED(3);

        private Integer value;

        UPLOAD_STATE(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return this.value;
        }

        /**
         * Scans values() for a matching code, so a stored code outside 0..3 (for example 7) comes
         * back as UPLOADING; item.value is unboxed before the comparison.
         */
        public static UPLOAD_STATE fromValue(int value) {
            for (UPLOAD_STATE item : UPLOAD_STATE.values()) {
                if(item.value == value) {
                    return item;
                }
            }
            return UPLOADING;
        }
    }

    public static enum EDIT_STATE {
        @SerializedName("0")
        DOWNLOADING(0),
        @SerializedName("1")
        ORIGIN(1),
        @SerializedName("2")
        MODIFIED(2),
        @SerializedName("3")
        CONFLICT(3),
        @SerializedName("4")
        NEED_UPDATE(4);

        private int value;

        EDIT_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
        /**
         * An unknown code, for example 9, falls back to DOWNLOADING.
         */
        public static EDIT_STATE fromValue(int value) {
            for (EDIT_STATE item : EDIT_STATE.values()) {
                if(item.value == value) {
                    return item;
                }
            }
            return DOWNLOADING;
        }
    }

    public EDIT_STATE getState() {
        return getState(rtime, originTime, modifyTime);
    }

    /**
     * Compares the three time strings by text equality and emptiness only, never by order in time;
     * for example rtime "t1", originTime "t1" and empty modifyTime gives ORIGIN, while rtime "t2"
     * with the same others gives NEED_UPDATE.
     */
    public static EDIT_STATE getState(String rtime, String originTime, String modifyTime) {
        // Without rtime, only a non-empty modifyTime that differs from originTime (or has no
        // originTime) counts as MODIFIED; every other case is DOWNLOADING.
        if(TextUtils.isEmpty(rtime)) {
            if(TextUtils.isEmpty(originTime) && TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.DOWNLOADING;
            } else if(TextUtils.isEmpty(originTime) && !TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.MODIFIED;
            } else if(!TextUtils.isEmpty(originTime) && !TextUtils.isEmpty(modifyTime)
                    && !originTime.equals(modifyTime)) {
                return EDIT_STATE.MODIFIED;
            } else {
                return EDIT_STATE.DOWNLOADING;
            }
        } else {
            // With rtime set, a local modifyTime turns into CONFLICT when originTime is empty or
            // differs from rtime, and into MODIFIED when originTime equals rtime.
            if(TextUtils.isEmpty(originTime) && TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.DOWNLOADING;
            } else if(TextUtils.isEmpty(originTime) && !TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.CONFLICT;
            } else if(rtime.equals(originTime) && TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.ORIGIN;
            } else if(rtime.equals(originTime) && !TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.MODIFIED;
            } else if(!rtime.equals(originTime) && TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.NEED_UPDATE;
            } else if(!rtime.equals(originTime) && !TextUtils.isEmpty(modifyTime)) {
                return EDIT_STATE.CONFLICT;
            } else {
                return EDIT_STATE.DOWNLOADING;
            }
        }
    }

    /**
     * 注意此工具方法与getState()返回值对应
     */
    public String getContent() {
        String content = null;
        // DOWNLOADING returns html, ORIGIN and NEED_UPDATE return origin, and MODIFIED and
        // CONFLICT return modify; each case only reads a getter, so the result is null when that
        // field was never set.
        switch (getState()) {
            case DOWNLOADING: {
                content = getHtml();
                break;
            }
            case ORIGIN:
            case NEED_UPDATE:{
                content = getOrigin();
                break;
            }
            case CONFLICT:
            case MODIFIED:
            {
                content = getModify();
                break;
            }
        }
        return content;
    }

    /**
     * 注意此工具方法与getState()返回值对应
     */
    public long getLocalLastestModifyTime() {
        long localTime;
        // Picks the time string that belongs to the text getContent returns for the same state and
        // turns it into epoch milliseconds through DateUtils.parseTimestamp.
        switch (getState()) {
            case DOWNLOADING : {
                // DOWNLOADING can arrive with rtime empty, for example when only originTime is
                // set, so the current time is used in place of parsing.
                if(TextUtils.isEmpty(rtime)) {
                    localTime = DateUtils.currentTimestamp().getTime();
                } else {
                    localTime =  DateUtils.parseTimestamp(rtime).getTime();
                }
                break;
            }
            case ORIGIN: {
                localTime = DateUtils.parseTimestamp(originTime).getTime();
                break;
            }
            case NEED_UPDATE: {
                localTime = DateUtils.parseTimestamp(originTime).getTime();
                break;
            }
            case CONFLICT:
            case MODIFIED: {
                localTime = DateUtils.parseTimestamp(modifyTime).getTime();
                break;
            }
            default: {
                localTime = DateUtils.currentTimestamp().getTime();
                break;
            }
        }

        return localTime;
    }


    @Override
    public String toString() {
        // Includes getState, so printing a note runs the full state comparison on its time
        // strings.
        return "Note{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", noteId=" + noteId +
                ", uploadeState=" + uploadeState +
                ", state="+ getState() +
                '}';
    }
}
