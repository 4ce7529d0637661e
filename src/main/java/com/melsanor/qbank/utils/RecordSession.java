/*
 * Describes one recording or recognition job: its ids, names, recognised text, state flags and the
 * raw audio written to it. As an AudioSink it receives audio through write and keeps it as a
 * synchronized list of AudioChunk objects, which RecogUtils' input stream reads. RecogUtils
 * appends final recognised text through appendResult. The session can travel as a Parcelable, but
 * only ids, names, type, state, result, source type and four flags are carried; the chunks, md5,
 * extras and the recording, outputOnly and finished flags are not.
 */
package com.melsanor.qbank.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecordSession extends AudioSink implements Parcelable {
    private static final String TAG = RecordSession.class.getSimpleName();

    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel in) {
            return new RecordSession(in);
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };
    private EncodeCallback extras;
    private RecordState state;
    private String name;
    private String customName;
    private String remark;
    private long sessionId;

    private String userId;

    private Long qid;

    /**
     * -1 means no type has been set. Only the full constructor, the parcel constructor and
     * setType change it.
     */
    private int type = -1;

    /**
     * Collects final recognised fragments in order; StringBuffer is Serializable, which
     * writeToParcel relies on, and its methods are synchronized.
     */
    private StringBuffer result = new StringBuffer();

    private SourceType sourceType;

    private boolean paused;

    private boolean autoStart;

    private boolean saved;

    private boolean uploaded;

    private boolean recording;

    /**
     * Set by RecordManager when the output file is the recording itself (createSession), which is
     * then encoded to MP3 while it is recorded.
     */
    private boolean outputOnly;
    private String md5;

    /**
     * Read by RecordInputStream: once true, running out of chunks ends the stream.
     */
    public volatile boolean finished;

    /**
     * Each single add, remove or clear is synchronized, but iterating over it needs a synchronized
     * block on the list itself.
     */
    public List<AudioChunk> audioChunks = Collections.synchronizedList(new LinkedList<AudioChunk>());

    public RecordSession(long sessionId) {
        state = RecordState.PENDING;
        sourceType = SourceType.MIC;
        this.sessionId = sessionId;
    }

    /**
     * The FILE constructor: sourceType ends as FILE, and RecogUtils opens name as the audio
     * source.
     */
    public RecordSession(long sessionId, String name) {
        state = RecordState.PENDING;
        sourceType = SourceType.MIC;
        this.sessionId = sessionId;
        this.name = name;
        sourceType = SourceType.FILE;
    }

    /**
     * Stays a MIC session; autoStart decides whether RecogUtils starts recognition as soon as the
     * session becomes current. The other constructors leave autoStart false.
     */
    public RecordSession(long sessionId, String userId, Long qid, int type, String name, boolean autoStart) {
        state = RecordState.PENDING;
        sourceType = SourceType.MIC;
        this.sessionId = sessionId;
        this.userId = userId;
        this.qid = qid;
        this.type = type;
        this.name = name;
        result = new StringBuffer();
        sourceType = SourceType.MIC;
        this.autoStart = autoStart;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected RecordSession(Parcel in) {
        state = RecordState.PENDING;
        sourceType = SourceType.MIC;
        sessionId = in.readLong();
        userId = in.readString();
        // qid is read as a nullable value, so a session rebuilt from a parcel keeps a null
        // qid.
        qid = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readInt();
        name = in.readString();
        customName = in.readString();
        remark = in.readString();
        // Unknown codes fall back to PENDING here and to MIC below, through the enums' fromCode.
        state = RecordState.fromCode(in.readInt());
        result = (StringBuffer) in.readSerializable();
        sourceType = SourceType.fromCode(in.readInt());
        paused = in.readInt() == 1;
        autoStart = in.readInt() == 1;
        saved = in.readInt() == 1;
        uploaded = in.readInt() == 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getSessionId() {
        return sessionId;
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

    /**
     * A null or empty customName falls back to name, so a session renamed to "" shows its original
     * name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(customName) ? name : customName;
    }

    public String getName() {
        return name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public EncodeCallback getExtras() {
        return extras;
    }

    public RecordState getState() {
        return state;
    }

    public void setState(RecordState state) {
        this.state = state;
    }

    public String getResult() {
        return result.toString();
    }

    /**
     * Empties the existing buffer in place instead of replacing it.
     */
    public void clearResult() {
        result.delete(0, result.length());
    }

    /**
     * Null and empty fragments are skipped, so the text only grows with real recognised output.
     */
    public void appendResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            this.result.append(result);
        }
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /** MD5 of the encoded recording (set when its MP3 is made; a FileTask keeps it for upload). */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isOutputOnly() {
        return outputOnly;
    }

    public void setOutputOnly(boolean outputOnly) {
        this.outputOnly = outputOnly;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Clears the recognised text, the collected chunks and the finished flag before the session's
     * file is recognised again.
     */
    public void reset() {
        if (result != null) {
            clearResult();
        }
        audioChunks.clear();
        finished = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one value per carried field; the parcel constructor must read them back in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeString(userId);
        dest.writeValue(qid);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(customName);
        dest.writeString(remark);
        dest.writeInt(state.getCode());
        dest.writeSerializable(result);
        dest.writeInt(sourceType.getCode());
        dest.writeInt(paused ? 1 : 0);
        dest.writeInt(autoStart ? 1 : 0);
        dest.writeInt(saved ? 1 : 0);
        dest.writeInt(uploaded ? 1 : 0);
    }

    @Override
    public void write(byte[] data, int length) {
        // Drops null or empty data and a zero length. Each accepted call adds one chunk that
        // holds the caller's array itself, not a copy.
        if (data == null || data.length == 0 || length == 0) {
            return;
        }
        int len = audioChunks.size();
        if (len == 0) {
        }
        audioChunks.add(new AudioChunk(data, length));
    }

    /**
     * No state uses code 3; fromCode maps it, like any unknown code, to PENDING.
     */
    public enum RecordState {
        PENDING(0),         // 准备录音
        PROGRESSING(1),     // 录音中
        PAUSE(2),           // 暂停录音

        STOPPED(4),
        ERROR(5),
        RESTART(6);

        private int code;

        RecordState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static RecordState fromCode(int code) {
            for (RecordState sourceType : RecordState.values()) {
                if (sourceType.code == code) {
                    return sourceType;
                }
            }
            return PENDING;
        }
    }

    public enum SourceType {
        MIC(0),
        FILE(1);

        private int code;

        SourceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Any code other than 0 or 1, for example 7, maps to MIC.
         */
        public static SourceType fromCode(int code) {
            for (SourceType sourceType : SourceType.values()) {
                if (sourceType.code == code) {
                    return sourceType;
                }
            }
            return MIC;
        }
    }

    /**
     * An inner (non-static) class, so each chunk keeps a reference to its session. length may be
     * smaller than data.length, as write passes both through unchecked.
     */
    public class AudioChunk {
        private byte[] data;
        private int length;

        public AudioChunk(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return length;
        }
    }
}
