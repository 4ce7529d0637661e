/*
 * Serializable event holding a list of StructQuestion and a current index into it. getCurQuestions
 * and getIndexStr both bound-check the index. They return null or an empty string when the list is
 * null or the index is outside it, so the index may be set freely.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.StructQuestion;

import java.io.Serializable;
import java.util.List;

public class StructQuestionEvent implements Serializable {

    private int index;
    private List<StructQuestion> questions;

    /**
     * Keeps the caller's list by reference.
     */
    public StructQuestionEvent(List<StructQuestion> questions, int index){
        this.index = index;
        this.questions = questions;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<StructQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<StructQuestion> questions) {
        this.questions = questions;
    }

    public StructQuestion getCurQuestions(){
        return questions != null && index>=0 && index<questions.size() ?  questions.get(index) : null;
    }

    /**
     * Shows the index one-based: index 2 in a list of 5 gives "第3题/共5题". String.format uses the
     * default locale.
     */
    public String getIndexStr(){
        return questions != null && index>=0 && index<questions.size() ? String.format("第%d题/共%d题",(index+1),questions.size()) : "";
    }

    @Override
    public String toString() {
        return "StructQuestionEvent{" +
                "index=" + index +
                ", questions=" + questions +
                '}';
    }
}
