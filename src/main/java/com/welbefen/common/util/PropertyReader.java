package com.welbefen.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's build properties from the asset "app.properties" (e.g. CHANNEL); "" when the
 * asset or the key is absent, so callers fall back to their own source.
 */
public class PropertyReader {
    private final Context context;
    private Properties properties;

    public PropertyReader(Context context) {
        this.context = context;
    }

    public String getProperty(String key) {
        if (properties == null) {
            properties = new Properties();
            try {
                InputStream in = context.getAssets().open("app.properties");
                properties.load(in);
                in.close();
            } catch (Exception e) {
                // no properties asset
            }
        }
        return properties.getProperty(key, "");
    }
}
