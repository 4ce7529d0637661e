/*
 * Describes the FileTask entity to ObjectBox: its name, entity id 5, eleven property handles with
 * their model ids, the id property, an id getter and a cursor factory. MyObjectBox.builder
 * registers __INSTANCE, and the store reads these getters to map FileTask objects. Entity id 5 and
 * property ids 1 to 11 must match the FileTask block in MyObjectBox.getModel.
 */
package com.melsanor.qbank.bean;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

public final class FileTask_ implements EntityInfo<FileTask> {
    public static final String __DB_NAME = "FileTask";
    
    public static final int __ENTITY_ID = 5;
    
    public static final String __ENTITY_NAME = "FileTask";
    
    public static final Class<FileTask> __ENTITY_CLASS = FileTask.class;
    
    public static final CursorFactory<FileTask> __CURSOR_FACTORY = new FileTaskCursor.Factory();
    
    @Internal
    static final FileTaskIdGetter __ID_GETTER = new FileTaskIdGetter();
    
    /**
     * Created before every Property field below because each Property constructor receives this
     * instance; static fields initialize in text order, so moving it after them would hand each
     * property a null entity.
     */
    public static final FileTask_ __INSTANCE = new FileTask_();
    
    /**
     * The arguments are the position in __ALL_PROPERTIES, the model property id, the Java type,
     * the name, the id flag and the database name; here position 0 has model id 1, and each later
     * property's model id is one above its position.
     */
    public static final Property<FileTask> id = new Property(__INSTANCE, 0, 1, long.class, "id", true, "id");
    
    /**
     * qid is a boxed Long, so it may be null; the model gives it flag 2 rather than the not-null
     * flag 4 used for the primitive long fields.
     */
    public static final Property<FileTask> qid = new Property(__INSTANCE, 1, 2, Long.class, "qid");
    
    public static final Property<FileTask> type = new Property(__INSTANCE, 2, 3, int.class, "type");
    
    public static final Property<FileTask> uid = new Property(__INSTANCE, 3, 4, String.class, "uid");
    
    public static final Property<FileTask> filePath = new Property(__INSTANCE, 4, 5, String.class, "filePath");
    
    public static final Property<FileTask> fileLength = new Property(__INSTANCE, 5, 6, long.class, "fileLength");
    
    public static final Property<FileTask> md5 = new Property(__INSTANCE, 6, 7, String.class, "md5");
    
    public static final Property<FileTask> offset = new Property(__INSTANCE, 7, 8, long.class, "offset");
    
    public static final Property<FileTask> pageSize = new Property(__INSTANCE, 8, 9, long.class, "pageSize");
    
    public static final Property<FileTask> finish = new Property(__INSTANCE, 9, 10, boolean.class, "finish");
    
    public static final Property<FileTask> state = new Property(__INSTANCE, 10, 11, int.class, "state");
    
    /**
     * Listed in position order 0 to 10, matching the first argument of each Property.
     */
    public static final Property<FileTask>[] __ALL_PROPERTIES = new Property[]{
    id,
    qid,
    type,
    uid,
    filePath,
    fileLength,
    md5,
    offset,
    pageSize,
    finish,
    state};
    
    public static final Property<FileTask> __ID_PROPERTY = id;
    
    @SuppressWarnings("unchecked")
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<FileTask> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Property<FileTask>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Property<FileTask> getIdProperty() {
        return __ID_PROPERTY;
    }

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.internal.IdGetter<FileTask> getIdGetter() {
        return __ID_GETTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CursorFactory<FileTask> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the entity's own getId value without any lookup in the store.
     */
    @Internal
    static final class FileTaskIdGetter implements io.objectbox.internal.IdGetter<FileTask> {
        @Override
        public long getId(FileTask object) {
            return object.getId();
        }
    }
}
