/*
 * Holds one registry per process and a static list of two identifier sources, the ANDROID_ID
 * setting and the build serial, which refresh() rebuilds. The list starts empty and is shared by
 * every caller, so refresh() must run on the instance before getIds() returns anything.
 */
package com.welbefen.sdk.util.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra device identifiers merged into the device id: ANDROID_ID and the hardware serial,
 * read again on refresh().
 */
public class DeviceIdRegistry {
    private static DeviceIdRegistry instance;
    private static final List<DeviceIdSource> ids = new ArrayList<>();
    private final Context context;

    private DeviceIdRegistry(Context context) {
        // Keeps the application Context when there is one, so the singleton holds that rather than
        // the caller's Context. Only the Context from the first getInstance call is ever used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceIdRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdRegistry(context);
        }
        return instance;
    }

    public synchronized void refresh() {
        // Clearing first keeps the list at exactly two entries however often refresh runs. Values
        // are read once here, so each source returns what was current at the last refresh.
        ids.clear();
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ids.add(new DeviceIdSource() {
            @Override
            public String getId() {
                return androidId;
            }
        });
        final String serial = Build.SERIAL;
        ids.add(new DeviceIdSource() {
            @Override
            public String getId() {
                // Build.UNKNOWN, the platform's value when no serial is available, is returned as
                // null instead.
                return Build.UNKNOWN.equals(serial) ? null : serial;
            }
        });
    }

    public static List<DeviceIdSource> getIds() {
        // Returns the live static list, not a copy, so its contents change under callers whenever
        // refresh runs.
        return ids;
    }
}
