package com.melsanor.tbs;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Application base that starts the TBS (X5) web engine. initBase() loads an X5 core that is
 * already on the device (it downloads none); onReady() follows when the core step is done and
 * onStateChanged(true) when the X5 views are in use, false when the system WebView is used
 * instead (as on a device or host without the core).
 */
public abstract class BaseApplication extends Application {
    private volatile boolean tbsEnabled;
    private volatile boolean appReady;

    public void initBase() {
        QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                appReady = true;
                onReady();
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                tbsEnabled = isX5Core;
                onStateChanged(isX5Core);
            }
        });
    }

    /**
     * Whether the X5 core is in use (needed to open documents in TbsReaderView).
     */
    public boolean isTbsEnabled() {
        return tbsEnabled;
    }

    /**
     * Whether the web engine's start-up step is done (onReady has been called).
     */
    public boolean isAppReady() {
        return appReady;
    }

    public abstract void onStateChanged(boolean isReady);

    public abstract void onReady();
}
