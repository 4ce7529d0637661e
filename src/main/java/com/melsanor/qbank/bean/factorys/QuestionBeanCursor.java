/*
 * Writes QuestionBean rows into the ObjectBox store. put sends the three string columns, keyed by
 * qid, in one native collect call, then stores the returned key back on the entity. The property
 * ids come from QuestionBean_, and the nested Factory is what QuestionBean_ hands the store for
 * making cursors.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class QuestionBeanCursor extends Cursor<QuestionBean> {
    private final static QuestionBean_.QuestionBeanIdGetter ID_GETTER = QuestionBean_.__ID_GETTER;

    private final static int __ID_type = QuestionBean_.type.id;
    private final static int __ID_jsonStr = QuestionBean_.jsonStr.id;
    private final static int __ID_createTime = QuestionBean_.createTime.id;

    public QuestionBeanCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, QuestionBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(QuestionBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID assigned to the entity.
     */
    @Override
    public final long put(QuestionBean entity) {
        Long qid = entity.getQid();
        String type = entity.getType();
        // A property id of 0 makes the store skip that slot, so a null string is left unwritten
        // rather than stored.
        int __id1 = type != null ? __ID_type : 0;
        String jsonStr = entity.getJsonStr();
        int __id3 = jsonStr != null ? __ID_jsonStr : 0;
        String createTime = entity.getCreateTime();
        int __id4 = createTime != null ? __ID_createTime : 0;

        // A null qid is sent as key 0, which the store treats as a new object and gives a fresh
        // id; flag 3 marks this single call as the whole record, and the unused byte-array and
        // number slots stay zero.
        long __assignedKey = collect313311(cursor, qid != null ? qid : 0, 3, __id1, type, __id3, jsonStr, __id4, createTime,
                0, null, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        // Writing the key back means a second put of the same object updates its row instead of
        // inserting another.
        entity.setQid(__assignedKey);

        return __assignedKey;
    }

    @Internal
    static final class Factory implements CursorFactory<QuestionBean> {
        @Override
        public Cursor<QuestionBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new QuestionBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
