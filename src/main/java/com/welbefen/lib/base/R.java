package com.welbefen.lib.base;

// Nested classes for container class R
public final class R {

    // Nested class for resource type string
    public static final class string {

        // The string resource ID.
        public static final int app_name = 0x7f0f0036;

        // Constructor for Nested class
        public string() {
        }
    }

    // Constructor for container class R
    public R() {
    }
}
