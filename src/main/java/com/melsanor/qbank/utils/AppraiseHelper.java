package com.melsanor.qbank.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.welbefen.lib.ui.dialog.ToastUtil;

/**
 * The "rate this app" prompt, and the jump to the app's page in the app store.
 */
public class AppraiseHelper {

    /**
     * Asks the user to rate the app; "去评分" opens the app store.
     */
    public static void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("给我们评个分吧")
                .setMessage("如果觉得好用，请到应用市场给我们一个好评，谢谢！")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appraise(activity);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Opens the app's page in the app store (market:// link).
     */
    public static void appraise(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context, "未找到应用市场");
        }
    }
}
