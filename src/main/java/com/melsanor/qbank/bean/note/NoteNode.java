package com.melsanor.qbank.bean.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.welbefen.util.DateUtils;

import java.io.Serializable;

/**
 * Handed to the note editor as a Parcelable and read there as a Serializable, so it is both; the
 * parcel carries its serialized form.
 */
public class NoteNode implements Serializable, Parcelable {
    private Note note;
    private NoteDesc desc;

    public NoteNode() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NoteNode> CREATOR = new Creator<NoteNode>() {
        @Override
        public NoteNode createFromParcel(Parcel in) {
            return (NoteNode) in.readSerializable();
        }

        @Override
        public NoteNode[] newArray(int size) {
            return new NoteNode[size];
        }
    };
    public NoteNode(Note note, NoteDesc desc) {
        this.note = note;
        this.desc = desc;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public NoteDesc getDesc() {
        return desc;
    }

    public void setDesc(NoteDesc desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteNode nodeNode = (NoteNode) o;

        // A node without a note is never equal to another node, only to itself.
        if(note == null || nodeNode.getNote() == null) {
            return false;
        } else if(note.getNoteId() == null || nodeNode.getNote().getNoteId() == null) {
            // without a server id on both sides, fall back to the local id
            return note.getId() == nodeNode.getNote().getId();
        } else {
            return note.getNoteId().equals(nodeNode.getNote().getNoteId());
        }
    }

    @Override
    public int hashCode() {
        // Equality may rest on the server id or on the local id, so no single field is safe to hash.
        return 0;
    }

    /**
     * desc must be non-null. Keys are read after initFromHtml, so modifyKeys follows the new
     * content.
     */
    public void update(String newHtml, String newModifyString) {
        desc.initFromHtml(newHtml, newModifyString);
        note.setModify(newModifyString);
        note.setModifyKeys(desc.getKeysString());
    }

    public void updateModifyState() {
        // A non-empty modifyTime moves getState to MODIFIED or CONFLICT, and UPLOADING marks the
        // change as pending upload.
        note.setModifyTime(DateUtils.nowDateTime());
        note.setUploadeState(Note.UPLOAD_STATE.UPLOADING);
    }
}
