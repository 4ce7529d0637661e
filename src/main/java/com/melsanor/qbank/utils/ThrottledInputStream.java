/*
 * Wraps an input stream and limits reads to a byte budget that grows with time since the first
 * read, at Mp3Encoder.BITRATE × SPEED_SCALE = 64 bytes per millisecond. Only the array read is
 * supported. When the budget is used up it sleeps 1 ms and returns 0, so callers must keep calling
 * until -1. Closing posts a BufferEvent.
 */
package com.melsanor.qbank.utils;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.BufferEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ThrottledInputStream extends InputStream {
    public static final float SPEED_SCALE = 2;
    private static final String TAG = ThrottledInputStream.class.getSimpleName();

    private InputStream in;
    private long startTime = -1;
    private long bytesRead;
    private long length;

    public ThrottledInputStream(InputStream in) {
        this.in = in;
    }

    public ThrottledInputStream(String filePath) {
        super();
        // A missing file is only printed; in stays null, and the first read throws
        // FileNotFoundException.
        try {
            File file = new File(filePath);
            length = file.length();
            in = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (in == null) {
            throw new FileNotFoundException("Source stream could not be opened");
        }
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }

        int bytesRead = 0;
        // 按经过的时间限制可读取的字节数
        long due = Math.min((long) ((System.currentTimeMillis() - startTime) * Mp3Encoder.BITRATE * SPEED_SCALE) - this.bytesRead, len);
        if (due <= 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before reporting the interruption as an I/O error.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        } else {
            bytesRead = in.read(b, off, (int) due);
            // A -1 at end of stream is returned unchanged and is not added to the count.
            if (bytesRead >= 0) {
                this.bytesRead += bytesRead;
            }
        }

        return bytesRead;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (in != null) {
            in.close();
        }
        RxBus.getDefault().post(new BufferEvent(1));
    }
}
