/*
 * Runs a one-second countdown on a TextView through a Handler that reposts this Runnable: each
 * tick writes the remaining count through a format string, then decrements. The view is either
 * fixed or fetched from a ViewProvider on every access, so the provider may return a different
 * view over time. start saves the view's current text and stop puts it back, optionally enabling
 * the view again, and an optional Callback hears start, each tick and finish.
 */
package com.welbefen.util;

import android.os.Handler;
import android.widget.TextView;

public class CountDownTimer implements Runnable {
    
    private TextView view;
    private String format;
    private int initialCount;
    private int remaining;
    /**
     * Text shown before start, restored by stop; it is null if stop runs before any start.
     */
    private String savedText;
    private boolean running;
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper and every
     * tick runs there; the timer must be built on a thread with a looper, normally the main
     * thread.
     */
    private Handler handler;
    private Callback callback;
    private ViewProvider viewProvider;
    private boolean disableWhileRunning;
    
    public boolean isDisableWhileRunning() {
        return disableWhileRunning;
    }

    public void setDisableWhileRunning(boolean disableWhileRunning) {
        this.disableWhileRunning = disableWhileRunning;
    }

    /**
     * count is the number the display starts from; the two-argument constructors use 60.
     */
    public CountDownTimer(TextView view, String format, int count) {
        this.view = view;
        this.format = format;
        this.initialCount = count;
        handler = new Handler();
    }
    
    public CountDownTimer(ViewProvider viewProvider, String format, int count) {
        this.viewProvider = viewProvider;
        this.format = format;
        this.initialCount = count;
        handler = new Handler();
    }
    
    public CountDownTimer(TextView view, String format) {
        this(view, format, 60);
    }
    
    public CountDownTimer(ViewProvider provider, String format) {
        this(provider, format, 60);
    }

    /**
     * A fixed view takes priority over the provider; when neither gives a view, the view calls in
     * run, start and stop throw.
     */
    private TextView getTargetView() {
        return view != null ? view : viewProvider != null ? viewProvider.getView() : null;
    }

    @Override
    public void run() {
        // Example with count 3: ticks show 3, 2, 1 one second apart, and the fourth run sees
        // remaining 0 and calls stop.
        if (running && remaining > 0) {
            if (disableWhileRunning) getTargetView().setEnabled(false);
            // format must take one integer argument, such as a %d placeholder.
            getTargetView().setText(String.format(format, remaining));
            if (callback != null) callback.onTick(remaining);
            remaining--;
            handler.postDelayed(this, 1000);
        } else {
            stop();
        }
    }
    
    public void start() {
        // Must be called while the view shows the text to restore, because stop writes this value
        // back.
        savedText = getTargetView().getText().toString();
        remaining = initialCount;
        // Removing a pending tick first means a second start restarts the countdown rather than
        // running two chains.
        handler.removeCallbacks(this);
        handler.post(this);
        if (callback != null) callback.onStart();
        // Safe to set after posting because the posted run only executes later on the handler's
        // thread, by which time running is true.
        running = true;
    }
    
    /**
     * Also called by run when the count reaches zero, so onFinish fires both on natural completion
     * and on manual stop.
     */
    public void stop() {
        if (disableWhileRunning) getTargetView().setEnabled(true);
        getTargetView().setText(savedText);
        handler.removeCallbacks(this);
        if (callback != null) callback.onFinish();
        running = false;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public int getInitialCount() {
        return initialCount;
    }

    public String getFormat() { return format; }
    
    public void setFormat(String format) {
        this.format = format;
    }
    
    /**
     * Changes the next value shown; a running chain picks it up on its next tick, and 0 or less
     * ends it there.
     */
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    public interface ViewProvider {
        TextView getView();
    }
    
    public interface Callback {
        void onStart();
        void onTick(int count);
        void onFinish();
    }

}
