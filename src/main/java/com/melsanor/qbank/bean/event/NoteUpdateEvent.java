/*
 * Event describing a note that was added, updated or deleted, and keeping note and noteNode in
 * step. Setting the note builds a new NoteNode from it and a NoteDesc of it, and setting the node
 * takes the node's note. The no-argument constructor leaves all three fields null.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;

public class NoteUpdateEvent {
    public enum TYPE{
        ADD,
        UPDATE,
        DELETE,
    }

    private TYPE type;
    private Note note;
    private NoteNode noteNode;

    public NoteUpdateEvent(){}
    public NoteUpdateEvent(TYPE type,Note note){
        this.type = type;
        this.note = note;
        noteNode = new NoteNode(note,new NoteDesc(note));
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Note getNote() {
        return note;
    }

    /**
     * Each call builds a fresh node, so any node set earlier is dropped.
     */
    public void setNote(Note note) {
        this.note = note;
        noteNode = new NoteNode(note,new NoteDesc(note));
    }

    public NoteNode getNoteNode() {
        return noteNode;
    }

    /**
     * noteNode must not be null, since its note is read right away.
     */
    public void setNoteNode(NoteNode noteNode) {
        this.noteNode = noteNode;
        this.note = noteNode.getNote();
    }
}
