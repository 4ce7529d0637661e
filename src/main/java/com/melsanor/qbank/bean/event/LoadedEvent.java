/*
 * Event naming a quiz id and a current position. The position stays -1 unless the three-argument
 * constructor sets it.
 */
package com.melsanor.qbank.bean.event;

public class LoadedEvent {
    public int cur = -1;
    public Long quizId;

    public LoadedEvent(){}
    public LoadedEvent(Long quizId){this.quizId = quizId;}
    public LoadedEvent(Long quizId,int cur){this.quizId = quizId;this.cur = cur;}
}
