/*
 * Shares a web page or an image through the UMeng social SDK after asking for storage and network
 * permissions. shareWeb and shareWebUrlThumb build a UMWeb with a resource or URL thumbnail and
 * open the share board for the four default platforms. shareImage sends a UMImage straight to one
 * given platform without the board. All three go through share2, which requests permissions with
 * RxPermissions and builds the ShareAction only once every permission is granted. A successful
 * share logs an analytics event with the user id and can show the appraisal prompt once per app
 * version.
 */
package com.melsanor.qbank.utils;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.analytics.Analytics;
import com.melsanor.qbank.bean.LoginInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.util.HashMap;

/**
 * 分享
 */
public class ShareUtils {
    /**
     * These are the platforms offered on the share board for both web shares, and their order here
     * is the order passed to setDisplayList.
     */
    private static final SHARE_MEDIA[] DEFAULT_PLATFORMS = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    public static void shareWeb(final Activity activity, String url, String title, int thumbRes, String description) {
        // A null or empty URL ends the call, while title and description are passed on as given.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // Only a positive resource id adds a thumbnail, so callers pass 0 for none.
        if (thumbRes > 0) web.setThumb(new UMImage(activity, thumbRes));

        share2(activity, web, DEFAULT_PLATFORMS, true);
    }

    public static void shareWebUrlThumb(final Activity activity, String url, String title, String thumbUrl, String description) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // An empty thumbUrl leaves the web card without a thumbnail.
        if (!TextUtils.isEmpty(thumbUrl)) web.setThumb(new UMImage(activity, thumbUrl));

        share2(activity, web, DEFAULT_PLATFORMS, true);
    }

    /** 图片分享：只分享到单一平台 */
    public static void shareImage(final Activity activity, String content, File file, SHARE_MEDIA platform) {
        // A null file ends the call. The platform is wrapped in a one-element array because share2
        // without the board uses only platforms[0].
        if (file == null) {
            return;
        }

        UMImage image = new UMImage(activity, file);
        image.setDescription(content);

        share2(activity, image, new SHARE_MEDIA[]{platform}, false);
    }

    /** 先申请所需权限，获得授权后再分享 */
    private static void share2(final Activity activity, final UMediaObject mediaObject, final SHARE_MEDIA[] platforms, final boolean showBoard) {
        if (mediaObject == null) {
            return;
        }

        // RxPermissions emits one Boolean that is true only when all listed permissions are
        // granted, and a denial ends the share without any message.
        new RxPermissions(activity).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET
        ).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    return;
                }

                ShareAction shareAction = new ShareAction(activity);
                // Only UMWeb and UMImage are handled, and any other media type returns without
                // sharing.
                if (mediaObject instanceof UMWeb) {
                    shareAction.withMedia((UMWeb) mediaObject);
                } else if (mediaObject instanceof UMImage) {
                    shareAction.withMedia((UMImage) mediaObject);
                } else {
                    return;
                }
                shareAction.setCallback(new UMShareListener() {
                            // 分享开始的回调
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            // 分享成功的回调
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                String uid;
                                // Falls back to uid "0" when no account is stored or its uid is
                                // empty, so the analytics event always carries a uid.
                                LoginInfo loginInfo = SessionManager.getInstance(activity).getAccountInfo();
                                if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUid())) {
                                    uid = String.valueOf(loginInfo.getUid());
                                } else {
                                    uid = "0";
                                }
                                HashMap<String, String> paramMap = new HashMap<>();
                                paramMap.put("uid", uid);
                                Analytics.onEvent(activity, "share_amount", paramMap);

                                PreferenceHelper prefs = new PreferenceHelper(activity);
                                String curVer = DeviceInfo.getVersionName(activity);
                                // The prompt shows only when the current version matches neither
                                // stored preference, and both are then set to it. Example: the
                                // first success on version A stores A in both and shows the
                                // prompt. The next success on A finds a match and skips it. After
                                // an update to version B, it shows once again.
                                if (!curVer.equals(prefs.getString("PREF_APPRAISE_VER_HAD_SHOWN"))
                                        && !curVer.equals(prefs.getString("PREF_APPRAISE_VER_FIRST_SHARE"))) {
                                    // set succ ver
                                    prefs.putString("PREF_APPRAISE_VER_FIRST_SHARE", curVer);
                                    // set had shown
                                    prefs.putString("PREF_APPRAISE_VER_HAD_SHOWN", curVer);
                                    AppraiseHelper.show(activity);
                                }
                            }

                            // 分享失败的回调
                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }

                            // 分享取消的回调
                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        });
                // With the board, the user picks from all given platforms; the board gets a white
                // background, circular item icons and the Chinese title and cancel labels set
                // below.
                if (showBoard) {
                    int blueColor = Color.parseColor("#7D879B");
                    ShareBoardConfig config = new ShareBoardConfig()
                            .setShareboardBackgroundColor(Color.WHITE)
                            .setTitleText("分享到")
                            .setTitleTextColor(blueColor)
                            .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR, 360)
                            .setMenuItemTextColor(blueColor)
                            .setIndicatorVisibility(false)
                            .setStatusBarHeight(100)
                            .setCancelButtonText("取消") // 设置取消按钮文字内容
                            .setCancelButtonBackground(Color.parseColor("#EFEFF4"))
                            .setCancelButtonTextColor(blueColor); // 设置取消按钮文字颜色

                    shareAction.setDisplayList(platforms).open(config);
                } else {
                    // Without the board, sharing goes straight to the first platform, and any
                    // extra array entries are ignored.
                    shareAction.setPlatform(platforms[0]).share();
                }
            }
        });
    }
}
