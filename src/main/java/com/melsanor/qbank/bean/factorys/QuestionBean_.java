/*
 * Describes the QuestionBean entity to ObjectBox: its names, entity id 1, its four properties, the
 * key property, how to read the key and which factory builds cursors. QuestionBeanCursor reads the
 * property ids here to label the values it writes. getEntityName, getEntityId and getDbName repeat
 * the constants as literals, so a change to one must be copied to the other.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

public final class QuestionBean_ implements EntityInfo<QuestionBean> {
    public final static String __DB_NAME = "QuestionBean";

    public final static int __ENTITY_ID = 1;

    public final static String __ENTITY_NAME = "QuestionBean";

    public final static Class<QuestionBean> __ENTITY_CLASS = QuestionBean.class;

    public final static CursorFactory<QuestionBean> __CURSOR_FACTORY = new QuestionBeanCursor.Factory();

    @Internal
    final static QuestionBeanIdGetter __ID_GETTER = new QuestionBeanIdGetter();

    /**
     * Must stay above the Property fields, since each passes __INSTANCE as its owner and static
     * fields initialise in declaration order; below them it would still be null.
     */
    public final static QuestionBean_ __INSTANCE = new QuestionBean_();

    /**
     * Arguments are owner, ordinal, property id, Java type and name; the ordinal follows the order
     * of __ALL_PROPERTIES, while the id is what the cursor sends with each value.
     */
    public final static Property<QuestionBean> type = new Property<>(__INSTANCE, 0, 1, String.class, "type");

    /**
     * The extra true and "qid" mark this as the id property and give its database name.
     */
    public final static Property<QuestionBean> qid = new Property<>(__INSTANCE, 1, 2, Long.class, "qid", true, "qid");

    public final static Property<QuestionBean> jsonStr = new Property<>(__INSTANCE, 2, 3, String.class, "jsonStr");

    public final static Property<QuestionBean> createTime = new Property<>(__INSTANCE, 3, 4, String.class, "createTime");

    public final static Property<QuestionBean>[] __ALL_PROPERTIES = new Property[] {type, qid, jsonStr, createTime};

    public final static Property<QuestionBean> __ID_PROPERTY = qid;

    @Override
    public String getEntityName() {
        return "QuestionBean";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Class<QuestionBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "QuestionBean";
    }

    @Override
    public Property<QuestionBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<QuestionBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<QuestionBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<QuestionBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class QuestionBeanIdGetter implements io.objectbox.internal.IdGetter<QuestionBean> {
        @Override
        public long getId(QuestionBean object) {
            Long id = object.getQid();
            // A null qid is reported as 0, the value the store treats as not yet saved.
            return id != null ? id : 0;
        }
    }
}
