package com.welbefen.lib.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Event counting through Umeng analytics: an event id with an optional label or attributes.
 * logEvent and onEventWithParams are the same calls under the names some screens use.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }
}
