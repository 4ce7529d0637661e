/*
 * Handles a tapped push notification by turning its message into a PushCommand and routing it to
 * MainActivity. onMessage reads the raw message JSON from the intent's "body" extra, builds a
 * UMessage from it, and tries to read a PushCommand from the message's "data" extra with a lazily
 * created Gson. A parsed command is posted on RxBus when MainActivity is already running, or is
 * passed to a newly started MainActivity under "KEY_PUSH" otherwise. Every other outcome just
 * starts MainActivity with no payload.
 */
package com.melsanor.qbank.teacher;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DeviceInfo;
import com.welbefen.logging.LogFacade;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.MainActivity;
import com.melsanor.qbank.bean.PushCommand;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushActivity extends UmengNotifyClickActivity {
    private Gson gson;

    /**
     * Created on first use and kept for later messages handled by this instance.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    @Override protected void onCreate(Bundle _bundle) {
        super.onCreate(_bundle);
    }

    @Override public void onMessage(Intent _intent) {
        super.onMessage(_intent);
        String body = _intent.getStringExtra("body");
        LogFacade.info("body=" + body);
        try {
            UMessage msg = new UMessage(new JSONObject(body));
            PushCommand pushCommand = null;
            if (msg.extra != null && msg.extra.containsKey("data")) {
                String data = msg.extra.get("data");
                try {
                    // Any parse failure, including malformed or mismatched JSON in "data", is
                    // swallowed and leaves pushCommand null, which falls through to a plain launch
                    // below.
                    pushCommand =
                        getGson().fromJson(data, new TypeToken<PushCommand>() {
                        }.getType());
                } catch (Exception e) {
                    // ignore
                }
            }
            if (pushCommand != null) {
                // The command's id comes from the message envelope's msg_id, not from the "data"
                // payload.
                pushCommand.setId(msg.msg_id);
                if (DeviceInfo.isActivityRunning(getApplicationContext(), MainActivity.class)) {
                    RxBus.getDefault().post(pushCommand);
                } else {
                    new ActivityLauncher.Builder(getApplicationContext()).setTargetClass(
                        MainActivity.class).putParcelable("KEY_PUSH", pushCommand).setFinish(
                        true).build().start();
                }
            } else {
                new ActivityLauncher.Builder(getApplicationContext()).setTargetClass(
                    MainActivity.class).setFinish(true).build().start();
            }
        } catch (JSONException e) {
            // An unparseable body still opens MainActivity, just without a command.
            e.printStackTrace();
            new ActivityLauncher.Builder(getApplicationContext()).setTargetClass(
                MainActivity.class).setFinish(true).build().start();
        }
    }
}
