// Stand-in for Umeng push's UMessage: not the SDK itself. Holds one push message, read from the
// message JSON ({"msg_id", "display_type", "body": {title, text, ticker, custom, after_open,
// builder_id}, "extra": {...}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public String after_open;
    public int builder_id;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker");
        custom = body.optString("custom");
        after_open = body.optString("after_open");
        builder_id = body.optInt("builder_id", 0);
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }
}
