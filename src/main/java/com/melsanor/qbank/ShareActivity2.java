/*
 * Presents one piece of shared content, either a remote image or a web page, and lets the user
 * save it to storage or send it to a share target. The intent's share info decides which view is
 * built, and each button stores its target in shareMedia before the storage permission check runs.
 * When the check passes, a background job writes the image to a file, and handleResultPath either
 * shares that file or reports the save. Share and settings results come back through
 * onActivityResult, which logs the share, may prompt for a rating, or re-runs the permission
 * check.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.ui.ScaleFrameLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.qbank.utils.ShareUtils;
import com.melsanor.tbs.X5WebView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ShareActivity2 extends BaseActivity {

    /**
     * Request code for the app-settings screen opened after permissions are denied.
     * onActivityResult matches it to re-run only the permission check, without starting a share.
     */
    private static final int REQUEST_CODE_PERMISSION_SETTING = 50001;

    @BindView(R.id.containerContent)
    RelativeLayout containerContent;

    @BindView(R.id.containerIcon)
    LinearLayout containerIcon;

    @BindView(R.id.btnWechat)
    ScaleFrameLayout btnWechat;

    @BindView(R.id.btnFriendCircle)
    ScaleFrameLayout btnFriendCircle;

    @BindView(R.id.btnQQ)
    ScaleFrameLayout btnQQ;

    @BindView(R.id.btnQzone)
    ScaleFrameLayout btnQzone;

    @BindView(R.id.btnSave)
    ScaleFrameLayout btnSave;

    @BindView(R.id.btnClose)
    View btnClose;

    /**
     * Created only for the "screenshot" type and stays null for "picture", which is why onDestroy
     * checks it before destroying it.
     */
    X5WebView webView;

    private ShareInfo shareInfo;
    /**
     * Base file name, made on the first save or share and kept for the life of this activity, so
     * later taps write to the same base path.
     */
    private String screenshotName;
    /**
     * Target of the button tapped last; null means save only. handleResultPath reads it after the
     * background job ends, so a tap while a job runs changes where that job's result goes.
     */
    private SHARE_MEDIA shareMedia;
    /**
     * Makes showShareError inflate the error layout at most once, even when the page reports more
     * than one error.
     */
    private boolean errorShown;
    /**
     * Holds the pending save or share job so onDestroy can dispose it and its callback won't touch
     * views after the activity is gone.
     */
    private io.reactivex.disposables.Disposable shareTask;

    /**
     * This screen has no presenters, so the list is left as is.
     */
    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Views must be bound before setupShareButtons, because it adds content to
        // containerContent and subscribes to the buttons.
        ButterKnife.bind(this);
        readIntent();
        // readIntent calls finish() on bad input, and shareInfo may then be null, so setup is
        // skipped to avoid using it.
        if (!isFinishing()) {
            setupShareButtons();
        }
    }

    @Override
    protected void onDestroy() {

        // Disposing drops the job's result, so handleResultPath never runs on a destroyed
        // activity.
        if (shareTask != null) {
            shareTask.dispose();
            shareTask = null;
        }

        // Lets the share SDK drop what it holds for this activity.
        UMShareAPI.get(this).release();

        // Frees the web view's resources; for the picture type there is nothing to free.
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Reads the "KEY_CONTENT" extra into shareInfo. If the extra is missing, a toast is shown and
     * the activity finishes with shareInfo still null. If the extra is present but its type is
     * empty, the activity finishes the same way, but shareInfo is set.
     */
    private void readIntent() {

        Intent intent = getIntent();
        Serializable serializable = (Serializable) intent.getParcelableExtra("KEY_CONTENT");
        if (serializable == null) {
            showToast(getString(R.string.error_data));
            finish();
        } else {
            shareInfo = (ShareInfo) serializable;

            if (TextUtils.isEmpty(shareInfo.getType())) {
                showToast(getString(R.string.error_data));
                finish();
            }
        }
    }

    /**
     * Builds the content for the two supported types, each needing a non-empty URL. Any other case
     * finishes and returns before the buttons are wired. Every share button sets shareMedia and
     * then calls checkPermissionAndShare(false). throttleFirst passes the first tap and drops the
     * rest for 1000 ms, so taps at 0 ms and 400 ms start one share, and a tap at 1200 ms starts
     * another.
     */
    private void setupShareButtons() {
        if ("picture".equals(shareInfo.getType()) && !TextUtils.isEmpty(shareInfo.getUrl())) {
            loadPictureShare();
        } else if ("screenshot".equals(shareInfo.getType()) && !TextUtils.isEmpty(shareInfo.getUrl())) {
            initWebView();
            // Index 0 makes the web view the first child, so it is drawn beneath the other
            // children of the container.
            containerContent.addView(webView, 0);
            webView.loadUrl(shareInfo.getUrl());
        } else {
            showToast(getString(R.string.error_data));
            finish();
            return;
        }

        RxView.clicks(btnWechat)
              .throttleFirst(1000, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      shareMedia = SHARE_MEDIA.WEIXIN;
                      checkPermissionAndShare(false);
                  }
              });

        RxView.clicks(btnFriendCircle)
              .throttleFirst(1000, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                      checkPermissionAndShare(false);
                  }
              });

        RxView.clicks(btnQQ)
              .throttleFirst(1000, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      shareMedia = SHARE_MEDIA.QQ;
                      checkPermissionAndShare(false);
                  }
              });

        RxView.clicks(btnQzone)
              .throttleFirst(1000, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      shareMedia = SHARE_MEDIA.QZONE;
                      checkPermissionAndShare(false);
                  }
              });

        RxView.clicks(btnSave)
              .throttleFirst(1000, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      // A null target sends the flow down the save branch of handleResultPath.
                      shareMedia = null;
                      checkPermissionAndShare(false);
                  }
              });

        // Close uses a shorter 300 ms window, since finishing twice has no effect worth guarding
        // for long.
        RxView.clicks(btnClose).throttleFirst(300, TimeUnit.MILLISECONDS)
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                      finish();
                  }
              });
    }

    /**
     * Puts a centered ImageView with id R.id.target at the bottom of the container, then loads the
     * URL into it with Glide, caching both source and result on disk. The picture branch of the
     * save job later fetches the same URL through Glide. Both listener callbacks return false, so
     * Glide still sets the drawable or the error state on the view. A failure hides the loading
     * view and may show the error screen. Success moves the close button onto the image's corner.
     */
    private void loadPictureShare() {
        ImageView imageView = new ImageView(this);
        imageView.setId(R.id.target);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        containerContent.addView(imageView, 0);

        // 320 dp in pixels, passed as the override width so the decoded image is sized for this
        // screen.
        int size = DensityUtils.dpToPx(this, 320.0F);

        com.bumptech.glide.Glide.with(this).load(shareInfo.getUrl())
                        .apply(new com.bumptech.glide.request.RequestOptions().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL)
                                      .override(size, 0))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                hideLoading();
                                showShareError();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                                hideLoading();
                                alignCloseButton();

                                return false;
                            }
                        })
                        .into(imageView);

        setViewText(containerContent, "", -1, 0);
    }

    /**
     * Anchors the close button to the top and right/end edges of whichever view has id
     * R.id.target, which is the image or the web view. It runs only after the content has loaded,
     * so the anchor has its final size. The button is removed first because Android throws if a
     * view that still has a parent is added again. Re-adding it also puts it last among its
     * parent's children, so it is drawn on top.
     */
    private void alignCloseButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.target);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.target);
        params.addRule(RelativeLayout.ALIGN_END, R.id.target);

        ViewGroup parent = (ViewGroup) btnClose.getParent();
        parent.removeView(btnClose);
        parent.addView(btnClose, params);
    }

    private void initWebView() {
        webView = new X5WebView(this);
        webView.setId(R.id.target);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Returning true marks long presses as handled, so the web view's own long-press behaviour
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLayoutParams(params);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            // The page is done, so the loading view goes away and the close button is pinned to
            // the page's corner.
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading();
                alignCloseButton();
            }

            // This older callback carries no request, so any error it reports is treated as a
            // failure of the whole share.
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                showShareError();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures count. A failed sub-resource, such as one image on the
                // page, leaves the page in place.
                if (webResourceRequest.isForMainFrame()) {
                    showShareError();
                }
            }
        });

        // Each override here only calls super, so progress, confirm and alert keep their default
        // behaviour.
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

        // 添加 js 交互接口
        JsBridge jsBridge = new JsBridge(this);
        // Page scripts reach the bridge's exposed methods through a global object named "qbank".
        webView.addJavascriptInterface(jsBridge, "qbank");

        // Remote debugging of the web view is on only when the app is built with the debuggable
        // flag.
        webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no app-level limit on the cache size.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (private) creates the folder inside the app's own data directory if
        // it does not exist yet.
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // getInstance needs a prior createInstance, so the order of these two calls matters.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        setViewText(containerContent, "", -1, 0);
    }

    /**
     * Acts only for the key "PracticeReport_2_4_2", and only once. It hides the share icons,
     * clears the content, and shows the error layout, whose refresh button is relabelled to close
     * the activity. For every other key a load error changes nothing here, so whatever was
     * rendered stays on screen.
     */
    private void showShareError() {
        if ("PracticeReport_2_4_2".equals(shareInfo.getKey()) && !errorShown) {
            errorShown = true;
            // INVISIBLE, unlike GONE, keeps the icon row's space, so the layout does not shift.
            containerIcon.setVisibility(View.INVISIBLE);
            containerContent.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.layout_error, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            containerContent.addView(view);

            TextView tvError = (TextView) view.findViewById(R.id.tvError);
            tvError.setText(R.string.error_share);

            TextView tvRefresh = (TextView) view.findViewById(R.id.tvRefresh);
            tvRefresh.setText(R.string.dialog_btn_close);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Logs an analytics event for the "UserReport" and training-plan keys, picking the save or
     * share event by whether shareMedia is null, and then asks for permissions. The redirect flag
     * is true when the user comes back from system settings. In that case a full grant only ends
     * the check, and the user must tap again to act, while a denial shows the dialog again.
     */
    private void checkPermissionAndShare(final boolean redirectFromPermissionSetting) {

        if ("UserReport".equals(shareInfo.getKey())) {
            if (shareMedia == null) {
                Analytics.onEvent(this, "my_studydata_save",
                        "我的-进入学习记录-保存相册");
            } else {
                Analytics.onEvent(this, "my_studydata_share",
                        "我的-进入学习记录-分享按钮");
            }
        } else if ("training_plan_normal".equals(shareInfo.getKey())
                || "training_plan_7".equals(shareInfo.getKey())
                || "training_plan_14".equals(shareInfo.getKey())
                || "training_plan_21".equals(shareInfo.getKey())) {
            if (shareMedia == null) {
                Analytics.onEvent(this, "studyplan21_result_save",
                        "21天学习计划-成绩单-保存到相册");
            } else {
                Analytics.onEvent(this, "studyplan21_result_share",
                        "21天学习计划-成绩单-分享");
            }
        }

        RxPermissions permissions = new RxPermissions(this);
        // Location permissions are requested too, but the check below does not include them, so
        // denying location does not block saving or sharing.
        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The combined flag from the request is not used. Instead, these five
                        // permissions are checked one by one, and all must be granted.
                        boolean ok = permissions.isGranted((Manifest.permission.READ_EXTERNAL_STORAGE))
                                && permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && permissions.isGranted(Manifest.permission.ACCESS_NETWORK_STATE)
                                && permissions.isGranted(Manifest.permission.ACCESS_WIFI_STATE)
                                && permissions.isGranted(Manifest.permission.INTERNET);
                        if (ok) {
                            if (!redirectFromPermissionSetting) {
                                saveOrShareScreenshot();
                            }
                        } else {
                            // Oups permission denied
                            showDialog(false, "",
                                    getString(R.string.request_permission_storage),
                                    Gravity.CENTER,
                                    getString(R.string.open_setting),
                                    getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();

                                            // Opens this app's page in system settings. The
                                            // request code brings the user back through
                                            // onActivityResult, which re-runs the check.
                                            new ActivityLauncher.Builder(ShareActivity2.this)
                                                    .action(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                    .data(Uri.fromParts("package", getPackageName(), null))
                                                    .requestCode(REQUEST_CODE_PERMISSION_SETTING)
                                                    .launch();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                        }
                                    }, null);
                        }
                    }
                });
    }

    /**
     * Writes the content to a file under a base path from FileUtils. An empty base path goes
     * straight to handleResultPath as a failure. Every failure inside the worker is turned into an
     * empty result path instead of an error, so handleResultPath only has to test for an empty
     * string. The screenshot type saves as "<base>.png", and the picture type uses the extension
     * found in the image's own bytes.
     */
    private void saveOrShareScreenshot() {
        if (TextUtils.isEmpty(screenshotName)) {
            // The name ends in the current time in milliseconds, so names differ between activity
            // instances.
            screenshotName = "screenshot_qbank_" + System.currentTimeMillis();
        }

        String path = FileUtils.getScreenshotPath(screenshotName);
        if (TextUtils.isEmpty(path)) {
            handleResultPath("");
        } else {
            showLoadingDialog();
            // The page is captured here on the main thread, because WebView calls must be made on
            // the UI thread. Only the resulting Picture is handed to the worker thread.
            final Picture captured = "screenshot".equals(shareInfo.getType()) ? webView.capturePicture() : null;
            // observeOn(io) moves the flatMap below onto an I/O thread, so file writing and
            // downloading stay off the main thread.
            shareTask = Flowable.just(path)
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap(new io.reactivex.functions.Function<String, org.reactivestreams.Publisher<String>>() {
                                    @Override
                                    public org.reactivestreams.Publisher<String> apply(String s) throws Exception {

                                        FileOutputStream output = null;
                                        String realPath = "";
                                        try {
                                            if ("screenshot".equals(shareInfo.getType())) {
                                                Picture picture = captured;
                                                if (picture == null) {
                                                    return Flowable.just("");
                                                }

                                                int w = picture.getWidth(), h = picture.getHeight();
                                                // createBitmap throws for a zero width or height,
                                                // such as a page that rendered nothing, so that case
                                                // ends as an empty result instead.
                                                if (w <= 0 || h <= 0) {
                                                    return Flowable.just("");
                                                }

                                                // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 5000
                                                // page needs 1080 × 5000 × 4 = 21,600,000 bytes,
                                                // about 21.6 MB, before compression.
                                                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                                picture.draw(new Canvas(bitmap));

                                                if (bitmap != null) {
                                                    realPath = path + ".png";
                                                    output = new FileOutputStream(realPath);
                                                    // PNG is lossless, so the quality value of 100 has
                                                    // no effect. A false return means the write failed
                                                    // and yields an empty path.
                                                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                                                        return Flowable.just(realPath);
                                                    } else {
                                                        return Flowable.just("");
                                                    }
                                                } else {
                                                    return Flowable.just("");
                                                }
                                            } else if ("picture".equals(shareInfo.getType())) {

                                                // get() blocks the I/O thread until Glide has the
                                                // file in its disk cache. The earlier display load
                                                // used DiskCacheStrategy.ALL, so the source is often
                                                // already there.
                                                File file = com.bumptech.glide.Glide.with(ShareActivity2.this)
                                                                            .downloadOnly()
                                                                            .load(shareInfo.getUrl())
                                                                            .submit()
                                                                            .get();

                                                // The stream is used only to read the file's header,
                                                // and it is closed in finally even if detection
                                                // throws.
                                                FileInputStream input = new FileInputStream(file);
                                                String ext;
                                                try {
                                                    ext = FileUtils.detectImageExtension(input);
                                                } finally {
                                                    input.close();
                                                }
                                                // For example, a detected "png" gives "<base>.png",
                                                // and "unknown" gives "<base>.jpg".
                                                realPath = path + "." + ("unknown".equals(ext) ? "jpg" : ext);

                                                // moveFile signals success with a non-empty return,
                                                // and only then is the target path reported.
                                                if (!TextUtils.isEmpty(FileUtils.moveFile(file, new File(realPath))))
                                                    return Flowable.just(realPath);
                                                else
                                                    return Flowable.just("");
                                            } else {
                                                return Flowable.just("");
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            return Flowable.just("");
                                        } finally {
                                            // Closed here on every path, whether or not compress
                                            // succeeded.
                                            if (output != null) {
                                                try {
                                                    output.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                })
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String resultPath) throws Exception {
                                        handleResultPath(resultPath);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        handleResultPath("");
                                    }
                                });
        }
    }

    /**
     * Shows the rating prompt at most once per app version name. For example, on the first share
     * in version "2.0", neither stored value equals "2.0", so both are set to "2.0" and the prompt
     * appears. On every later call in "2.0", the first check returns at once. After an update to
     * "2.1", the prompt can show once more.
     */
    public void promptRating() {
        PreferenceHelper pref = new PreferenceHelper(this);
        String versionApp = DeviceInfo.getVersionName(this);
        String versionShowed = pref.getString("PREF_APPRAISE_VER_HAD_SHOWN");

        if (versionApp.equals(versionShowed)) return; // ignore it

        String versionFirstShare = pref.getString("PREF_APPRAISE_VER_FIRST_SHARE");
        if (versionApp.equals(versionFirstShare))
            return; // the share is not the first time

        //记录第一回的分享version
        pref.putString("PREF_APPRAISE_VER_FIRST_SHARE", versionApp);

        //记入版本
        pref.putString("PREF_APPRAISE_VER_HAD_SHOWN", versionApp);

        AppraiseHelper.show(this);
    }

    /**
     * Ends the loading dialog, then acts on the stored target. With a target, an empty path shows
     * a share-failed toast, and a real path hands the file and the share description to
     * ShareUtils. With no target, the save result is shown in a toast with the path, and the
     * rating prompt may follow. Both empty-path branches return early, so only real files reach
     * the media scanner.
     */
    private void handleResultPath(String resultPath) {
        dismissLoadingDialog();
        // resultPath is the realPath of captured screenshot
        if (shareMedia != null) {

            if (TextUtils.isEmpty(resultPath)) {
                showToast(getString(R.string.share_failed));
                return;
            } else {
                File shareImage = new File(resultPath);
                ShareUtils.shareImage(this, shareInfo.getDesc(), shareImage, shareMedia);
            }

        } else {

            if (TextUtils.isEmpty(resultPath)) {
                showToast(getString(R.string.save_failed));
                return;
            } else {
                showToast(getString(R.string.save_success) + ": " + resultPath);

                promptRating();
            }
        }

        notifyMediaScanner(resultPath);
    }

    /**
     * Asks the system media scanner to index the new file, so it shows up in gallery apps.
     */
    private void notifyMediaScanner(String realPath) {
        Uri uri = Uri.fromFile(new File(realPath));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Reads the readiness flag from the application object, which must be a CustomApplication for
     * this cast to work.
     */
    private boolean isAppReady() {
        return ((CustomApplication) getApplication()).isAppReady();
    }


    /**
     * Every result goes to the share SDK first so it can finish its own flow. After request codes
     * 10103 or 10104, a "share_amount" event is logged with the signed-in uid, or "0" when there
     * is no account or uid, and the rating prompt may show. A return from the settings screen
     * re-runs the permission check in redirect mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103 || requestCode == 10104) {
            LoginInfo loginInfo = SessionManager.getInstance(this).getAccountInfo();
            String uid;
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.getUid())) {
                uid = "0";
            } else {
                uid = loginInfo.getUid();
            }
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            Analytics.onEventWithParams(this, "share_amount", params);


            promptRating();
        } else if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            checkPermissionAndShare(true);
        }

    }

}
