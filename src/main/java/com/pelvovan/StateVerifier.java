package com.pelvovan;

/**
 * Tracks whether a pooled object has been released to its pool.
 */
public class StateVerifier {
    private volatile boolean isReleased;

    public void setRecycled(boolean isRecycled) {
        this.isReleased = isRecycled;
    }

    public void throwIfRecycled() {
        if (isReleased) {
            throw new IllegalStateException("Already released");
        }
    }
}
