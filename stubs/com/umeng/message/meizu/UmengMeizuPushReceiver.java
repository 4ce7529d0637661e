// Stand-in for Umeng's Meizu push receiver: not the SDK itself. A plain stand-in: Meizu's push
// service is not reachable here, so the receiver takes broadcasts and does nothing with them.
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UmengMeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
