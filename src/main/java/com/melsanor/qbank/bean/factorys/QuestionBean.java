/*
 * ObjectBox entity that caches one question as its full JSON text, keyed by the question's own id,
 * with its type and copy time kept beside it.
 */
package com.melsanor.qbank.bean.factorys;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Local copy of a Question (QuestionFactory): jsonStr holds the whole question, createTime when it
 * was copied.
 */
@Entity
public class QuestionBean {
    String type;
    /**
     * assignable makes ObjectBox store the given qid instead of assigning one, so putting the same
     * qid again replaces the earlier copy.
     */
    @Id(assignable = true)
    Long qid;
    String jsonStr;
    String createTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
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
