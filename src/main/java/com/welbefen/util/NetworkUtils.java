/*
 * Reads the active network from ConnectivityManager through the application Context. Both public
 * checks treat a missing service, no active network or a network not yet connected as offline.
 */
package com.welbefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" (the type name of the active network), or "NONE" when offline.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Returns the platform's type name, such as WIFI or MOBILE; other network types return
        // their own names.
        return info.getTypeName();
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
