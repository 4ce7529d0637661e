// Stand-in for React Native's ReactInstanceManager: not React Native itself. React Native needs
// Android native libraries and a JavaScript engine and cannot run on this JVM; this plain stand-in
// keeps the packages it is given, builds their native modules when a root view starts, and runs no
// JavaScript (so events sent to JavaScript arrive nowhere and back presses go straight to the host).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backHandler;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.packages = packages;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Null until a root view has started an application on this manager. */
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    void createReactContextIfNeeded() {
        if (reactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.attachActivity(currentActivity);
        for (ReactPackage reactPackage : packages) {
            reactPackage.createNativeModules(context);
            reactPackage.createViewManagers(context);
        }
        reactContext = context;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backHandler = defaultBackButtonImpl;
        if (reactContext != null) {
            reactContext.attachActivity(activity);
        }
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backHandler = null;
            }
    }

    /** Lets go of the context, the activity and the back handler; a later root view starts afresh. */
    public void destroy() {
        reactContext = null;
        currentActivity = null;
        backHandler = null;
    }

    /** No JavaScript can take the press, so the host's default handling runs. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Developer support is off in every build of this app; there is no menu to show. */
    public void showDevOptionsDialog() {
    }
}
