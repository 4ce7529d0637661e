/*
 * Supplies React Native with one native module, a new RNModule bound to the given context, and no
 * view managers; each call to createNativeModules builds a fresh list and module.
 */
package com.melsanor.qbank;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * React package of the app's native module {@link RNModule}.
 */
public class RNPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This is an immutable empty list, so nothing can be added to it.
        return Collections.emptyList();
    }
}
