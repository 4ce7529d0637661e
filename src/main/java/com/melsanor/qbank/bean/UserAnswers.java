/*
 * One answer to one question in a quiz. The parts of a composite question nest in children, which
 * are the same type and so form a tree. Apart from plain accessors, the logic lies in isAnswered,
 * which walks that tree to decide whether the whole question is answered, and in toString, which
 * prints every field including each child in turn.
 */
package com.melsanor.qbank.bean;

import com.google.gson.annotations.Expose;
import com.melsanor.qbank.bean.converter.UserAnswerListConverter;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import java.io.Serializable;
import java.util.List;

/**
 * 作答记录. Stored in ObjectBox (UserAnswers_, UserAnswersCursor), which builds it through the
 * all-properties constructor, and sent to the server as the quiz's answer sheet: the fields marked
 * {@link Expose} are the ones sent; id (local row) and status (1 = waiting for sync) stay local.
 */
@Entity
public class UserAnswers implements Serializable {
    /**
     * ObjectBox treats an id of 0 as a new object and assigns the next free id on put, while a
     * non-zero id makes put update that row.
     */
    @Id
    long id;
    /**
     * Indexed, as is questionId, so lookups of answers by quiz or by question use the index
     * instead of scanning every stored answer.
     */
    @Index
    @Expose
    Long quizId;
    int status;
    @Expose
    int order;
    @Index
    @Expose
    Long questionId;
    @Expose
    String questionType;
    @Expose
    String answer;
    @Expose
    String essayAnswer;
    @Expose
    Integer essayScore;
    @Expose
    Integer isCorrect;
    @Expose
    Integer isCollect;
    @Expose
    Integer isWrongQuestion;
    /**
     * Sub-answers are written into a single String column by UserAnswerListConverter, not as
     * related entities, so through this field a child gets no row or id of its own.
     */
    @Expose
    @Convert(converter = UserAnswerListConverter.class, dbType = String.class)
    List<UserAnswers> children;

    public UserAnswers() {
    }

    public UserAnswers(long id, Long quizId, int status, int order, Long questionId, String questionType, String answer, String essayAnswer, Integer essayScore, Integer isCorrect, Integer isCollect, Integer isWrongQuestion, List<UserAnswers> children) {
        this.id = id;
        this.quizId = quizId;
        this.status = status;
        this.order = order;
        this.questionId = questionId;
        this.questionType = questionType;
        this.answer = answer;
        this.essayAnswer = essayAnswer;
        this.essayScore = essayScore;
        this.isCorrect = isCorrect;
        this.isCollect = isCollect;
        this.isWrongQuestion = isWrongQuestion;
        this.children = children;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getQuizId() {
        return quizId;
    }

    public void setQuizId(Long quizId) {
        this.quizId = quizId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEssayAnswer() {
        return essayAnswer;
    }

    public void setEssayAnswer(String essayAnswer) {
        this.essayAnswer = essayAnswer;
    }

    public Integer getEssayScore() {
        return essayScore;
    }

    public void setEssayScore(Integer essayScore) {
        this.essayScore = essayScore;
    }

    public Integer getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(Integer isCorrect) {
        this.isCorrect = isCorrect;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public Integer getIsWrongQuestion() {
        return isWrongQuestion;
    }

    public void setIsWrongQuestion(Integer isWrongQuestion) {
        this.isWrongQuestion = isWrongQuestion;
    }

    public List<UserAnswers> getChildren() {
        return children;
    }

    public void setChildren(List<UserAnswers> children) {
        this.children = children;
    }

    /**
     * Answered when it has a choice or essay answer; a question with children when each child is.
     */
    public boolean isAnswered() {
        // A non-empty children list decides alone. The parent's own answer and essayAnswer are
        // ignored, and a null child or any unanswered child makes the result false. The check
        // recurses to any depth.
        if (children != null && !children.isEmpty()) {
            for (UserAnswers child : children) {
                if (child == null || !child.isAnswered()) {
                    return false;
                }
            }
            return true;
        }
        // Leaf case, also reached when children is null or empty: either text being non-empty is
        // enough. For example, answer "B" alone counts as answered, while both fields null does
        // not.
        return (answer != null && !answer.isEmpty()) || (essayAnswer != null && !essayAnswer.isEmpty());
    }

    @Override
    public String toString() {
        // children is appended through the list's own toString, which calls this method on each
        // child, so nested answers print recursively.
        return "UserAnswers{id=" + id + ", quizId=" + quizId + ", status=" + status + ", order=" + order
                + ", questionId=" + questionId + ", questionType='" + questionType + "', answer='" + answer
                + "', essayAnswer='" + essayAnswer + "', essayScore=" + essayScore + ", isCorrect=" + isCorrect
                + ", isCollect=" + isCollect + ", isWrongQuestion=" + isWrongQuestion + ", children=" + children + "}";
    }
}
