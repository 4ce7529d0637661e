/*
 * Shows centred toasts and reuses two cached Toast objects: toast for plain text and durationToast
 * for text with an icon. Each show method builds its Toast on first use. On every call it resets
 * duration, text and gravity and then calls show, so a new message replaces the text of the cached
 * toast instead of stacking a new one. setToastIcon adds an ImageView above the message once and
 * after that only changes its image. The Res variants resolve the string first and pass it on.
 */
package com.welbefen.lib.ui.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.util.DensityUtils;

public class ToastUtil {
    /**
     * Static, so the Toast and the Context it was first made with last for the life of the
     * process.
     */
    private static Toast toast;
    private static Toast durationToast;
    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            applyToastPadding(context, toast);
        }
        // The duration is reset because the same instance may last have been shown by
        // showToastWithDuration with another length.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void applyToastPadding(Context context, Toast toast) {
        // The cast expects the toast's default view to be a LinearLayout that holds a TextView
        // with android.R.id.message.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // A toast without a view of its own (the host draws its text) has nothing to pad.
        if (linearLayout == null) {
            return;
        }
        TextView messageTextView = (TextView) linearLayout.findViewById(android.R.id.message);
        // Puts 10 dp of margin on every side of the message text.
        int padding = DensityUtils.dpToPx(context, 10f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
        params.setMargins(padding, padding, padding, padding);
        messageTextView.setLayoutParams(params);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        if (toast == null) {
            // duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            toast = Toast.makeText(context, msg, duration);
            applyToastPadding(context, toast);
        }
        toast.setDuration(duration);
        toast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastRes(Context context, @StringRes int resId) {
        showToast(context, context.getResources().getString(resId));
    }
    //显示图标的toast
    public static void showIconToast(Context context, String msg, int iconResId) {
        if (durationToast == null) {
            durationToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        durationToast.setDuration(Toast.LENGTH_SHORT);
        durationToast.setText(msg);
        // The icon is set on every call, so a reused toast always shows the icon for the current
        // message.
        setToastIcon(context, durationToast, iconResId);
        durationToast.setGravity(Gravity.CENTER, 0, 0);
        durationToast.show();
    }

    public static void showIconToastWithDuration(Context context, String msg, int iconResId,int duration) {
        if (durationToast == null) {
            durationToast = Toast.makeText(context, msg, duration);
        }
        durationToast.setDuration(duration);
        durationToast.setText(msg);
        setToastIcon(context, durationToast, iconResId);
        durationToast.setGravity(Gravity.CENTER, 0, 0);
        durationToast.show();
    }

    public static void showIconToastRes(Context context, @StringRes int resId, int iconResId) {
        showIconToast(context, context.getResources().getString(resId), iconResId);
    }
    //设置toast的图标
    private static void setToastIcon(Context context, Toast toast, int iconResId) {
        // Like applyToastPadding, this does nothing when the toast has no view of its own.
        if (toast != null && toast.getView() != null) {
            LinearLayout toastView = (LinearLayout) toast.getView();
            TextView messageTextView = (TextView) toastView.findViewById(android.R.id.message);
            int padding = DensityUtils.dpToPx(context, 10f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
            params.setMargins(padding, padding, padding, padding);
            messageTextView.setLayoutParams(params);
            ImageView toastIcon;
            // One child means only the message TextView, so the icon has not been added yet. It
            // goes in at index 0 to sit above the text, 64 dp square with a 15 dp top margin.
            // Otherwise child 0 is the icon added on an earlier call.
            if (toastView.getChildCount() == 1) {
                toastIcon = new ImageView(context);
                int iconSize = DensityUtils.dpToPx(context, 64f);
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLayoutParams.gravity = Gravity.CENTER;
                iconLayoutParams.setMargins(0, DensityUtils.dpToPx(context, 15f), 0, 0);
                toastView.addView(toastIcon, 0, iconLayoutParams);
            } else {
                toastIcon = (ImageView) toastView.getChildAt(0);
            }
            if (toastIcon != null) {
                toastIcon.setImageResource(iconResId);
            }
        }
    }
}
