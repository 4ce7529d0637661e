/*
 * Posts a NetworkChangeEvent on the default RxBus for every broadcast it receives, ignoring the
 * intent's contents.
 */
package com.melsanor.qbank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.NetworkChangeEvent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RxBus.getDefault().post(new NetworkChangeEvent());
    }
}
