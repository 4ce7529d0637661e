// Stand-in for React Native's DefaultHardwareBackBtnHandler: not React Native itself.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
