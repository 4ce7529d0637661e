package com.melsanor.qbank.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for FileTask entities. put writes the three string fields and qid, each skipped
 * when null, along with fileLength, offset, type, state and finish in a first collect call. It
 * then writes pageSize with the entity id in a second call and stores the returned id on the
 * entity. Non-nullable fields are always written under their real property ids, and finish is
 * stored as 1 or 0. The nested Factory creates one cursor per transaction handle.
 */
public final class FileTaskCursor extends Cursor<FileTask> {

  private final static FileTask_.FileTaskIdGetter ID_GETTER = FileTask_.__ID_GETTER;

  private final static int __ID_qid = FileTask_.qid.id;
  private final static int __ID_type = FileTask_.type.id;
  private final static int __ID_uid = FileTask_.uid.id;
  private final static int __ID_filePath = FileTask_.filePath.id;
  private final static int __ID_fileLength = FileTask_.fileLength.id;
  private final static int __ID_md5 = FileTask_.md5.id;
  private final static int __ID_offset = FileTask_.offset.id;
  private final static int __ID_pageSize = FileTask_.pageSize.id;
  private final static int __ID_finish = FileTask_.finish.id;
  private final static int __ID_state = FileTask_.state.id;

  public FileTaskCursor(Transaction transaction, long handle, BoxStore boxStore) {
    super(transaction, handle, FileTask_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(FileTask entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(FileTask entity) {
    Long qid;
    String uid = entity.getUid();
    int __id = uid != null ? __ID_uid : 0;
    String filePath = entity.getFilePath();
    int __id2 = filePath != null ? __ID_filePath : 0;
    String md5 = entity.getMd5();
    int __id3 = md5 != null ? __ID_md5 : 0;
    qid = entity.getQid();
    int __id4 = qid != null ? __ID_qid : 0;
    // This first call passes 0 as the id and discards its result; only the second call below
    // carries the entity's id.
    collect313311(this.cursor, 0, 1, __id, uid, __id2, filePath, __id3, md5, 0, null,
        __id4, __id4 != 0 ? qid : 0, __ID_fileLength, entity.getFileLength(), __ID_offset, entity.getOffset(), __ID_type, entity.getType(), __ID_state,
        entity.getState(), __ID_finish, entity.isFinish() ? 1 : 0, 0, 0,
        0, 0);

    // Only the value returned from this call is used as the assigned id.
    long __assignedId = collect004000(this.cursor, entity.getId(), 2, __ID_pageSize, entity.getPageSize(),
        0, 0,
        0, 0,
        0, 0);
    // Writing the id back lets the caller see the assigned id on the object it passed in.
    entity.setId(__assignedId);
    return __assignedId;
  }

  @Internal
  static final class Factory implements CursorFactory<FileTask> {
    @Override
    public Cursor<FileTask> createCursor(Transaction tx, long cursorHandle,
        BoxStore boxStoreForEntities) {
      return new FileTaskCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

}
