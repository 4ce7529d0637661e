// Stand-in for React Native's DeviceEventManagerModule: not React Native itself.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** The JavaScript event emitter that native code sends device events to. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
