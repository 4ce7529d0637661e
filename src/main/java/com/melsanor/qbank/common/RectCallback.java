/*
 * Single-method callback that receives an android.graphics.Rect.
 */
package com.melsanor.qbank.common;

import android.graphics.Rect;

public interface RectCallback {
    void accept(Rect rect);
}
