/*
 * Converts a raw PCM file to MP3 with the native SimpleLame encoder and hashes the output bytes
 * with MD5. It reports start, length, progress, finish and failure as Mp3EncodeEvent posts on
 * RxBus, each tagged with a per-job timestamp. encodeAsync starts encodeFile on a new thread; if a
 * job is already running, it stores the request as the single pending job and cancels the current
 * one. When encodeFile ends, its finally block takes any pending job and runs it on the same
 * thread. running and the pending fields are accessed under the instance lock, and cancelled is
 * volatile so the encode loop sees cancel() calls made from other threads.
 */
package com.melsanor.qbank.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.text.TextUtils;

import com.welbefen.util.ByteStringCodec;
import com.enter.enterlame.SimpleLame;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.Mp3EncodeEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 1.在新线程中执行编码任务（一次性），通过事件获得执行情况。
 * 2.计算编码后文件的MD5
 */

public class Mp3Encoder {
    public final static int BITRATE = 32;   // 比特率，32kbps

    private volatile boolean cancelled;
    private boolean running;

    /**
     * Only one pending job is kept, so a second encodeAsync during a run overwrites the first.
     */
    private String pendingSrc;      // 正在等待的文件路径
    private long pendingTime;       // 等待文件的开始时间戳
    private String pendingDest;     // 等待转换的文件目标路径


    /**
     * The holder class is loaded on the first getInstance call, and class initialization
     * guarantees the single instance is created exactly once.
     */
    private static class InstanceHolder {
        static final Mp3Encoder INSTANCE = new Mp3Encoder();
    }

    private Mp3Encoder() {
    }

    public static Mp3Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the timestamp that tags every event for this request, including when the request is
     * only queued behind a running job.
     */
    public synchronized long encodeAsync(String src, String dest) {
        // 标识位，标识一段录音
        final long timestamp = System.currentTimeMillis();
        if (running) {
            pendingTime = timestamp;
            pendingSrc = src;
            pendingDest = dest;
            // Cancelling stops the running loop from reading further, and that job's finally block
            // then starts this pending job.
            cancel();
        } else {
            new Thread() {
                @Override
                public void run() {
                    encodeFile(src, dest, timestamp);
                }
            }.start();
        }

        return timestamp;
    }

