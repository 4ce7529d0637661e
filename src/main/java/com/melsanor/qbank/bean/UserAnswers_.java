/*
 * Describes the UserAnswers entity to ObjectBox: entity id 3, its names, the id getter, the cursor
 * factory and one Property per stored field. UserAnswersCursor reads each Property's id from here
 * to know which slot to write. The store reaches the same metadata through getAllProperties,
 * getIdProperty, getIdGetter and getCursorFactory.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.bean.converter.UserAnswerListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * 作答记录存储
 */
public final class UserAnswers_ implements EntityInfo<UserAnswers> {
    public static final String __DB_NAME = "UserAnswers";

    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "UserAnswers";
    public static final Class<UserAnswers> __ENTITY_CLASS = UserAnswers.class;

    public static final CursorFactory<UserAnswers> __CURSOR_FACTORY = new UserAnswersCursor.Factory();

    @Internal
    static final UserAnswersIdGetter __ID_GETTER = new UserAnswersIdGetter();

    /**
     * This field must stay declared before the Property fields, because Java runs static
     * initializers in order and each Property is given __INSTANCE; placed below them, they would
     * receive null.
     */
    public static final UserAnswers_ __INSTANCE = new UserAnswers_();

    //答题记录ID
    public static final Property<UserAnswers> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    //随机训练试题ID
    public static final Property<UserAnswers> quizId = new Property<>(__INSTANCE, 1, 2, Long.class, "quizId");
    /**
     * Each Property takes the entity info, its ordinal and then its property id. The ids do not
     * follow ordinal order (essayAnswer is 11, essayScore 13, isCorrect 8). UserAnswersCursor
     * writes by id, so changing one would map the field to a different stored slot.
     */
    public static final Property<UserAnswers> status = new Property<>(__INSTANCE, 2, 3, int.class, "status");
    public static final Property<UserAnswers> order = new Property<>(__INSTANCE, 3, 4, int.class, "order");
    //识记考点ID
    public static final Property<UserAnswers> questionId = new Property<>(__INSTANCE, 4, 5, Long.class, "questionId");
    //试题类型
    public static final Property<UserAnswers> questionType = new Property<>(__INSTANCE, 5, 6, String.class, "questionType");
    //识记考点提交答案
    public static final Property<UserAnswers> answer = new Property<>(__INSTANCE, 6, 7, String.class, "answer");
    //论述题答案
    public static final Property<UserAnswers> essayAnswer = new Property<>(__INSTANCE, 7, 11, String.class, "essayAnswer");
    //论述题评分
    public static final Property<UserAnswers> essayScore = new Property<>(__INSTANCE, 8, 13, Integer.class, "essayScore");
    //识记考点是否回答正确(历史id字段)
    public static final Property<UserAnswers> isCorrect = new Property<>(__INSTANCE, 9, 8, Integer.class, "isCorrect");
    //识记考点是否已收藏(历史id字段)
    public static final Property<UserAnswers> isCollect = new Property<>(__INSTANCE, 10, 9, Integer.class, "isCollect");
    //是否是错题(历史id字段)
    public static final Property<UserAnswers> isWrongQuestion = new Property<>(__INSTANCE, 11, 10, Integer.class, "isWrongQuestion");

    /**
     * Held as a List in the entity but stored as a String. Passing the converter class and List
     * type lets the store convert in both directions.
     */
    public static final Property<UserAnswers> children = new Property<>(__INSTANCE, 12, 12, String.class, "children",
        false, "children", UserAnswerListConverter.class, List.class);

    /**
     * Listed in ordinal order from 0 to 12, matching the second constructor argument of each
     * Property.
     */
    public static final Property<UserAnswers>[] __ALL_PROPERTIES = new Property[]{
        id,
        quizId,
        status,
        order,
        questionId,
        questionType,
        answer,
        essayAnswer,
        essayScore,
        isCorrect,
        isCollect,
        isWrongQuestion,
        children
    };

    /**
     * The id property is marked as the key by its true argument and is a primitive long, so it is
     * never null.
     */
    public static final Property<UserAnswers> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<UserAnswers> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<UserAnswers>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserAnswers> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserAnswers> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserAnswers> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gives the cursor's getId the entity's own id field without any conversion.
     */
    @Internal
    static final class UserAnswersIdGetter implements IdGetter<UserAnswers> {
        @Override
        public long getId(UserAnswers object) {
            return object.getId();
        }
    }
}
