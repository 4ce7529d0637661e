// Stand-in for Umeng's vendor push registrar org.android.agoo.mezu.MeizuRegister: not the SDK itself. A
// plain stand-in: the vendor's push service is not reachable here, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
