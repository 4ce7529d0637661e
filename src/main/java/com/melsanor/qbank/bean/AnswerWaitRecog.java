/*
 * Holds one StructQuestion reference, set by the constructor and left public.
 */
package com.melsanor.qbank.bean;

/**
 * 等待语音识别的结果
 */
public class AnswerWaitRecog {

    public StructQuestion q;

    public AnswerWaitRecog(StructQuestion q) {
        this.q = q;
    }
}
