// Stand-in for Umeng's UMConfigure: not the SDK itself. A plain stand-in that lets the app run and
// contacts nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
