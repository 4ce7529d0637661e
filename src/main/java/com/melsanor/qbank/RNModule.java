package com.melsanor.qbank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Native module of the React Native pages: holds the route and params of the page that
 * {@link RNActivity} opens, and lets a page set the status bar colour of its screen.
 */
public class RNModule extends ReactContextBaseJavaModule {
    public static String route = "";
    public static String params = "";

    public RNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Opens {@link RNActivity} on the given page.
     */
    public static void startRNActivity(Activity activity, String route, String params) {
        RNModule.route = route;
        RNModule.params = params;
        activity.startActivity(new Intent(activity, RNActivity.class));
    }

    @Override
    public String getName() {
        return "RNModule";
    }

    /**
     * Hands the colour (e.g. "#FFFFFF") to RNActivity's message handler (message 70).
     */
    @ReactMethod
    public void setStatusBarColor(String color) {
        Activity activity = getCurrentActivity();
        if (activity instanceof RNActivity && ((RNActivity) activity).messageHandler != null) {
            Message message = Message.obtain();
            message.what = 70;
            Bundle data = new Bundle();
            data.putString("color", color);
            message.setData(data);
            ((RNActivity) activity).messageHandler.sendMessage(message);
        }
    }
}
