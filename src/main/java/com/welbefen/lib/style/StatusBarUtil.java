/*
 * Colours the status bar from a colour resource on Lollipop and later; on older releases it does
 * nothing.
 */
package com.welbefen.lib.style;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared and the system-bar background flag is added, so the
            // window draws the bar itself and setStatusBarColor takes effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
