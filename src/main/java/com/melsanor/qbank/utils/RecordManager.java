/*
 * Records 16 kHz mono 16-bit microphone audio on one background worker and passes recording
 * sessions to recognition. A caller's new session waits in pendingSession while togglePause asks
 * any running loop to stop. activatePending then makes it currentSession, and startCurrent either
 * records from the mic through startRecording or hands a file session to RecogUtils. The worker
 * loop reads PCM, gives it to the listener, and appends little-endian PCM or SimpleLame MP3 to the
 * output file until stopRequested is set. Because the executor has a single thread, anything
 * queued after a start runs only once the previous loop has fully ended, which createSession and
 * resumeIfPaused depend on.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.enter.enterlame.SimpleLame;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.RecordEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行录波和暂停操作的函数，暂停继续说的时候不基于对应的某道题目
 */

public class RecordManager {

    public static final int SAMPLE_RATE = 16000;
    /**
     * The buffer is rounded up to a whole number of these sample frames; at 16000 Hz, 160 samples
     * are 10 ms.
     */
    public static final int FRAME_SIZE = 160;


    private static final String TAG = RecordManager.class.getSimpleName();

    /**
     * The holder idiom creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        static final RecordManager INSTANCE = new RecordManager();
    }

    public static RecordManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * currentSession is the one the worker loop and the notify methods report on; pendingSession
     * waits here until activatePending promotes it.
     */
    private RecordSession currentSession;
    private RecordSession pendingSession;

    /**
     * isRecording is claimed by compareAndSet in startRecording and cleared only after the loop's
     * cleanup, so it also blocks starts while a stopping loop is still finishing.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Set by initRecorder and used as the AudioRecord buffer size, the length of pcmBuffer, the
     * read count per loop pass and the value given to onRecordStart.
     */
    private int bufferSize;
    private AudioRecord recorder;
    private ExecutorService executor;
    private RecordCallback listener;
    private short[] pcmBuffer;
    private byte[] mp3Buffer;
    private int volume;
    private boolean isStarted;

