package com.welbefen.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion and screen size.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The status bar height from the system dimension, or the given dimension resource when the
     * system has none.
     */
    public static int getStatusBarHeight(Context context, int defaultDimenRes) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return context.getResources().getDimensionPixelSize(defaultDimenRes);
    }
}
