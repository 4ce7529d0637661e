// Stand-in for Umeng's vendor push registrar org.android.agoo.xiaomi.MiPushRegistar: not the SDK itself. A
// plain stand-in: the vendor's push service is not reachable here, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
