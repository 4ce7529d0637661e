// Stand-in for the Baidu speech SDK's EventManagerFactory. The SDK sends audio to a cloud
// recognition service, which no run here may reach; this plain stand-in takes the audio and
// reports an empty result through the listener. It is not the SDK itself.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        return new Recognizer();
    }

    /**
     * On "asr.start" it reports "asr.ready", then reads the audio named by the "infile" parameter
     * ("#pkg.Class.method()", a static method returning an InputStream) on a worker thread until the
     * stream ends or "asr.stop" arrives, then reports an empty final result, "asr.finish" with error
     * 0 and "asr.exit". "asr.cancel" stops reading and reports only "asr.exit". Events arrive on the
     * main thread.
     */
    private static class Recognizer implements EventManager {
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Thread reader;
        private volatile boolean stopped;
        private volatile boolean cancelled;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                start(params);
            } else if ("asr.stop".equals(name)) {
                stopped = true;
                if (reader == null) {
                    finish(false);
                }
            } else if ("asr.cancel".equals(name)) {
                cancelled = true;
                stopped = true;
                if (reader == null) {
                    finish(true);
                }
            }
        }

        private void start(String params) {
            if (reader != null) {
                return;
            }
            stopped = false;
            cancelled = false;
            final InputStream in = openInput(params);
            post("asr.ready", "{}");
            if (in == null) {
                finish(false);
                return;
            }
            Thread t = new Thread("asr-input") {
                @Override
                public void run() {
                    byte[] buffer = new byte[3200];
                    try {
                        while (!stopped && in.read(buffer) >= 0) {
                            // audio taken; nothing is sent anywhere
                        }
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    reader = null;
                    finish(cancelled);
                }
            };
            reader = t;
            t.start();
        }

        private void finish(boolean cancel) {
            if (!cancel) {
                post("asr.end", "{}");
                post("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"\",\"results_recognition\":[\"\"]}");
                post("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}");
            }
            post("asr.exit", "{}");
        }

        private void post(final String name, final String params) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listeners) {
                        l.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        private static InputStream openInput(String params) {
            try {
                String infile = new JSONObject(params).optString("infile");
                if (!infile.startsWith("#") || !infile.endsWith("()")) {
                    return null;
                }
                String path = infile.substring(1, infile.length() - 2);
                int dot = path.lastIndexOf('.');
                Method m = Class.forName(path.substring(0, dot)).getMethod(path.substring(dot + 1));
                return (InputStream) m.invoke(null);
            } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }
}
