/*
 * Writes Note objects through an ObjectBox cursor: put reads each field, drops the ones that are
 * null, converts the time strings and upload state, and hands the values to the store in three
 * collect calls, the last of which returns the id. Property ids come from the Note_ metadata, and
 * the nested Factory is what Note_ exposes so the store can open a cursor for each transaction.
 */
package com.melsanor.qbank.bean.note;

import com.melsanor.qbank.bean.converter.TimestampConverter;
import com.melsanor.qbank.bean.converter.UploadStateConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Note".
 */
public final class NoteCursor extends Cursor<Note> {
    /**
     * Reads Note.id directly; getId uses it so the store can tell new objects from existing ones.
     */
    private static final Note_.NoteIdGetter ID_GETTER = Note_.__ID_GETTER;

    /**
     * Each constant is the property id from Note_, not its position; put passes these so every
     * value lands in the right column.
     */
    private final static int __ID_uid = Note_.uid.id;
    private final static int __ID_noteId = Note_.noteId.id;
    private final static int __ID_qid = Note_.qid.id;
    private final static int __ID_html = Note_.html.id;
    private final static int __ID_keys = Note_.keys.id;
    private final static int __ID_stype = Note_.stype.id;
    private final static int __ID_rtime = Note_.rtime.id;
    private final static int __ID_originTime = Note_.originTime.id;
    private final static int __ID_origin = Note_.origin.id;
    private final static int __ID_originKeys = Note_.originKeys.id;
    private final static int __ID_modify = Note_.modify.id;
    private final static int __ID_modifyKeys = Note_.modifyKeys.id;
    private final static int __ID_modifyTime = Note_.modifyTime.id;
    private final static int __ID_uploadeState = Note_.uploadeState.id;

    /**
     * Separate converter instances per cursor, one per converted property, reused for every put on
     * this cursor.
     */
    private final TimestampConverter rtimeConverter = new TimestampConverter();
    private final TimestampConverter originTimeConverter = new TimestampConverter();
    private final TimestampConverter modifyTimeConverter = new TimestampConverter();
    private final UploadStateConverter uploadeStateConverter = new UploadStateConverter();

    public NoteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Note_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Note entity) {
        return ID_GETTER.getId(entity);
    }

    /** Puts the given entity and returns its assigned id. */
    @Override
    public final long put(Note entity) {
        String uid = entity.uid;
        // A property id of 0 tells collect to skip that slot, so a null field is stored as absent
        // instead of as an empty value.
        int __id_uid = uid != null ? __ID_uid : 0;
        String html = entity.getHtml();
        int __id_html = html != null ? __ID_html : 0;
        String keys = entity.getKeys();
        int __id_keys = keys != null ? __ID_keys : 0;
        String origin = entity.getOrigin();
        int __id_origin = origin != null ? __ID_origin : 0;

        // The first call starts the put (flag 1) and passes 0 for the id; the string slots hold
        // uid, html, keys and origin.
        collect400000(cursor, 0, 1,
                __id_uid, uid, __id_html, html, __id_keys, keys, __id_origin,  origin);

        String originKeys = entity.getOriginKeys();
        int __id_originKeys = originKeys != null ? __ID_originKeys : 0;
        String modify = entity.getModify();
        int __id_modify = modify != null ? __ID_modify : 0;
        String modifyKeys = entity.getModifyKeys();
        int __id_modifyKeys = modifyKeys != null ? __ID_modifyKeys : 0;
        // For Long and converted fields the value passed is 0 whenever the id was zeroed, so null
        // never reaches the unboxing or the converter.
        Long noteId = entity.getNoteId();
        int __id_noteId = noteId != null ? __ID_noteId : 0;
        Long qid = entity.getQid();
        int __id_qid = qid != null ? __ID_qid : 0;
        String rtime = entity.getRtime();
        int __id_rtime = rtime != null ? __ID_rtime : 0;
        Note.UPLOAD_STATE uploadeState = entity.getUploadeState();
        int __id_uploadeState = uploadeState != null ? __ID_uploadeState : 0;

        // The middle call (flag 0) adds three strings, two longs and rtime as a converted long,
        // plus stype and the upload state as ints; unused slots are filled with 0 or null. stype
        // is always written because it is a primitive int.
        collect313311(cursor, 0, 0,
                __id_originKeys, originKeys, __id_modify, modify, __id_modifyKeys, modifyKeys, 0, null,
                __id_noteId, __id_noteId != 0 ? noteId : 0, __id_qid, __id_qid != 0 ? qid : 0, __id_rtime, __id_rtime != 0 ? rtimeConverter.convertToDatabaseValue(rtime) : 0,
                __ID_stype, entity.getStype(), __id_uploadeState, __id_uploadeState != 0 ? uploadeStateConverter.convertToDatabaseValue(uploadeState) : 0, 0, 0, 0, 0, 0, 0);

        String originTime = entity.getOriginTime();
        int __id_originTime = originTime != null ? __ID_originTime : 0;
        String modifyTime = entity.getModifyTime();
        int __id_modifyTime = modifyTime != null ? __ID_modifyTime : 0;

        // The last call (flag 2) completes the put with entity.id and the two remaining converted
        // times, and returns the id the store kept or assigned.
        long __assignedId = collect004000(cursor, entity.id, 2,
                __id_originTime, __id_originTime != 0 ? originTimeConverter.convertToDatabaseValue(originTime) : 0, __id_modifyTime, __id_modifyTime != 0 ? modifyTimeConverter.convertToDatabaseValue(modifyTime) : 0,
                0, 0, 0, 0);

        // Writing the id back means a new note can be updated with a later put instead of being
        // inserted again.
        entity.id = __assignedId;
        return entity.id;
    }

    /**
     * @see io.objectbox.internal.CursorFactory#createCursor(io.objectbox.Transaction,
     * long, io.objectbox.BoxStore)
     */
    @Internal
    static final class Factory implements CursorFactory<Note> {
        /**
         * Builds a cursor bound to the given transaction and native handle; Note_.__CURSOR_FACTORY
         * holds one of these.
         */
        @Override
        public Cursor<Note> createCursor(Transaction tx, long cursorHandle,
                                        BoxStore boxStoreForCursor) {
            return new NoteCursor(tx, cursorHandle, boxStoreForCursor);
        }
    }
}
