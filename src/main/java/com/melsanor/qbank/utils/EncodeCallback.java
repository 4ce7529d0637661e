/*
 * Serializable callbacks for an encoding job's start, finish with source and destination, error,
 * cancel and stop.
 */
package com.melsanor.qbank.utils;

import java.io.Serializable;

/**
 * 编码回调
 */
public interface EncodeCallback extends Serializable {
    void onStart();
    void onFinish(String src, String dest);
    void onError();
    void onCancel();
    void onStop();
}
