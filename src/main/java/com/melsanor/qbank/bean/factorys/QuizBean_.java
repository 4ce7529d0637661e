/*
 * Describes the QuizBean entity to ObjectBox: its names, entity id 2, six properties with quizId
 * as the key, how to read the key and which factory makes cursors. QuizBeanCursor takes its
 * property ids from the fields here. getEntityName, getEntityId and getDbName repeat the constants
 * as literals, so a change to one must be copied to the other.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

public final class QuizBean_ implements EntityInfo<QuizBean> {
    public final static String __DB_NAME = "QuizBean";

    public final static int __ENTITY_ID = 2;

    public final static String __ENTITY_NAME = "QuizBean";

    public final static Class<QuizBean> __ENTITY_CLASS = QuizBean.class;

    public final static CursorFactory<QuizBean> __CURSOR_FACTORY = new QuizBeanCursor.Factory();

    @Internal
    final static QuizBeanIdGetter __ID_GETTER = new QuizBeanIdGetter();

    /**
     * Must stay above the Property fields, since each passes __INSTANCE as its owner and static
     * fields initialise in declaration order.
     */
    public final static QuizBean_ __INSTANCE = new QuizBean_();

    /**
     * Here the key comes first: ordinal 0, property id 1, and the true flag with "quizId" marks it
     * as the id stored under that name.
     */
    public final static Property<QuizBean> quizId = new Property<>(__INSTANCE, 0, 1, Long.class, "quizId", true, "quizId");

    /**
     * Ordinals 1 to 5 follow the order of __ALL_PROPERTIES, and ids 2 to 6 are the numbers the
     * cursor sends with each value.
     */
    public final static Property<QuizBean> quizType = new Property<>(__INSTANCE, 1, 2, Integer.class, "quizType");

    public final static Property<QuizBean> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public final static Property<QuizBean> status = new Property<>(__INSTANCE, 3, 4, Integer.class, "status");

    public final static Property<QuizBean> jsonStr = new Property<>(__INSTANCE, 4, 5, String.class, "jsonStr");

    public final static Property<QuizBean> createTime = new Property<>(__INSTANCE, 5, 6, String.class, "createTime");

    public final static Property<QuizBean>[] __ALL_PROPERTIES = new Property[] {quizId, quizType, name, status, jsonStr, createTime};

    public final static Property<QuizBean> __ID_PROPERTY = quizId;

    @Override
    public String getEntityName() {
        return "QuizBean";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public Class<QuizBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "QuizBean";
    }

    @Override
    public Property<QuizBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<QuizBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<QuizBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<QuizBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class QuizBeanIdGetter implements io.objectbox.internal.IdGetter<QuizBean> {
        @Override
        public long getId(QuizBean object) {
            Long id = object.getQuizId();
            // A null quizId is reported as 0, meaning the object has no stored row yet.
            return id != null ? id : 0;
        }
    }
}
