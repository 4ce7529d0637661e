// Stand-in for React Native's ReactRootView: not React Native itself (no JavaScript engine here).
// A FrameLayout that shows the name of the module started in it in place of the JavaScript page.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextIfNeeded();
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText(moduleName);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
