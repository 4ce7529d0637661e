package com.melsanor.qbank.utils;

/**
 * onData delivers raw 16-bit samples, with len alongside each batch.
 */
public interface RecordCallback {
    void onStart();

    void onProgress(int progress);

    /** @param oriPcm 音频原始数据 */
    void onData(short[] oriPcm, int len);
}
