// Stand-in for Umeng's vendor push registrar org.android.agoo.huawei.HuaWeiRegister: not the SDK itself. A
// plain stand-in: the vendor's push service is not reachable here, so registering does nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Context context) {
    }
}
