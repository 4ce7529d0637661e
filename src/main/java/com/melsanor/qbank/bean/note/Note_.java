/*
 * Describes the Note entity to ObjectBox: its names, entity id, every property with its type and
 * converter, how to read an object's id and how to create NoteCursor instances. NoteCursor reads
 * the property ids from here, so the ids below and the ones the cursor writes must stay the same.
 */
package com.melsanor.qbank.bean.note;

import com.melsanor.qbank.bean.converter.TimestampConverter;
import com.melsanor.qbank.bean.converter.UploadStateConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Note".
 */
public final class Note_ implements EntityInfo<Note> {

    public static final Class<Note> __ENTITY_CLASS = Note.class;

    public static final String __DB_NAME = "Note";

    /**
     * Must stay equal to the value getEntityId returns, since both are written out separately.
     */
    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "Note";

    /**
     * Handed to the store through getCursorFactory whenever it opens a cursor for Note.
     */
    public static final CursorFactory<Note> __CURSOR_FACTORY = new NoteCursor.Factory();

    @Internal
    static final NoteIdGetter __ID_GETTER = new NoteIdGetter();

    public final static Note_ __INSTANCE = new Note_();

    /**
     * The arguments are the entity info, the position in __ALL_PROPERTIES, the property id, the
     * type and the name; the true marks this one as the id property.
     */
    public final static Property<Note> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Note> uid = new Property<>(__INSTANCE, 1, 2, String.class, "uid");

    public final static Property<Note> noteId = new Property<>(__INSTANCE, 2, 3, Long.class, "noteId");

    public final static Property<Note> qid = new Property<>(__INSTANCE, 3, 4, Long.class, "qid");

    public final static Property<Note> html = new Property<>(__INSTANCE, 4, 5, String.class, "html");

    public final static Property<Note> keys = new Property<>(__INSTANCE, 5, 6, String.class, "keys");

    public final static Property<Note> stype = new Property<>(__INSTANCE, 6, 7, int.class, "stype");

    /**
     * A converted property: stored as long, held on Note as String and mapped through
     * TimestampConverter. Its property id (8) differs from its position (7).
     */
    public final static Property<Note> rtime = new Property<>(__INSTANCE, 7, 8, long.class, "rtime", false, "rtime", TimestampConverter.class, String.class);

    /**
     * Position and property id drift apart here (position 8, id 13); NoteCursor uses the id, so
     * query code must not assume the two match.
     */
    public final static Property<Note> originTime = new Property<>(__INSTANCE, 8, 13, long.class, "originTime", false, "originTime", TimestampConverter.class, String.class);

    public final static Property<Note> origin = new Property<>(__INSTANCE, 9, 9, String.class, "origin");

    public final static Property<Note> originKeys = new Property<>(__INSTANCE, 10, 14, String.class, "originKeys");

    public final static Property<Note> modify = new Property<>(__INSTANCE, 11, 10, String.class, "modify");

    public final static Property<Note> modifyKeys = new Property<>(__INSTANCE, 12, 15, String.class, "modifyKeys");

    public final static Property<Note> modifyTime = new Property<>(__INSTANCE, 13, 11, long.class, "modifyTime", false, "modifyTime", TimestampConverter.class, String.class);

    /**
     * Stored as int and held as Note.UPLOAD_STATE through UploadStateConverter.
     */
    public final static Property<Note> uploadeState = new Property<>(__INSTANCE, 14, 12, int.class, "uploadeState", false, "uploadeState", UploadStateConverter.class, Note.UPLOAD_STATE.class);

    /**
     * Ordered by the position argument of each property, 0 to 14, so the array index equals that
     * position.
     */
    public final static Property<Note>[] __ALL_PROPERTIES = new Property[]{
            id,
            uid,
            noteId,
            qid,
            html,
            keys,
            stype,
            rtime,
            originTime,
            origin,
            originKeys,
            modify,
            modifyKeys,
            modifyTime,
            uploadeState
    };

    /**
     * Same object as id, returned by getIdProperty.
     */
    public final static Property<Note> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return "Note";
    }

    @Override
    public int getEntityId() {
        return 6;
    }

    @Override
    public Class<Note> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Note>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Note> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Note> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Note> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class NoteIdGetter implements IdGetter<Note> {
        @Override
        public long getId(Note object) {
            return object.id;
        }
    }

}
