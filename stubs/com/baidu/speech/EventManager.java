// Stand-in for the Baidu speech SDK's EventManager (a cloud recognition service, not served by any
// registry): not the SDK itself.
package com.baidu.speech;

/** Takes commands ("asr.start", "asr.stop", "asr.cancel") and reports to its listeners. */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