    /**
     * One worker thread means recording loops and any work queued behind them run strictly in
     * submission order.
     */
    private RecordManager() {
        //初始化线程池
        this.executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns true only for the first request after a start; a repeated request returns false and
     * changes nothing.
     */
    private boolean requestStop() {
        if (stopRequested.get()) {
            return false;
        }
        stopRequested.set(true);
        return true;
    }


    public boolean isRecording() {
        return isRecording.get();
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    /**
     * @param filePath 保存录音文件
     */
    public boolean startRecording(final String filePath) {
        // Fails fast when a loop is running or still stopping, so two loops never share the
        // recorder.
        if (!isRecording.compareAndSet(false, true)) {
            return false;
        }

        // Clears the stop flag left by the previous run; without this the new loop would exit
        // before its first read.
        stopRequested.set(false);
        try {
            initRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            isRecording.set(false);
            // On init failure no worker is started and no file is opened. Only the running flag is
            // cleared and the error state and event are set.
            if (currentSession != null) {
                currentSession.setState(RecordSession.RecordState.ERROR);
            }
            notifyError();
            return false;
        }
        // A one-element array lets the anonymous Runnable use the stream; a null entry means audio
        // still reaches the listener but nothing is written to disk.
        final FileOutputStream[] os = {null};
        if (!TextUtils.isEmpty(filePath)) {
            try {
                // 打开文件
                os[0] = new FileOutputStream(filePath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                os[0] = null;
            }
        } else {
            os[0] = null;
        }
        // Capture starts on the calling thread, and AudioRecord buffers the samples until the
        // worker's first read.
        recorder.startRecording();
        // Converts each short to two bytes with the low byte first, for example 0x1234 becomes
        // 0x34 then 0x12.
        final ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // MP3 encoding is used only for output-only sessions that also have an open file; every
        // other session writes raw PCM.
        boolean mp3 = false;
        if (currentSession != null) {
            mp3 = currentSession.isOutputOnly();
        }
        if (mp3 && os[0] != null) {
            SimpleLame.init(SAMPLE_RATE, 1, SAMPLE_RATE, 32);
            // Sized from bufferSize, for example 1280 gives 7200 + 1280 × 2 × 1.25 = 10400 bytes.
            mp3Buffer = new byte[(int) (7200 + (bufferSize) * 2 * 1.25)];
        }
        final boolean finalMp3 = mp3;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                isRecording.set(true);
                if (currentSession != null) {
                    currentSession.setRecording(true);
                }
                if (currentSession != null) {
                    currentSession.setState(RecordSession.RecordState.PROGRESSING);
                }
                notifyStarted();
                if (listener != null) {
                    listener.onRecordStart(bufferSize);
                }

                // The flag is checked only between reads, so a stop takes effect once the current
                // read returns.
                while (!stopRequested.get()) {
                    int bufferReadResult = recorder.read(pcmBuffer, 0, bufferSize);
                    // Zero or negative read results are skipped and the loop keeps reading until a
                    // stop is requested.
                    if (bufferReadResult > 0) {
                        if (listener != null) {
                            listener.onAudioData(pcmBuffer, bufferReadResult);
                        }
                        //record data
                        if (!finalMp3 && os[0] != null) {
                            // Two bytes per sample, so 320 samples become 640 bytes.
                            byte[] data = new byte[2 * bufferReadResult];
                            for (int i = 0; i < bufferReadResult; i++) {
                                bb.clear();
                                bb.putShort(pcmBuffer[i]);
                                byte[] temp = bb.array();
                                data[2 * i] = temp[0];
                                data[2 * i + 1] = temp[1];
                            }
                            // Auto-start sessions also receive the same PCM bytes in the session
                            // itself, besides the file.
                            if (currentSession != null && currentSession.isAutoStart()) {
                                currentSession.write(data, (bufferReadResult * 2));
                            }
                            // A failed write is printed and the loop continues, so later chunks
                            // are still attempted.
                            try {
                                os[0].write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else if (finalMp3 && os[0] != null) {
                            // The same buffer is passed in both sample arguments, and only
                            // encodedLength bytes of mp3Buffer are written.
                            int encodedLength = SimpleLame.encode(pcmBuffer, pcmBuffer, bufferReadResult, mp3Buffer);
                            try {
                                os[0].write(mp3Buffer, 0, encodedLength);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Once the loop ends, any remaining encoded bytes are flushed and written before
                // the file is closed.
                if (finalMp3 && os[0] != null) {
                    //flush
                    int encodedLength = SimpleLame.flush(mp3Buffer);
                    if (encodedLength > 0) {
                        try {
                            os[0].write(mp3Buffer, 0, encodedLength);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (os[0] != null) {
                    try {
                        os[0].flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Close sits in finally so the file is closed even when flush throws.
                        try {
                            os[0].close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //还原现场
                try {
                    // stop can throw, so release runs in finally; recorder is nulled so the next
                    // start builds a fresh one.
                    recorder.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }finally {
                    recorder.release();
                    recorder = null;
                    if (listener != null) {
                        listener.onRecordEnd();
                    }
                }

                // Cleared only after the recorder is released, so a start queued on the executor
                // finds the flag false and succeeds.
                isRecording.set(false);
                if (currentSession != null) {
                    currentSession.setRecording(false);
                }
                if (currentSession != null) {
                    //在暂停时，不告诉外面暂停了，在后面统一说
                    if(currentSession.getState() != RecordSession.RecordState.PAUSE){
                        currentSession.setState(RecordSession.RecordState.STOPPED);
                        notifyFinished();
                    }else {
                        notifyPaused();
                    }
                }
            }
        };
        executor.execute(r);
        return true;
    }

    /**
     * Example: a minimum of 1400 bytes divided by 2 bytes per 16-bit sample gives 700 samples; 700
     * % 160 = 60, so 100 is added to make 800, which times 2 gives 1600 bytes.
     */
    private void initRecorder() throws Exception {
        bufferSize = 0;
        int divider = PcmFormat.PCM_16BIT.getBytesPerSample();
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getEncoding())
                / divider;
        // 对齐到整帧
        if (bufferSize % FRAME_SIZE != 0) {
            bufferSize = bufferSize + (FRAME_SIZE - bufferSize % FRAME_SIZE);
        }
        bufferSize = bufferSize * divider;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getEncoding(), bufferSize);
        // A recorder that fails to initialise is released and an exception is thrown, which makes
        // startRecording clear its flag and post an error.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            throw new IllegalStateException("AudioRecord not initialized");
        }
        pcmBuffer = new short[bufferSize];
    }

    /**
     * Root mean square of the first len samples, for example 3 and -4 give sqrt((9 + 16) / 2) ≈
     * 3.5, stored as 3; when len is 0, volume is left unchanged.
     */
    private void computeVolume(short[] pcmData, int len) {
        double num = 0.;

        for (int i = 0; i < len; i++) {
            num += pcmData[i] * pcmData[i];
        }
        if (len > 0) {
            volume = (int) Math.sqrt(num / len);
        }
    }

    /**
     * 根据时间戳命名pcm文件 并创建pcm和recog会话
     */
    public RecordSession createTimedSession(Context context, String userId, Long qid,
                                            int type, boolean quality, boolean runImmediate) {
        // A session needs a non-empty userId, a qid and a positive type. Otherwise
        // nothing is queued and null is returned.
        if (!TextUtils.isEmpty(userId) && qid != null && type > 0) {
            String path = FileUtils.createPcmFilePath(context, userId, type, qid);
            if (!TextUtils.isEmpty(path)) {
                // The id is the current time in milliseconds, so two sessions made in the same
                // millisecond share it.
                long id = System.currentTimeMillis();
                RecordSession session = new RecordSession(id, userId, qid, type, path, quality);
                // Replaces any session still pending.
                pendingSession = session;
                // When a running loop was asked to stop, the new session stays pending and is not
                // activated here; otherwise it starts at once.
                boolean paused = togglePause(runImmediate);
                if (!paused) {
                    activatePending(context, runImmediate);
                }
                return session;
            }
        }
        return null;
    }

    /**
     * 不关联问题的录音，只输出文件
     */
    public RecordSession createSession(final Context context, String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            return null;
        }
        long id = System.currentTimeMillis();
        RecordSession session = new RecordSession(id);
        session.setCustomName(outputPath);
        session.setOutputOnly(true);
        pendingSession = session;

        // The result is ignored, and activation is queued instead whenever a loop is still
        // running.
        togglePause(true);
        if (isRecording.get()) {
            // The previous loop is stopping; the single worker activates this after it ends.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    activatePending(context, true);
                }
            });
        } else {
            activatePending(context, true);
        }

        return session;
    }

    public void startSession(Context context, RecordSession session) {
        if (session == null || TextUtils.isEmpty(session.getName())) {
            return;
        }
        // A FILE source makes startCurrent send the session to recognition without opening the
        // microphone.
        session.setState(RecordSession.RecordState.PENDING);
        session.setSourceType(RecordSession.SourceType.FILE);
        session.reset();
        pendingSession = session;
        boolean paused = togglePause(true);
        if (!paused) {
            activatePending(context, true);
        }
    }

    /**
     * With true only a progressing session is stopped and marked finished; with false a paused
     * session is stopped too, and finished is set to false.
     */
    public void finishSession(boolean runImmediate) {
        togglePause(runImmediate);
    }

    public void pauseSession() {
        pauseRecording();
    }

    public void resumeSession(Context context) {
        resumeIfPaused(context);
    }

    /**
     * The older entry point SpeechRecorder calls before recording. The worker thread is made by
     * the constructor and the microphone is opened by each start, so nothing is left to prepare.
     */
    public void init(Context context) {
    }

    public void clearRecogSession() {
        RecogUtils.getInstance().clearSession();
    }

    private boolean togglePause(boolean runImmediate) {
        if (currentSession != null && isRecording.get()) {
            // A paused session whose loop is still running is stopped here only when runImmediate
            // is false.
            if (!runImmediate && currentSession.getState() == RecordSession.RecordState.PAUSE) {
                requestStop();
                currentSession.setFinished(false);
                return true;
            } else if (currentSession.getState() == RecordSession.RecordState.PROGRESSING) {
                requestStop();//停止录音
                currentSession.setFinished(runImmediate);
                return true;
            }
        }
        return false;
    }

    /**
     * 页面切换，暂停录音
     */
    private void pauseRecording() {
        // PAUSE is set before the stop so the loop's end posts the paused event instead of the
        // finished one.
        if (currentSession != null) {
            currentSession.setState(RecordSession.RecordState.PAUSE);
            //标志会话暂停后，停止录音
            togglePause(false);
        }
    }

    /**
     * 回来的时候，如果会话已暂停，则继续执行该会话
     */
    private void resumeIfPaused(final Context context) {
        if (currentSession != null && currentSession.getState() == RecordSession.RecordState.PAUSE) {
            if (isRecording.get()) {
                // The paused loop is still finishing; once the single worker has ended it, this
                // runs again on the main thread, where recognition is started.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Posting to the main looper makes the retry, and the recognition start
                        // that follows, run on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                resumeIfPaused(context);
                            }
                        });
                    }
                });
                return;
            }
            startCurrent(context, true);
        }
    }

