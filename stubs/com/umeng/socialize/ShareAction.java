// Stand-in for Umeng share's ShareAction: not the SDK itself. A plain stand-in that sends nothing
// anywhere: sharing needs the vendor's service and the platforms' client apps, so every share
// reports onStart and then onError to the callback, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private final Activity activity;
    private UMediaObject media;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /** Would show the share board; with no platform reachable, the first listed one reports the failure. */
    public void open(ShareBoardConfig config) {
        report(displayList != null && displayList.length > 0 ? displayList[0] : platform);
    }

    public void share() {
        report(platform);
    }

    private void report(final SHARE_MEDIA target) {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onError(target, new UnsupportedOperationException(
                        "share service not available: " + (media == null ? "no media" : media.toUrl())));
            }
        });
    }
}
