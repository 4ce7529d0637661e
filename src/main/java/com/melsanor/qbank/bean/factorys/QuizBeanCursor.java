/*
 * Writes QuizBean rows into the ObjectBox store. put sends the name, jsonStr and createTime
 * strings plus the quizType and status integers, keyed by quizId, in one native collect call, then
 * stores the returned key on the entity. Property ids come from QuizBean_, and the nested Factory
 * is what QuizBean_ hands the store for making cursors.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class QuizBeanCursor extends Cursor<QuizBean> {
    private final static QuizBean_.QuizBeanIdGetter ID_GETTER = QuizBean_.__ID_GETTER;

    private final static int __ID_quizType = QuizBean_.quizType.id;
    private final static int __ID_name = QuizBean_.name.id;
    private final static int __ID_status = QuizBean_.status.id;
    private final static int __ID_jsonStr = QuizBean_.jsonStr.id;
    private final static int __ID_createTime = QuizBean_.createTime.id;

    public QuizBeanCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, QuizBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(QuizBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID assigned to the entity.
     */
    @Override
    public final long put(QuizBean entity) {
        Long quizId = entity.getQuizId();
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;
        String jsonStr = entity.getJsonStr();
        int __id3 = jsonStr != null ? __ID_jsonStr : 0;
        String createTime = entity.getCreateTime();
        int __id4 = createTime != null ? __ID_createTime : 0;
        Integer quizType = entity.getQuizType();
        // Id 0 tells the store to skip a slot, so a null quizType or status is not written; the
        // value beside it is forced to 0 so a null Integer is never unboxed.
        int __id6 = quizType != null ? __ID_quizType : 0;
        Integer status = entity.getStatus();
        int __id7 = status != null ? __ID_status : 0;

        // quizType and status travel in the long slots after the empty byte-array pair; a null
        // quizId is sent as 0 so the store assigns a fresh id.
        long __assignedKey = collect313311(cursor, quizId != null ? quizId : 0, 3, __id1, name, __id3, jsonStr, __id4, createTime,
                0, null, __id6, __id6 != 0 ? quizType : 0, __id7, __id7 != 0 ? status : 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0);
        entity.setQuizId(__assignedKey);

        return __assignedKey;
    }

    @Internal
    static final class Factory implements CursorFactory<QuizBean> {
        @Override
        public Cursor<QuizBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new QuizBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