    /**
     * 准备执行会话
     */
    private void activatePending(Context context, boolean runImmediate) {
        if (pendingSession != null) {
            // Moves the pending session into currentSession and empties the pending slot before
            // the start.
            currentSession = pendingSession;
            currentSession.setState(RecordSession.RecordState.PROGRESSING);
            pendingSession = null;
            startCurrent(context, runImmediate);
        }
    }

    /**
     * 开始当时的会话
     */
    private void startCurrent(Context context, boolean runImmediate) {
        if (currentSession != null) {
            currentSession.setState(RecordSession.RecordState.PROGRESSING);
            RecordSession.SourceType source = currentSession.getSourceType();
            switch (source) {
                case MIC:
                    // Output-only sessions record to their custom name; all others record to their
                    // session name.
                    startRecording(currentSession.isOutputOnly() ? currentSession.getCustomName() : currentSession.getName());
                    //录音评测详情
                    if(currentSession.isAutoStart()){
                        addMicSession(context,runImmediate);
                    }
                    break;
                case FILE:
                    addFileSession(context);
                    break;
            }
        }
    }

    /**
     * 录制文件评测
     */
    private void addFileSession(Context context) {
        // File sessions are always added with true, whatever the caller passed.
        RecogUtils.getInstance().addSession(context, currentSession, true);
    }

    private void addMicSession(Context context,boolean runImmediate) {
        RecogUtils.getInstance().addSession(context, currentSession, runImmediate);
    }

    /**
     * Each notify method posts only when a currentSession exists, tagged with that session's id.
     */
    private void notifyStarted() {
        if (currentSession != null) {
            RxBus.getDefault().post(new RecordEvent(currentSession.getSessionId(), 0));
        }
    }

    private void notifyFinished() {
        if (currentSession != null) {
            RxBus.getDefault().post(new RecordEvent(currentSession.getSessionId(), 5));
        }
    }

    private void notifyPaused() {
        if (currentSession != null) {
            RxBus.getDefault().post(new RecordEvent(currentSession.getSessionId(), 4));
        }
    }

    private void notifyError() {
        if (currentSession != null) {
            RxBus.getDefault().post(new RecordEvent(currentSession.getSessionId(), 3));
        }
    }
}
