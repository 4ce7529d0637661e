package com.melsanor.qbank.bean.factorys;

import io.objectbox.annotation.a.c_2;
import io.objectbox.d_2;
import io.objectbox.i;
import io.objectbox.internal.b_2;

public final class QuizBean_ implements d_2<QuizBean> {
    /**
     * getEntityName and getDbName return this same literal, so change all three together.
     */
    public final static String __DB_NAME = "QuizBean";

    /**
     * Must equal getEntityId's return value and stay distinct from QuestionBean_'s entity ID of 1.
     */
    public final static int __ENTITY_ID = 2;

    public final static String __ENTITY_NAME = "QuizBean";

    public final static Class<QuizBean> __ENTITY_CLASS = QuizBean.class;

    public final static b_2<QuizBean> __CURSOR_FACTORY = new QuizBeanCursor.Factory();

    @c_2
    final static QuizBeanIdGetter __ID_GETTER = new QuizBeanIdGetter();

    public final static QuizBean_ __INSTANCE = new QuizBean_();

    /**
     * quizId is the only property created with the true flag, and it is also the ID property.
     */
    public final static i<QuizBean> quizId = new i<>(__INSTANCE, 0, 1, Long.class, "quizId", true, "quizId");

    public final static i<QuizBean> quizType = new i<>(__INSTANCE, 1, 2, Integer.class, "quizType");

    public final static i<QuizBean> name = new i<>(__INSTANCE, 2, 3, String.class, "name");

    public final static i<QuizBean> status = new i<>(__INSTANCE, 3, 4, Integer.class, "status");

    public final static i<QuizBean> jsonStr = new i<>(__INSTANCE, 4, 5, String.class, "jsonStr");

    public final static i<QuizBean> createTime = new i<>(__INSTANCE, 5, 6, String.class, "createTime");

    /**
     * Ordered by each property's second constructor argument, 0 to 5; here the ID comes first,
     * unlike in QuestionBean_.
     */
    public final static i<QuizBean>[] __ALL_PROPERTIES = new i[] {quizId, quizType, name, status, jsonStr, createTime};

    public final static i<QuizBean> __ID_PROPERTY = quizId;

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
    public i<QuizBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public i<QuizBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.c_2<QuizBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public b_2<QuizBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    static final class QuizBeanIdGetter implements io.objectbox.internal.c_2<QuizBean> {
        @Override
        public long getId(QuizBean object) {
            // A null quizId maps to 0, matching the key put sends for a new entity.
            Long id = object.getQuizId();
            return id != null ? id : 0;
        }
    }
}
