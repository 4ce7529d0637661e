/*
 * Serializable subject with an id and a name; equals and hashCode use only subjectId, so Subjects
 * match in lists, sets and maps by id whatever their names.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * 科目. Two subjects are equal when their ids are.
 */
public class Subject implements Serializable {
    /**
     * Public and mutable; changing subjectId while the Subject is in a hash set or map leaves it
     * filed under its old hash.
     */
    public String subjectId;
    public String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subject)) {
            return false;
        }
        Subject subject = (Subject) o;
        // Two null ids count as equal, and names are ignored, e.g. ids "1" with names "Math" and
        // "Maths" are equal.
        return subjectId != null ? subjectId.equals(subject.subjectId) : subject.subjectId == null;
    }

    @Override
    public int hashCode() {
        // 0 for a null id, consistent with equals treating null ids alike.
        return subjectId != null ? subjectId.hashCode() : 0;
    }
}
