/*
 * Serializable named list of Subjects that holds data only; subjects is null until set.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of interview subjects.
 */
public class SubjectGroup implements Serializable {
    private String groupName;
    private List<Subject> subjects;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }
}
