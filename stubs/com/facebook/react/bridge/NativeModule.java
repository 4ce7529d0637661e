// Stand-in for React Native's NativeModule: not React Native itself (no JavaScript engine here).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
