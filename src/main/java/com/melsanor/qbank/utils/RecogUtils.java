/*
 * Runs speech recognition for RecordSession objects one at a time through one shared instance,
 * with one current session and at most one queued one. addSession queues a session and either
 * starts it at once or stops the running engine. The engine's asr.exit event, seen with shouldExit
 * set, then starts the queued session. Audio reaches the engine through the static stream that
 * create16kInputStream returns, which the start parameters name: a RecordInputStream over the
 * session for MIC sessions, or a ThrottledInputStream over the session's name for FILE sessions.
 * For FILE sessions, engine events are posted on RxBus as RecordEvent objects carrying the session
 * id and a code.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.logging.LogFacade;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.RecordEvent;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RecogUtils {
    private static final String TAG = RecogUtils.class.getSimpleName();

    /**
     * Static because the engine fetches it by calling create16kInputStream by name; it holds the
     * stream of the most recently started session.
     */
    private static InputStream recogInputStream;

    /**
     * Engine of the current session; null before any start, once its own asr.exit arrives, and
     * during a switch until the queued session's engine is created.
     */
    private EventManager asr;
    /**
     * Set when the current engine is stopped to make way for a queued session; only the asr.exit
     * handler acts on it and clears it.
     */
    private boolean shouldExit;

    private RecordSession nextRecordSession;
    private RecordSession curRecordSession;

    private RecogUtils() {
    }

    public static RecogUtils getInstance() {
        return RecogUtils.Loader.INSTANCE;
    }

    /**
     * There is a single queue slot, so a second call before the switch replaces the first queued
     * session. interrupt picks asr.cancel over asr.stop for the running engine.
     */
    public void addSession(Context context, RecordSession recordSession, boolean interrupt) {
        nextRecordSession = recordSession;
        if (curRecordSession == null) {
            recogNextSession(context);
        } else {
            stopCurrentSession(context, interrupt);
        }
    }

    private void initRecog(final Context context) {
        asr = EventManagerFactory.create(context, "asr");
        // Kept so that an exit arriving from an older engine does not clear the field after it
        // already points to a newer one.
        final EventManager engine = asr;
        asr.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if (!TextUtils.isEmpty(name)) {
                    if (curRecordSession != null) {
                        LogFacade.error("asr ======> " + curRecordSession.getSessionId() + ", " + name + ", params: " + params);
                    }
                    // 识别准备就绪，可以开始说话
                    if ("asr.ready".equals(name)) {
                        if (curRecordSession != null && curRecordSession.getSourceType() == RecordSession.SourceType.FILE) {
                            RxBus.getDefault().post(new RecordEvent(curRecordSession.getSessionId(), 0));
                        }
                    } else if ("asr.begin".equals(name)) {
                    } else if ("asr.end".equals(name)) {
                    } else if ("asr.partial".equals(name)) {
                        try {
                            JSONObject json = new JSONObject(params);
                            String resultType = json.optString("result_type");
                            String bestResult = json.optString("best_result");
                            // Only fragments whose result_type is final_result are appended to the
                            // session; other partial results are dropped, and malformed JSON is
                            // only printed.
                            if (curRecordSession != null && "final_result".equals(resultType)) {
                                curRecordSession.appendResult(bestResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("asr.finish".equals(name)) {
                        // 识别结束
                        if (params.contains("\"error\":0")) {
                        } else {
                            if (curRecordSession != null && curRecordSession.getSourceType() == RecordSession.SourceType.FILE) {
                                RxBus.getDefault().post(new RecordEvent(curRecordSession.getSessionId(), 3));
                            }
                        }
                        if (curRecordSession != null && curRecordSession.getSourceType() == RecordSession.SourceType.FILE) {
                            RxBus.getDefault().post(new RecordEvent(curRecordSession.getSessionId(), 2));
                        }
                    } else if ("asr.long-speech.finish".equals(name)) {

                    } else if ("asr.exit".equals(name)) {
                        // On the switch path, recogNextSession makes the queued session current
                        // and creates its engine before code 5 is posted, so that event carries
                        // the new session's id.
                        if (shouldExit) {
                            shouldExit = false;
                            asr = null;
                            recogNextSession(context);
                            if (curRecordSession != null && curRecordSession.getSourceType() == RecordSession.SourceType.FILE) {
                                RxBus.getDefault().post(new RecordEvent(curRecordSession.getSessionId(), 5));
                            }
                        } else if (asr == engine) {
                            asr = null;
                        }
                    } else if ("asr.audio".equals(name)) {
                    } else if ("asr.loaded".equals(name)) {
                    } else if ("asr.unloaded".equals(name)) {

                    }
                }
            }
        });
    }

    private void stopCurrentSession(Context context, boolean interrupt) {
        // With no engine, as for a MIC session that was not auto-started or one whose engine has
        // already exited, the queued session starts at once.
        if (asr == null) {
            recogNextSession(context);
        } else {
            shouldExit = true;
            if (interrupt) {
                // 立即停止
                asr.send("asr.cancel", null, null, 0, 0);
            } else {
                asr.send("asr.stop", null, null, 0, 0);
            }
        }
    }

    /**
     * Cancels without setting shouldExit, so the resulting asr.exit only drops the engine; with no
     * current session, the next addSession starts its session directly.
     */
    public void clearSession() {
        if (asr != null) {
            asr.send("asr.cancel", null, null, 0, 0);
        }
        curRecordSession = null;
    }

    private void recogNextSession(Context context) {
        if (nextRecordSession != null) {
            curRecordSession = nextRecordSession;
            nextRecordSession = null;
            shouldExit = false;
            startCurrentRecordSession(context);
            LogFacade.error("++++++++++++++++ recogNextSession: " + curRecordSession.getSessionId());
        }
    }

    private void startCurrentRecordSession(Context context) {
        if (curRecordSession != null) {
            RecordSession.SourceType sourceType = curRecordSession.getSourceType();
            // A MIC session without autoStart becomes current but gets no engine, so the next
            // addSession replaces it at once through stopCurrentSession.
            switch (sourceType) {
                case MIC:
                    if (curRecordSession.isAutoStart()) {
                        startRecogFromMic(context);
                    }
                    break;
                case FILE:
                    startRecogFromFile(context);
                    break;
            }
        }
    }

    private void startRecogFromMic(Context context) {
        curRecordSession.setEnabled(false);
        // A RecordInputStream left from an earlier MIC session is pointed at the new session; any
        // other stream, or none, is replaced.
        if (recogInputStream == null || !(recogInputStream instanceof RecordInputStream)) {
            recogInputStream = new RecordInputStream(curRecordSession);
        } else {
            ((RecordInputStream) recogInputStream).setSession(curRecordSession);
        }
        initRecog(context);
        // infile names create16kInputStream, so the engine reads audio from recogInputStream
        // instead of capturing it itself.
        asr.send("asr.start", "{\"accept-audio-volume\":false,\"pid\":1537, \"vad.endpoint-timeout\":0, \"infile\":\"#com.melsanor.qbank.utils.RecogUtils.create16kInputStream()\"}", null, 0, 0);
    }

    private void startRecogFromFile(Context context) {
        // An empty name starts nothing: the session stays current without an engine until the next
        // addSession switches away from it.
        if (!TextUtils.isEmpty(curRecordSession.getName())) {
            recogInputStream = new ThrottledInputStream(curRecordSession.getName());
            initRecog(context);
            asr.send("asr.start", "{\"accept-audio-volume\":false,\"pid\":1537, \"vad.endpoint-timeout\":0, \"infile\":\"#com.melsanor.qbank.utils.RecogUtils.create16kInputStream()\"}", null, 0, 0);
        }
    }

    /**
     * Public and static so the engine can reach it from the name in the start parameters; it
     * returns null if no session has been started yet.
     */
    public static InputStream create16kInputStream() {
        LogFacade.error("=======> create16kInputStream: " + (recogInputStream instanceof RecordInputStream));
        return recogInputStream;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Loader {
        static final RecogUtils INSTANCE = new RecogUtils();
    }
}
