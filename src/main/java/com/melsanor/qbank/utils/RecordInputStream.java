/*
 * Streams recorded audio from a RecordSession's chunk queue to a reader and throttles how fast
 * bytes are released. Each read hands over at most the bytes earned by the time elapsed since the
 * first read that found data. It consumes chunks from the head of the queue and removes each one
 * once drained. A read returns 0 when no data is ready yet and -1 once the queue is empty and the
 * session is finished, so readers must tolerate zero-length reads.
 */
package com.melsanor.qbank.utils;

import java.io.IOException;
import java.io.InputStream;

public class RecordInputStream extends InputStream {

    private static final String TAG = RecordInputStream.class.getSimpleName();

    /**
     * Multiplier on a base rate of 32 bytes per millisecond; at 2.0 the stream releases 64 bytes
     * per ms, which is 64000 bytes per second.
     */
    public static final float SCALE_FACTOR = 2.0F;

    private RecordSession session;
    private AudioSink.Listener listener;
    /**
     * Stays -1 until the first read that finds queued chunks, which is when the pacing clock
     * starts.
     */
    private long startTime = -1;
    /**
     * Bytes handed out so far; subtracted from the earned budget on each read.
     */
    private long totalBytesRead;

    /**
     * 每次去都取chunk的长度
     */
    private int chunkRemaining;

    public RecordInputStream(RecordSession session) {
        this.session = session;
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    /**
     * Single-byte reads are not supported; callers must use the array form.
     */
    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        if (session.audioChunks != null && session.audioChunks.size() != 0) {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }

            //经过时间x32k数据 *SCALE_FACTOR  再按 最小数值
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Example: 100 ms after start with 5000 bytes already read, 100*32*2 = 6400 bytes are
            // earned, so 1400 may be read now, capped by length.
            long bytesShouldRead = Math.min((long) (elapsedTime * 32 * SCALE_FACTOR) - totalBytesRead, length);

            if (bytesShouldRead > 0) {
                long remains = bytesShouldRead;
                while (remains > 0) {
                    if (session.audioChunks != null && session.audioChunks.size() != 0) {
                        RecordSession.AudioChunk audioChunk = session.audioChunks.get(0);
                        byte[] data = audioChunk.getData();
                        // The chunk's length is its byte count.
                        int totalLength = audioChunk.getLength();

                        // Zero means the head chunk has not been started, so its full length
                        // remains; any other value carries the unread tail of a chunk across
                        // calls.
                        chunkRemaining = chunkRemaining == 0 ? totalLength : chunkRemaining;

                        //如果剩余chunk 不小于剩余待读数 只拷贝剩余待读数
                        if (chunkRemaining >= remains) {
                            // The source offset totalLength - chunkRemaining skips what earlier
                            // reads took; for a 640-byte chunk with 240 bytes left, copying starts
                            // at 400. The destination offset is offset plus the bytes already
                            // copied in this call.
                            System.arraycopy(data, totalLength - chunkRemaining,
                                    b, (int) (bytesShouldRead - remains) + offset, (int) remains);

                            chunkRemaining -= remains;
                            remains = 0;
                        } else {
                            System.arraycopy(data, totalLength - chunkRemaining,
                                    b, (int) (bytesShouldRead - remains) + offset, chunkRemaining);
                            remains -= chunkRemaining;
                            chunkRemaining = 0;
                        }

                        if (chunkRemaining <= 0) {
                            session.audioChunks.remove(0);
                        }
                    } else {
                        // The chunks ran out mid-read: hand over what was already copied.
                        if (bytesShouldRead - remains > 0) {
                            break;
                        }
                        if (listener != null) {
                            listener.onStart();
                        }

                        if (session.finished) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

                int result = (int) (bytesShouldRead - remains);
                if (result >= 0) {
                    totalBytesRead += result;
                }

                return result;
            } else {
                // The budget is spent, so the thread sleeps briefly and returns 0 instead of
                // spinning.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
                return 0;
            }
        } else {
            // The queue is empty: -1 ends the stream only once the session is finished; otherwise
            // 0 signals that more data may arrive.
            if (listener != null) {
                listener.onStart();
            }

            if (session.finished) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    @Override
    public void close() throws IOException {
        super.close();
        // The listener is told to stop after the stream itself is closed.
        if (listener != null) {
            listener.onStop();
        }
    }

}
