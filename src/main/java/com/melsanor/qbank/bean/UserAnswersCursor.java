/*
 * Writes UserAnswers entities into an ObjectBox store. put sends the entity in three native
 * collect calls: strings and the converted children list first, then numeric fields, then the
 * remaining nullable Integers. The last call returns the id the store assigned, and put copies it
 * back onto the entity. Property ids come from UserAnswers_, and Factory is how the store gets a
 * cursor for each transaction.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.bean.converter.UserAnswerListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.List;

public final class UserAnswersCursor extends Cursor<UserAnswers> {
    private static final UserAnswers_.UserAnswersIdGetter ID_GETTER = UserAnswers_.__ID_GETTER;

    /**
     * Each constant is the property id from UserAnswers_, not the field's position; for example,
     * __ID_essayScore is 13 and __ID_isCorrect is 8.
     */
    private static final int __ID_quizId = UserAnswers_.quizId.id;
    private static final int __ID_status = UserAnswers_.status.id;
    private static final int __ID_order = UserAnswers_.order.id;
    private static final int __ID_questionId = UserAnswers_.questionId.id;
    private static final int __ID_questionType = UserAnswers_.questionType.id;
    private static final int __ID_answer = UserAnswers_.answer.id;
    private static final int __ID_essayAnswer = UserAnswers_.essayAnswer.id;
    private static final int __ID_essayScore = UserAnswers_.essayScore.id;
    private static final int __ID_isCorrect = UserAnswers_.isCorrect.id;
    private static final int __ID_isCollect = UserAnswers_.isCollect.id;
    private static final int __ID_isWrongQuestion = UserAnswers_.isWrongQuestion.id;
    private static final int __ID_children = UserAnswers_.children.id;


    /**
     * One converter per cursor turns the children list into its stored String form.
     */
    private final UserAnswerListConverter childrenConverter = new UserAnswerListConverter();

    public UserAnswersCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserAnswers_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserAnswers entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UserAnswers entity) {
        String questionType = entity.getQuestionType();
        // Every nullable field follows the same pattern: a property id of 0 tells the collect call
        // to skip that slot, so a null value is left unwritten rather than stored as empty or
        // zero.
        int __id5 = questionType != null ? __ID_questionType : 0;
        String answer = entity.getAnswer();
        int __id6 = answer != null ? __ID_answer : 0;
        String essayAnswer = entity.getEssayAnswer();
        int __id7 = essayAnswer != null ? __ID_essayAnswer : 0;
        List<UserAnswers> children = entity.getChildren();
        int __id12 = children != null ? __ID_children : 0;

        // flag 1: first put of the entity
        collect400000(cursor, 0, 1,
                __id5, questionType,
                __id6, answer,
                __id7, essayAnswer,
                __id12, __id12 != 0 ? childrenConverter.convertToDatabaseValue(children) : null);

        Long quizId = entity.getQuizId();
        int __id2 = quizId != null ? __ID_quizId : 0;
        Long questionId = entity.getQuestionId();
        int __id5f = questionId != null ? __ID_questionId : 0;

        // This middle call, with flag 0, continues the same put. status and order are primitives
        // and are always written, while a null quizId or questionId is skipped.
        collect004000(cursor, 0, 0,
                __id2, __id2 != 0 ? quizId : 0,
                __id5f, __id5f != 0 ? questionId : 0,
                __ID_status, entity.getStatus(),
                __ID_order, entity.getOrder());

        Integer essayScore = entity.getEssayScore();
        int __id3 = essayScore != null ? __ID_essayScore : 0;
        Integer isCorrect = entity.getIsCorrect();
        int __id8 = isCorrect != null ? __ID_isCorrect : 0;
        Integer isCollect = entity.getIsCollect();
        int __id9 = isCollect != null ? __ID_isCollect : 0;
        Integer isWrongQuestion = entity.getIsWrongQuestion();
        int __id10 = isWrongQuestion != null ? __ID_isWrongQuestion : 0;

        // flag 2: completes the put and returns the assigned id
        long __assignedId = collect004000(cursor, entity.getId(), 2,
                __id3, __id3 != 0 ? essayScore : 0,
                __id8, __id8 != 0 ? isCorrect : 0,
                __id9, __id9 != 0 ? isCollect : 0,
                __id10, __id10 != 0 ? isWrongQuestion : 0);
        // An entity id of 0 marks a new object to the store. Writing the returned id back makes
        // later puts update the same record instead of inserting a new one.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Reached through UserAnswers_.__CURSOR_FACTORY whenever the store needs a cursor bound to a
     * transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<UserAnswers> {
        @Override
        public Cursor<UserAnswers> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserAnswersCursor(tx, cursor, boxStore);
        }
    }
}
