/*
 * Base for receivers of audio data: subclasses implement write, and callers set the public enabled
 * flag and a start/stop Listener through the setters.
 */
package com.melsanor.qbank.utils;

/**
 * 音频数据输出
 */
public abstract class AudioSink {
    public boolean enabled = false;
    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 写入音频数据
    public abstract void write(byte[] audio, int n);

    public interface Listener {
        void onStart();
        void onStop();
    }
}
