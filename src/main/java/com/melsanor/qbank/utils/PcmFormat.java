/*
 * Maps each PCM sample width in bytes to the matching android.media.AudioFormat encoding constant;
 * Mp3Encoder reads both values of PCM_16BIT to size its buffers. The setters change the shared
 * enum constant for every user in the process.
 */
package com.melsanor.qbank.utils;

import android.media.AudioFormat;

/**
 * 每个样本中有多少字节
 * Android系统支持8位或16位的每次样品
 */
public enum PcmFormat {
    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private int bytesPerSample;
    private int encoding;

    PcmFormat(int bytesPerSample, int encoding) {
        this.bytesPerSample = bytesPerSample;
        this.encoding = encoding;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }
}
