/*
 * Hosts a React Native screen. onCreate builds a ReactInstanceManager from the bundled
 * index.android.bundle asset, starts the "MyReactNativeApp" component in a ReactRootView, and
 * makes that view the content. The lifecycle methods pass pause, resume, destroy, back presses and
 * activity results to the manager, and onResume also emits "onShow" to JavaScript. Other code can
 * set the status bar colour by posting a message with what 70 and a "color" string to
 * messageHandler.
 */
package com.melsanor.qbank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.melsanor.qbank.utils.DebugLogger;

public class RNActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler{
    /**
     * Built once in onCreate; every lifecycle callback forwards to it.
     */
    private ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;
    private final int rootTag=1;
    /**
     * Public so that other code can post messages to it; handleMessage runs on the thread that
     * created it in onCreate.
     */
    public Handler messageHandler;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry slide animation replaces the default one.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        super.onCreate(savedInstanceState);
        /*这些方法和常见的其他RN组件类似，这里就不多做解释了*/
        reactRootView = new ReactRootView(this);
        // With developer support off, the JavaScript is loaded from the asset bundle. The initial
        // state is RESUMED, and two packages supply native modules: MainReactPackage and
        // RNPackage.
        reactInstanceManager = ReactInstanceManager.builder().setApplication(getApplication()).setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle").setJSMainModulePath("index")
                .addPackage(new MainReactPackage()).addPackage(new RNPackage()).setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        reactRootView.startReactApplication(reactInstanceManager, "MyReactNativeApp", null);
        reactRootView.setBackgroundResource(R.color.white);
        setContentView(reactRootView);

        // Any message other than 70 is ignored; for 70, the bundle's "color" value goes to
        // setStatusBarColor.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 70:
                        String color = (String)msg.getData().get("color");
                        setStatusBarColor(color);
                        break;
                }
            }
        };
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                }
            }
        }
        // Every result, whatever the request code, is passed on to React Native modules.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (reactInstanceManager != null) {
            // Passing this activity as the back handler lets React Native fall back to
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }

        /*通知RN页面重新显示*/
        WritableMap event = Arguments.createMap();
        event.putString("key", "value");

        // The context stays null until the bundle has loaded, so no onShow event is sent on a
        // resume before that.
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onShow", event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These static fields outlive the activity, so they are reset to empty strings when it is
        // destroyed.
        RNModule.route = "";
        RNModule.params = "";
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }

        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // Back goes to React Native first, which calls invokeDefaultOnBackPressed if
            // JavaScript does not consume it.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onKeyUp(int key,KeyEvent event) {
        if (reactInstanceManager != null) {
            /*非返回键时打开调试菜单*/
            if (key!=KeyEvent.KEYCODE_BACK){
                reactInstanceManager.showDevOptionsDialog();
            }
        }
        // The default key handling still runs for every key.
        return super.onKeyUp(key, event);
    }
    /**
     * 状态栏染色
     *
     * @param colorString 颜色字符串
     */
    public void setStatusBarColor(String colorString) {
        // parseColor throws IllegalArgumentException for a string it cannot parse; strings such as
        // "#RRGGBB" or "#AARRGGBB" work.
        int color = Color.parseColor(colorString);

        // 5.0及以上设置状态栏背景
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            DebugLogger.log("setStatusBarColorJava",colorString);
            Window window = getWindow();
            // Translucent status must be cleared and system-bar backgrounds enabled before
            // setStatusBarColor has a visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);
        } else {
            // Below Lollipop the colour is parsed but never applied; only a log line is written.
            DebugLogger.log("setStatusBarColorJava",false);
        }

    }
}
