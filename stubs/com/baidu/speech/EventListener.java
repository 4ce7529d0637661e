// Stand-in for the Baidu speech SDK's EventListener (a cloud recognition service, not served by any
// registry): not the SDK itself.
package com.baidu.speech;

/** Receives the recognizer's events ("asr.ready", "asr.partial", "asr.finish", "asr.exit", ...). */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
