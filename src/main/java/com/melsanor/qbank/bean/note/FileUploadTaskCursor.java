/*
 * Writes FileUploadTask objects into ObjectBox. put reads each field straight from the entity and
 * hands it to the native collect calls, using the property ids from FileUploadTask_ and
 * MediaTypeConverter for the type field. The nested Factory is what FileUploadTask_ exposes so the
 * store can open a cursor of this type for a transaction.
 */
package com.melsanor.qbank.bean.note;

import com.melsanor.qbank.bean.converter.MediaTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.wordpress.android.util.helpers.MediaFile;

public final class FileUploadTaskCursor extends Cursor<FileUploadTask> {
    /**
     * Reads the id field through the shared getter defined in FileUploadTask_.
     */
    private static final FileUploadTask_.FileUploadTaskIdGetter ID_GETTER = FileUploadTask_.__ID_GETTER;

    /**
     * One converter per cursor, turning the MediaType into its stored String form.
     */
    private final MediaTypeConverter typeConverter = new MediaTypeConverter();

    private static final int __ID_localNoteId = FileUploadTask_.localNoteId.id;
    private static final int __ID_uid = FileUploadTask_.uid.id;
    private static final int __ID_noteId = FileUploadTask_.noteId.id;
    private static final int __ID_type = FileUploadTask_.type.id;
    private static final int __ID_sign = FileUploadTask_.sign.id;
    private static final int __ID_key = FileUploadTask_.key.id;
    private static final int __ID_local = FileUploadTask_.local.id;
    private static final int __ID_fileName = FileUploadTask_.fileName.id;
    private static final int __ID_lastModifyTime = FileUploadTask_.lastModifyTime.id;
    private static final int __ID_web = FileUploadTask_.web.id;


    public FileUploadTaskCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FileUploadTask_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FileUploadTask entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * A null field gets property id 0, which tells the collect call to skip that slot, so nulls
     * are left unwritten rather than stored as empty values. A null noteId also passes 0 as a
     * placeholder value. The first call opens the put with flag 1 and the four strings uid,
     * converted type, sign and key. The second call finishes it with flag 2, the remaining strings
     * and the three long fields, and returns the id the store used.
     */
    @Override
    public final long put(FileUploadTask entity) {
        String uid = entity.uid;
        int __id2 = uid != null ? __ID_uid : 0;
        MediaFile.MediaType type = entity.type;
        int __id4 = type != null ? __ID_type : 0;
        String sign = entity.sign;
        int __id11 = sign != null ? __ID_sign : 0;
        String key = entity.key;
        int __id5 = key != null ? __ID_key : 0;
        collect400000(cursor, 0, 1, __id2, uid, __id4, __id4 != 0 ? typeConverter.convertToDatabaseValue(type) : null, __id11, sign, __id5, key);

        String local = entity.local;
        int __id6 = local != null ? __ID_local : 0;
        String fileName = entity.fileName;
        int __id7 = fileName != null ? __ID_fileName : 0;
        String web = entity.web;
        int __id10 = web != null ? __ID_web : 0;
        Long noteId = entity.noteId;
        int __id3 = noteId != null ? __ID_noteId : 0;
        long __assignedId = collect313311(cursor, entity.id, 2, __id6, local, __id7, fileName, __id10, web, 0, null, __ID_localNoteId, entity.localNoteId, __id3, __id3 != 0 ? noteId : 0,
                __ID_lastModifyTime, entity.lastModifyTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Copies the assigned id back, so a newly inserted task knows its key afterwards.
        entity.id = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<FileUploadTask> {
        @Override
        public Cursor<FileUploadTask> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new FileUploadTaskCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
