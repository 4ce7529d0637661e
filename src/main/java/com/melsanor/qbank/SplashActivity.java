/*
 * Shows a splash layout, requests a set of runtime permissions once the main looper is idle, and
 * then routes the user after roughly one second on screen. A first launch of the current version,
 * or a missing or rejected ad record, leads to MainActivity. A stored ad that passes
 * hasValidSplashAd leads to AzdSplahActivity with the parsed record. hasValidSplashAd fills adBean
 * as a side effect, and the navigation runnable reads it straight after.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.bean.Azd;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

public class SplashActivity extends BaseActivity {

    private PreferenceHelper sharedPrefs;
    long startTime;
    private Azd adBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the measured start-up time includes the base class
        // setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPrefs = new PreferenceHelper(this);
        Application app = getApplication();
        // initApp runs only when the application object is a CustomApplication.
        if (app instanceof CustomApplication) {
            ((CustomApplication) app).initApp(app);
        }

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Individual grant results are ignored. scheduleNavigation runs only from the
                // completion action, after the request stream finishes.
                new RxPermissions(SplashActivity.this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_LOGS,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.GET_ACCOUNTS,
                                Manifest.permission.WRITE_APN_SETTINGS,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        }, new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                scheduleNavigation();
                            }
                        });
                // Returning false removes the idle handler, so the permission request is made
                // once.
                return false;
            }
        });
    }

    private void scheduleNavigation() {
        //显示启动页1s
        long startDuration = System.currentTimeMillis() - startTime;
        LogFacade.debug("初始化耗时：" + startDuration + "ms");
        // Pads the splash to one second. After 350 ms of start-up the delay is 650 ms; after 1200
        // ms it would be -200, so a fixed 100 ms is used instead.
        long delay = 1000 - startDuration;
        if (delay < 0) {
            delay = 100;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A first launch of this version always goes to MainActivity, whatever ad is
                // stored.
                if (isFirstIn()) {
                    goToMain();
                } else {
                    if (hasValidSplashAd()) {
                        goToAzdSplash(adBean);
                    } else {
                        goToMain();
                    }
                }
            }
        }, delay);
    }

    private boolean isFirstIn() {
        boolean isFirstIn;
        // First launch means the value under "isFirstIn" differs from the current
        // "versionName_versionCode" string, or is absent. This method reads the key but does not
        // write it.
        String localVersion = sharedPrefs.getString("isFirstIn");
        String currentVersion = DeviceInfo.getVersionName(this) + "_" + DeviceInfo.getVersionCode(this);
        isFirstIn = !currentVersion.equals(localVersion);
        if (isFirstIn) {
            // On a version change with version code 22 or lower, saved LOGIN_INFO is removed.
            if (DeviceInfo.getVersionCode(this) <= 22) {
                sharedPrefs.remove("LOGIN_INFO");
            }
        }
        return isFirstIn;
    }

    private boolean hasValidSplashAd() {
        boolean validAd = false;
        String json = sharedPrefs.getString("PREF_AZD_SPLASH");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            try {
                // Assigns the adBean field that goToAzdSplash later receives. It is set even when
                // the checks below reject the ad.
                adBean = gson.fromJson(json, new TypeToken<Azd>() {
                }.getType());

                long current = System.currentTimeMillis();
                // The ad must be date-valid at the current time and have a valid URL, otherwise
                // the result is false.
                if (adBean.isDateValid(current) && adBean.isUrlValid()) {
                    // If the ad's own update time passes isDateValid, showStatus must be 1 for the
                    // ad to show. If not, the ad shows regardless of status.
                    if (adBean.isDateValid(adBean.getUpdateTime())) {
                        switch (adBean.getShowStatus()) {
                            case 1:
                                validAd = true;
                                break;

                            default:
                                validAd = false;
                                break;
                        }
                    } else {
                        validAd = true;
                    }
                } else {
                    validAd = false;
                }
            } catch (Exception e) {
            }
        }
        // Any exception from parsing or the checks leaves validAd false, so bad JSON routes to
        // MainActivity.
        return validAd;
    }

    private void goToWelcome() {
        // Launches WelcomeActivity with no transition animation and finishes the splash.
        new ActivityLauncher.Builder(this)
                .setTargetClass(WelcomeActivity.class)
                .setAnimations(0, 0)
                .setFinish(true)
                .build().start();
    }

    private void goToMain() {
        new ActivityLauncher.Builder(this)
                .setTargetClass(MainActivity.class)
                .setAnimations(0, 0)
                .setFinish(true)
                .build().start();
    }

    private void goToAzdSplash(Azd ad) {
        // Passes the ad record as the KEY_CONTENT extra, fades between screens and finishes the
        // splash.
        new ActivityLauncher.Builder(this)
                .setTargetClass(AzdSplahActivity.class)
                .putExtra("KEY_CONTENT", ad)
                .setAnimations(R.anim.alpha_in, R.anim.alpha_out)
                .setFinish(true)
                .build().start();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {

    }

}
