/*
 * Event pairing a UserAnswers with whether it was modified or removed. Both are set in the
 * constructor and can be replaced through setters.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.UserAnswers;

public class AnswerEvent {
    public enum EventType {
        USER_ANSWER_MODIFIED,
        USER_ANSWER_REMOVED;
    }

    private UserAnswers answer;
    private EventType eventType;

    public AnswerEvent(EventType eventType, UserAnswers answer) {
        this.eventType = eventType;
        this.answer = answer;
    }

    public UserAnswers getAnswer() {
        return answer;
    }

    public void setAnswer(UserAnswers answer) {
        this.answer = answer;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
