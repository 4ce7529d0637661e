package com.melsanor.qbank.utils;

/**
 * onAudioData delivers raw 16-bit samples, with len alongside each batch.
 */
public interface RecordCallback {
    void onRecordStart(int bufferSize);

    void onProgress(int progress);

    /** @param oriPcm 音频原始数据 */
    void onAudioData(short[] oriPcm, int len);

    void onRecordEnd();
}
