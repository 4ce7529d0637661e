// Stand-in for React Native's ReactInstanceManagerBuilder: not React Native itself (see
// ReactInstanceManager). The bundle, developer and lifecycle settings are accepted; no bundle is loaded.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private Activity currentActivity;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        currentActivity = activity;
        return this;
    }

    /**
     * Here the bundle, developer and lifecycle setters ignore their argument; React Native's
     * builder keeps it, and its build() throws without a bundle when developer support is off.
     */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        return new ReactInstanceManager(application, currentActivity, packages);
    }
}
