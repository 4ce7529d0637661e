/*
 * Serializable pair of a target subject id and a list of SubjectGroup entries, with getters,
 * setters and a toString that prints both. The list is stored by reference, not copied, and
 * serializing this object also needs the list and its elements to be serializable.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

public class InterviewSubjectGroup implements Serializable {

	String targetSubjectId;
	List<SubjectGroup> groups;
	public InterviewSubjectGroup(String targetSubjectId, List<SubjectGroup> groups) {
		this.targetSubjectId = targetSubjectId;
		this.groups = groups;
	}

	public String getTargetSubjectId() {
		return targetSubjectId;
	}

	public void setTargetSubjectId(String targetSubjectId) {
		this.targetSubjectId = targetSubjectId;
	}

	public List<SubjectGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<SubjectGroup> groups) {
		this.groups = groups;
	}

	@Override
	public String toString() {
		return "InterviewSubjectGroup{" +
				"targetSubjectId='" + targetSubjectId + '\'' +
				", groups=" + groups +
				'}';
	}
}
