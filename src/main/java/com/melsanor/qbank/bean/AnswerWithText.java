/*
 * Pairs a StructQuestion with a text string; both fields are public and mutable.
 */
package com.melsanor.qbank.bean;

/**
 * 语音识别的结果
 */
public class AnswerWithText {

    public StructQuestion q;
    public String text;

    public AnswerWithText(StructQuestion q, String text) {
        this.q = q;
        this.text = text;
    }
}
