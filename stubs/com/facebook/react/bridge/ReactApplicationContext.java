// Stand-in for React Native's ReactApplicationContext: not React Native itself.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** Used by the stand-in ReactInstanceManager to pass on the host screen. */
    public void attachActivity(Activity activity) {
        setCurrentActivity(activity);
    }
}
