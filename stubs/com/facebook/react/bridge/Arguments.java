// Stand-in for React Native's Arguments: not React Native itself. Makes plain Java maps that stand
// for the values handed to JavaScript.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    private static class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }
    }
}
