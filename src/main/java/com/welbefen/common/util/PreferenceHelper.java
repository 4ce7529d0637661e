/*
 * Each instance opens the same named private preferences file, so helpers made on different
 * screens read and write one store. Every write goes through its own editor and apply(), so the
 * new value can be read back at once while the disk write finishes in the background. The short
 * names are plain delegations, and a value that was never written and a value written as the
 * default read back the same.
 */
package com.welbefen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store: one SharedPreferences file for every caller, so a key written here
 * is read back wherever it is asked for. get/put are getString/putString; getFlag/hasFlag are
 * getBoolean; an absent String reads "", an absent number 0, an absent flag false.
 */
public class PreferenceHelper {
    public static final String FILE_NAME = "qbank_preferences";

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        // The application context is used when there is one; otherwise the given context opens the
        // same file by the same name.
        preferences = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String get(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        // apply() returns without waiting for the disk; the value is readable at once through this
        // store.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false, so "never set" and "set to false" cannot be told apart.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public boolean hasFlag(String key) {
        return getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public int getInt(String key) {
        // An absent key reads 0, the same as a stored 0; getLong behaves the same way.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * After removal, reads return the defaults again: "", 0 or false.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
