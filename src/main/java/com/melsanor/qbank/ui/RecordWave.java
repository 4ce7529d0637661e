/*
 * Receives audio buffers through the RecordCallback interface and renders them on the
 * TextureView's surface. The surface callback records the height and the number of bars that fit
 * across the width. Each buffer then goes through nextPowerOfTwo, the in-place fft and drawBars,
 * which locks the canvas, scales the bars against a trimmed average and posts the frame.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.TextureView;

import com.welbefen.util.DensityUtils;
import com.melsanor.qbank.utils.Complex;
import com.melsanor.qbank.utils.RecordCallback;

/**
 * Draws a bar spectrum of recorded audio: each onAudioData call runs an FFT and paints one bar per
 * frequency bin.
 */
public class RecordWave extends TextureView implements TextureView.SurfaceTextureListener, RecordCallback {

    private final static float PI = 3.1415925f;
    private int surfaceHeight = -1;
    private float waveScale = 70;
    private int barColor;
    private int backgroundColor;
    private int barCount;
    private Paint barPaint;
    private int sampleCount = 30;
    private int strokeWidthPx;
    private int barSpacingPx;

    public RecordWave(Context context) {
        super(context);
        initPaint();
    }

    public RecordWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RecordWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecordWave(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        setSurfaceTextureListener(this);
        barColor = Color.parseColor("#32AFFF");
        backgroundColor = Color.WHITE;
        strokeWidthPx = DensityUtils.dpToPx(getContext(), 2.0f);
        barSpacingPx = DensityUtils.dpToPx(getContext(), 2.0f);
        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(strokeWidthPx);
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // surfaceHeight stays -1 until the surface exists; onAudioData draws only while isAvailable().
        surfaceHeight = height;
        // Each bar takes its stroke width plus one gap; with 6 px for both, a 1080 px wide surface
        // holds 1080 / 12 = 90 bars.
        barCount = width / (strokeWidthPx + barSpacingPx);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onProgress(int time) {

    }

    @Override
    public void onAudioData(short[] buffer, int readSize) {
        if (isAvailable()) {
            // Only the largest power of two that fits is transformed, because fft needs a
            // power-of-two length: a readSize of 1000 uses the first 512 samples and drops the
            // rest.
            int fftLen = nextPowerOfTwo(readSize);
            short[] fftBuffer = new short[fftLen];
            System.arraycopy(buffer, 0, fftBuffer, 0, fftLen);
            Complex[] complement = new Complex[fftBuffer.length];
            int[] mag = new int[fftBuffer.length];
            for (int i = 0; i < fftBuffer.length; i++)
                complement[i] = new Complex(fftBuffer[i]);
            fft(complement, complement.length);

            /*** Magnitude of each frequency bin ***/
            for (int i = 0; i < complement.length; i++)
                mag[i] = complement[i].abs();

            drawBars(mag);
        }

    }

    @Override
    public void onRecordStart(int bufferSize) {
    }

    @Override
    public void onRecordEnd() {
    }

    private void drawBars(int[] mag) {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(backgroundColor);
            // Bins 0 to 3 are skipped and the next barCount bins become the bars, so the magnitude
            // array must hold at least barCount + 4 entries.
            int startIndex = 4;
            int max = 0, min = Integer.MAX_VALUE;
            for (int i = startIndex; i < startIndex + barCount; i++) {
                if (mag[i] > max) {
                    max = mag[i];
                }
                if (mag[i] < min) {
                    min = mag[i];
                }
            }
            // Average over the values lying within the middle 80% of the range
            float min_limit = min + (max - min) * 0.10f;
            // For min 100 and max 1100 the limits are 200 and 1000, so outlier bins outside that
            // band do not pull the average.
            float max_limit = max - (max - min) * 0.10f;
            int temp = 0;
            float totalM = 0;
            for (int i = startIndex; i < startIndex + barCount; i++) {
                if (mag[i] >= min_limit && mag[i] <= max_limit) {
                    temp++;
                    totalM += mag[i];
                }
            }
            float average = totalM / temp;
            for (int i = startIndex; i < startIndex + barCount; i++) {
                // Bar k is centred at k times the stroke-plus-gap step plus half a stroke, e.g. 3,
                // 15 and 27 px for 6 px strokes and gaps.
                float startX = (strokeWidthPx + barSpacingPx) * (i - startIndex) + strokeWidthPx / 2f;
                // Bars grow up from the bottom edge: a bin equal to the average reaches the top
                // (stopY 0), half the average reaches mid-height, and a larger bin ends above the
                // top. Without a positive average the bar stays at the bottom.
                float stopY = average > 0 ? (surfaceHeight - (surfaceHeight * (float) mag[i] / average)) : surfaceHeight;
                // Clamping keeps every bar at least strokeWidthPx tall, so even a silent bin shows
                // a short rounded mark.
                if (stopY > (surfaceHeight - strokeWidthPx)) {
                    stopY = surfaceHeight - strokeWidthPx;
                }
                canvas.drawLine(startX, surfaceHeight, startX, stopY, barPaint);
            }
            unlockCanvasAndPost(canvas);
        }
    }

    // Largest power of two not greater than size
    private int nextPowerOfTwo(int size) {
        // For size 1000, current doubles until 1024 exceeds it and the shift back gives 512; an
        // exact power such as 512 returns itself.
        int current = 1;
        while (current <= size) {
            current = current << 1;
        }
        current = current >> 1;
        return current;
    }


    public void fft(Complex[] x, int N) {

        /***
         * In-place radix-2 FFT.
         * N must be a power of 2; x[] is both the source and the result array.
         ***/
        Complex W = new Complex();
        Complex T = new Complex();// temporary variable
        int i, j;
        int L;
        int LE, LE1, LE2;
        int Nv2, Nm2;
        int NV;

        Nv2 = N / 2;
        // For N of 8, n halves to 4 and then 2 before reaching 1, so NV ends at 3 stages.
        NV = 1; // number of passes = log2(N)
        int n = N;
        while ((n = n / 2) != 1) {
            NV++;
        }

        // bit reversal
        Nm2 = N - 2;
        // j tracks the bit-reversed partner of i. Indexes 0 and N-1 are their own reverses and are
        // skipped, and swapping only when i < j exchanges each pair once: for N of 8 the swaps are
        // 1 with 4 and 3 with 6.
        j = Nv2;
        for (i = 1; i <= Nm2; i++) {
            if (i < j) {
                T = x[j];
                x[j] = x[i];
                x[i] = T;
            }

            // Adds one to j in reversed bit order: leading set bits are cleared from the top down,
            // and the first clear bit is then set.
            L = Nv2;
            while (j >= L) {
                j = j - L;
                L = L / 2;
            }

            j = j + L;
        }

        // Stage L builds blocks of size LE = 2^L from pairs of half-size blocks. Each j picks the
        // twiddle factor e^(-2πij/LE), and the butterfly pairs index i with i + LE/2 in every
        // block.
        for (L = 1; L <= NV; L++) {
            LE = (int) Math.pow(2, L);
            LE1 = LE + 1;
            LE2 = LE / 2;

            for (j = 0; j < LE2; j++) {
                float arg = 2 * PI / LE;
                W.real = Math.cos(j * arg);
                W.imaginary = Math.sin(arg * j) * -1.0;

                // butterfly
                for (i = j; i < N; i = i + LE) {
                    int ip = i + LE2;
                    T = x[ip].multiply(W);
                    x[ip] = x[i].subtract(T);
                    x[i] = x[i].add(T);
                }
            }
        }
    }

}
