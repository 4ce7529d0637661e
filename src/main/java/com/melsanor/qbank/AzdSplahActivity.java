/*
 * Shows a full-screen launch ad from the intent's "KEY_CONTENT" extra, as an image or a web page,
 * with a skip button that counts down and then moves on to MainActivity. onCreate validates the
 * extra, builds the ad view in showAd, and only then starts a timer that updates the countdown on
 * the main thread. Every exit (the countdown reaching zero, the skip button, or a tap on the
 * image) goes through navigateToMain. That method stops the timer and starts MainActivity with the
 * ad and a flag for whether its URL should be opened. The back key is swallowed, and onDestroy
 * releases the timer and any web view.
 */
package com.melsanor.qbank;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.jakewharton.rxbinding2.view.RxView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.presenter.SplashAdPresenter;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.tbs.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AzdSplahActivity extends BaseActivity {

    /**
     * Countdown length in seconds; with 3 the button reads 3s, 2s, 1s, then 0s just as the screen
     * leaves.
     */
    private static int countdownSeconds = 3;

    @BindView(R.id.btnClose)
    TextView btnClose;

    @BindView(R.id.containerContent)
    FrameLayout containerContent;

    private SplashAdPresenter presenter;
    private Azd ad;
    X5WebView webView;
    private int imageWidth;
    private int imageHeight;
    private boolean sizeApplied;
    /**
     * Countdown subscription; navigateToMain and onDestroy dispose it so the countdown cannot
     * navigate again or run after the screen is gone.
     */
    private Disposable timer;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azd_splash);
        ButterKnife.bind(this);

        readIntent();
        if (isFinishing()) {
            return;
        }

        showAd();

        // Set after showAd, so building the ad views does not eat into the countdown.
        startTime = System.currentTimeMillis();
        // emits the whole seconds elapsed; the skip button counts down from them
        timer = Observable.interval(0, 10, TimeUnit.MILLISECONDS)
                .map(new Function<Object, Long>() {
                    @Override
                    public Long apply(Object aLong) throws Exception {
                        // Ticks every 10 ms but is reduced to whole seconds, e.g. 2,370 ms elapsed
                        // gives 2. distinctUntilChanged lets each second through once, and
                        // observeOn moves the text update to the main thread, since interval ticks
                        // on a background scheduler.
                        return (System.currentTimeMillis() - startTime) / 1000;
                    }
                })
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        // Trace with countdownSeconds 3: elapsed 0 gives t = 3, then 2 and 1; at 3
                        // seconds t = 0 shows "跳过 0s" and navigates at once.
                        long t = countdownSeconds - aLong;
                        if (t >= 0) {
                            btnClose.setText("跳过 " + t + "s");
                            if (t == 0) {
                                navigateToMain(false);
                            }
                        } else {
                            // If ticks stall and elapsed jumps past the limit, for example from 2
                            // straight to 5, t goes negative and this branch still navigates.
                            navigateToMain(false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {

        // Disposing stops the 10 ms ticks, which would otherwise keep calling into a destroyed
        // activity.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }

        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed, so the ad can be left only through the skip button, the countdown or
        // an image tap; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void readIntent() {
        // The cast below throws ClassCastException if the extra is some other Serializable type.
        Serializable ser = getIntent().getSerializableExtra("KEY_CONTENT");
        if (ser == null) {
            showMessage(getString(R.string.error_data));
            finish();
        } else {
            ad = (Azd) ser;

            // Sent before the content check, so an ad rejected for empty content is still recorded
            // as shown.
            com.welbefen.lib.analytics.Analytics.onEvent(this, "ad_splash", "显示启动屏广告:id = " + ad.getId());

            if (TextUtils.isEmpty(ad.getAdContent())) {
                showMessage(getString(R.string.error_data));
                finish();
            }
        }
    }

    private void showAd() {
        // Type 1 images need getAdUrl() to be non-empty, type 2 loads getAdContent() as a page,
        // and any other type finishes the activity.
        if (1 == ad.getShowType() && !TextUtils.isEmpty(ad.getAdUrl())) {
            // 图片
            showImageAd();
        } else if (2 == ad.getShowType()) {
            // 网页h5
            showWebAd();
            // Called only after showWebAd has attached the clients, bridge and settings.
            webView.loadUrl(ad.getAdContent());
        } else {
            showMessage(getString(R.string.error_data));
            finish();
            return;
        }

        // The first tap in each 300 ms window skips the ad; later taps in that window are dropped.
        RxView.clicks(btnClose)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        navigateToMain(false);
                    }
                });
    }

    /**
     * openUrljump is true only from an image tap and reaches MainActivity as KEY_OPEN_URL; the
     * countdown and the skip button pass false.
     */
    private void navigateToMain(boolean openUrljump) {

        // Stopping the timer first means a later tick cannot start MainActivity a second time.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }

        // The whole ad travels as KEY_CONTENT, KEY_FROM carries this class's simple name, and 0, 0
        // turns off the transition animation.
        new ActivityLauncher.Builder(this)
                .setTargetClass(MainActivity.class)
                .putSerializable("KEY_CONTENT", ad)
                .putString("KEY_FROM", AzdSplahActivity.class.getSimpleName())
                .putBoolean("KEY_OPEN_URL", openUrljump)
                .setAnimations(0, 0)
                .setFinish(true)
                .build()
                .start();
    }

    private void showImageAd() {
        // 图片
        final ImageView iv = new ImageView(this);
        iv.setId(R.id.target);
        // Fills the container and crops to cover it; unlike the popup, no aspect-ratio resize
        // happens here, so imageWidth, imageHeight and sizeApplied are not written.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerContent.addView(iv, 0);

        Glide.with(this)
                .load(ad.getAdContent())
                .apply(new RequestOptions()
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Returning false lets Glide put the drawable into the view as usual.
                        hideLoading();

                        return false;
                    }
                })
                .into(iv);


        setViewText(containerContent, "", -1, 0);

        // 点击图片 跳转详情
        RxView.clicks(iv)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The event is recorded, then the screen leaves with openUrljump true
                        // instead of opening a detail screen here.
                        com.welbefen.lib.analytics.Analytics.onEvent(AzdSplahActivity.this, "ad_splash_detail", "进入启动屏广告:id = " + ad.getId());

                        navigateToMain(true);
                    }
                });
    }

    private void showWebAd() {


        // h5
        webView = new X5WebView(this);
        webView.setId(R.id.target);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp1);
        containerContent.addView(webView, 0);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the web view's own long-press
                // handling never runs.
                return true;
            }
        });

        webView.setLayoutParams(lp1);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        });

        JsBridge jsBridge = new JsBridge(this);
        // Page scripts reach jsBridge under the name "qbank".
        webView.addJavascriptInterface(jsBridge, "qbank");
        // Web contents debugging follows the app's FLAG_DEBUGGABLE bit.
        X5WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 设置webview的属性
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no size cap on the app cache.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance has to run before getInstance can return the sync manager.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        setViewText(containerContent, "", -1, 0);
    }

    // 应用状态检查
    private boolean checkAppState() {
        // Casts the Application to CustomApplication, so this throws ClassCastException under any
        // other application class.
        return ((CustomApplication) getApplication()).isAppReady();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> list) {
        // Assigning inside add() keeps the field and the registered presenter the same object.
        list.add(presenter = new SplashAdPresenter(this));
    }
}
