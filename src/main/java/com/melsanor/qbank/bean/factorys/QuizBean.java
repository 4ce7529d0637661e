/*
 * ObjectBox entity caching one quiz as its full JSON text under the quiz's own id, with its type,
 * name and status held as separate columns beside the text.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Local copy of a Quiz (QuizFactory): jsonStr holds the whole quiz, createTime when it was copied.
 */
@Entity
public class QuizBean {
    /**
     * Assignable id: the quiz id is stored as given, so saving a quiz that is already cached
     * overwrites its row rather than adding a second one.
     */
    @Id(assignable = true)
    Long quizId;
    Integer quizType;
    String name;
    Integer status;
    String jsonStr;
    String createTime;

    public Long getQuizId() {
        return quizId;
    }

    public void setQuizId(Long quizId) {
        this.quizId = quizId;
    }

    public Integer getQuizType() {
        return quizType;
    }

    public void setQuizType(Integer quizType) {
        this.quizType = quizType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
