// Stand-in for com.enter.enterlame.SimpleLame (an app-side JNI wrapper of LAME, not served by any
// registry): not that wrapper itself. It hands the work on to the served pure-Java MP3 encoder
// de.sciss:jump3r (LameEncoder), so no native library is needed.
package com.enter.enterlame;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * One encoder at a time, as the callers use it: init, then encode blocks of 16-bit PCM, then flush.
 * The methods return the number of MP3 bytes written into the caller's buffer.
 */
public class SimpleLame {

    private static LameEncoder encoder;
    private static int channels = 1;

    private SimpleLame() {
    }

    /**
     * Starts a new encoder (closing any previous one) for PCM at inSampleRate with outChannel
     * channels, producing MP3 at outBitrate kbit/s. The output sample rate follows the input
     * (the callers pass the same value for both).
     */
    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        close();
        channels = outChannel == 2 ? 2 : 1;
        AudioFormat source = new AudioFormat(inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(source, outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Encodes samples of bufferLeft (and bufferRight in stereo) into mp3buf. */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (encoder == null || samples <= 0) {
            return 0;
        }
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = putSample(pcm, p, bufferLeft[i]);
            if (channels == 2) {
                p = putSample(pcm, p, bufferRight[i]);
            }
        }
        int chunk = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int written = 0;
        for (int off = 0; off < pcm.length; off += chunk) {
            int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), out);
            if (n < 0) {
                return n;
            }
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /** Writes what the encoder still holds into mp3buf. */
    public static synchronized int flush(byte[] mp3buf) {
        if (encoder == null) {
            return 0;
        }
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int n = encoder.encodeFinish(out);
        if (n > 0) {
            System.arraycopy(out, 0, mp3buf, 0, n);
        }
        return n;
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }

    private static int putSample(byte[] pcm, int p, short s) {
        pcm[p] = (byte) s;
        pcm[p + 1] = (byte) (s >> 8);
        return p + 2;
    }
}
