/*
 * Holds the ObjectBox metadata for FileUploadTask: its name and entity id, one Property per stored
 * field for queries, the id getter, and the cursor factory that creates FileUploadTaskCursor. The
 * store reads these through the EntityInfo methods, each of which returns one of these static
 * values.
 */
package com.melsanor.qbank.bean.note;

import com.melsanor.qbank.bean.converter.MediaTypeConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.wordpress.android.util.helpers.MediaFile;

/** Properties for entity "FileUploadTask". Can be used for QueryBuilder and for referencing DB names. */
public final class FileUploadTask_ implements EntityInfo<FileUploadTask> {

    // @formatter:off
    public static final String __DB_NAME = "FileUploadTask";

    /**
     * The literal 7 returned by getEntityId repeats this value, so both must change together.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "FileUploadTask";

    public static final Class<FileUploadTask> __ENTITY_CLASS = FileUploadTask.class;

    public static final CursorFactory<FileUploadTask> __CURSOR_FACTORY = new FileUploadTaskCursor.Factory();

    @Internal
    static final FileUploadTaskIdGetter __ID_GETTER = new FileUploadTaskIdGetter();

    /**
     * Declared before the properties because each Property constructor receives this instance;
     * placed below them, they would get null during static initialisation.
     */
    public final static FileUploadTask_ __INSTANCE = new FileUploadTask_();

    /**
     * Arguments are entity info, ordinal, property id, type and name; this one is also flagged as
     * the id property.
     */
    public final static Property<FileUploadTask> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<FileUploadTask> uid = new Property<>(__INSTANCE, 2, 2, String.class, "uid");

    public final static Property<FileUploadTask> noteId = new Property<>(__INSTANCE, 3, 3, Long.class, "noteId");

    /**
     * Stored as a String through MediaTypeConverter and read back as MediaFile.MediaType.
     */
    public final static Property<FileUploadTask> type = new Property<>(__INSTANCE, 4, 4, String.class, "type", false, "type", MediaTypeConverter.class, MediaFile.MediaType.class);

    public final static Property<FileUploadTask> key = new Property<>(__INSTANCE, 6, 5, String.class, "key");

    public final static Property<FileUploadTask> local = new Property<>(__INSTANCE, 7, 6, String.class, "local");

    public final static Property<FileUploadTask> fileName = new Property<>(__INSTANCE, 8, 7, String.class, "fileName");

    public final static Property<FileUploadTask> lastModifyTime = new Property<>(__INSTANCE, 9, 8, long.class, "lastModifyTime");

    public final static Property<FileUploadTask> web = new Property<>(__INSTANCE, 10, 9, String.class, "web");

    /**
     * Ordinal 1 but property id 10. The ordinal is the position in __ALL_PROPERTIES, while the id
     * is what FileUploadTaskCursor passes to the store, so changing one must not change the other.
     */
    public final static Property<FileUploadTask> localNoteId = new Property<>(__INSTANCE, 1, 10, long.class, "localNoteId");

    public final static Property<FileUploadTask> sign = new Property<>(__INSTANCE, 5, 11, String.class, "sign");
    /**
     * Indexed by ordinal: each property's position here equals its second constructor argument,
     * from 0 for id up to 10 for web.
     */
    @SuppressWarnings("unchecked")
    public final static Property<FileUploadTask>[] __ALL_PROPERTIES = new Property[]{
            id,
            localNoteId,
            uid,
            noteId,
            type,
            sign,
            key,
            local,
            fileName,
            lastModifyTime,
            web
    };

    /**
     * Same object as id, returned by getIdProperty.
     */
    public final static Property<FileUploadTask> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public String getEntityName() {
        return "FileUploadTask";
    }

    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public Class<FileUploadTask> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "FileUploadTask";
    }

    @Override
    public Property<FileUploadTask>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<FileUploadTask> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<FileUploadTask> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<FileUploadTask> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the field directly, which works because this class shares a package with
     * FileUploadTask, whose fields are package-private.
     */
    @Internal
    static final class FileUploadTaskIdGetter implements IdGetter<FileUploadTask> {
        @Override
        public long getId(FileUploadTask object) {
            return object.id;
        }
    }
}