    /**
     * Runs on the caller's thread. It returns the hex MD5 of the written MP3 as ByteStringCodec
     * produces it (the event carries a lower-case copy), or null after an I/O failure. If another
     * job is already running it returns an empty string and posts nothing.
     */
    public String encodeFile(String src, String dest, long timestamp) {
        synchronized (this) {
            if (running) {
                return "";
            }
            // Resetting cancelled here keeps a cancel aimed at an earlier job from stopping this
            // one.
            cancelled = false;
            running = true;
        }

        RxBus.getDefault().post(new Mp3EncodeEvent(timestamp, 0));

        String md5;
        // 用于MD5计算
        MessageDigest md = null;
        try {
            // If MD5 is unavailable, md stays null and the file is still written, only without
            // hashing.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            File source = new File(src);
            long totalLength = source.length();

            Mp3EncodeEvent e = new Mp3EncodeEvent(timestamp, 4);
            e.length = totalLength;
            RxBus.getDefault().post(e);

            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int bytesPerSample = PcmFormat.PCM_16BIT.getBytesPerSample();   // 每个样本的字节数
            // getMinBufferSize returns bytes, and dividing by 2 gives samples, which are then
            // rounded up to a multiple of 160. Example: 650 samples gives 650 % 160 = 10, so 150
            // is added, making 800 samples, or 1600 bytes.
            int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getEncoding()) / bytesPerSample;
            // 向上取整为160的倍数
            if (minBufferSize % 160 != 0) {
                minBufferSize += (160 - minBufferSize % 160);
            }
            final int bufferSizeInBytes = minBufferSize * bytesPerSample;
            SimpleLame.init(16000, 1, 16000, BITRATE);

            int integer;
            int id = 0;
            // 每次编码的样本缓冲
            short[] audioSamples = new short[bufferSizeInBytes];
            int sampleIds = 0;
            int readCount = 0;   // 已读取的字节数，作为进度
            // The output buffer holds 7200 + 2.5 × the array length bytes, e.g. 7200 + 1600 × 2.5
            // = 11200, and the same buffer is reused for every encode call and for the final
            // flush.
            byte[] mp3Buffer = new byte[(int) (7200 + (audioSamples.length * 2 * 1.25))];
            ByteBuffer btmp = ByteBuffer.allocate(2);
            btmp.order(ByteOrder.LITTLE_ENDIAN);

            // Reads one byte per call from the buffered stream, and every second byte completes a
            // little-endian 16-bit sample: bytes 0x34 then 0x12 give 0x1234. Once cancelled, no
            // more bytes are read, but the samples already gathered are still encoded and flushed
            // below, and the finish event is still posted.
            while (!cancelled && (integer = in.read()) != -1) {
                btmp.put((byte) (integer & 0xFF));
                if (++id == btmp.capacity()) {
                    id = 0;
                    audioSamples[sampleIds++] = btmp.getShort(0);
                    btmp.clear();
                }
                readCount++;
                if (sampleIds == audioSamples.length) {
                    int encoded = SimpleLame.encode(audioSamples, audioSamples, sampleIds, mp3Buffer);
                    out.write(mp3Buffer, 0, encoded);
                    if (md != null)
                        md.update(mp3Buffer, 0, encoded);

                    sampleIds = 0;
                    audioSamples = new short[bufferSizeInBytes];
                    Mp3EncodeEvent mp3EncodeEvent = new Mp3EncodeEvent(timestamp, 1);
                    // progress counts source bytes consumed, so it can be compared with the length
                    // posted earlier.
                    mp3EncodeEvent.progress = readCount;
                    RxBus.getDefault().post(mp3EncodeEvent);
                }
            }
            // Encodes the final partial batch, passing only the first sampleIds entries. An odd
            // trailing byte stays in btmp and is not encoded.
            if (sampleIds > 0) {
                int encoded = SimpleLame.encode(audioSamples, audioSamples, sampleIds, mp3Buffer);
                out.write(mp3Buffer, 0, encoded);
                if (md != null)
                    md.update(mp3Buffer, 0, encoded);
            }
            // Flushed bytes are written to the file and fed to the digest, so the MD5 covers the
            // whole file.
            int flushResult = SimpleLame.flush(mp3Buffer);
            if (flushResult > 0) {
                out.write(mp3Buffer, 0, flushResult);
                if (md != null)
                    md.update(mp3Buffer, 0, flushResult);
            }
            // Pushes buffered output to the file before the digest is taken and the finish event
            // is posted.
            out.flush();

            // 编码完成后生成MD5
            if (md != null) {
                md5 = ByteStringCodec.bytesToHex(md.digest());
            } else {
                md5 = null;
            }
            Mp3EncodeEvent mp3EncodeEvent = new Mp3EncodeEvent(timestamp, 2);
            mp3EncodeEvent.md5 = md5.toLowerCase();
            RxBus.getDefault().post(mp3EncodeEvent);
        } catch (FileNotFoundException e) {
            // Opening either file can fail here. The error event is posted and null is returned,
            // and the finally block still runs any pending job.
            e.printStackTrace();
            RxBus.getDefault().post(new Mp3EncodeEvent(timestamp, 3));

            md5 = null;
        } catch (IOException e) {
            e.printStackTrace();
            RxBus.getDefault().post(new Mp3EncodeEvent(timestamp, 3));
            md5 = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String source;
            String target;
            long timestamp2;
            // Clearing running and taking the pending fields under the same lock means a request
            // queued before this point is picked up here.
            synchronized (this) {
                running = false;
                source = pendingSrc;
                target = pendingDest;
                timestamp2 = pendingTime;
                pendingSrc = null;
                pendingDest = null;
                pendingTime = -1;
            }
            if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
                // The pending job runs recursively on this thread. Its MD5 is discarded, and this
                // call still returns the current job's result.
                encodeFile(source, target, timestamp2);
            }
        }

        return md5;
    }

    /**
     * Only sets the flag, which the loop checks before reading each byte. The flag stays set until
     * the next encodeFile start resets it.
     */
    public void cancel () {
        if (!cancelled) {
            cancelled = true;
        }
    }
}
