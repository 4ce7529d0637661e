/*
 * Empty marker event; its type alone carries the signal.
 */
package com.melsanor.qbank.bean.event;

public class AnswerUpdatedEvent {
}
