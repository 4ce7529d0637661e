/*
 * Fetches share details from the server for a share key and token, tagged with the app's channel
 * from manifest meta-data, then performs the share the reply asks for. For a link reply, an empty
 * url, title or description is replaced with a fixed fallback, and the result is handed to
 * ShareUtils. Picture and screenshot replies open ShareActivity2 with the ShareInfo attached. The
 * two-argument share always shows the loading dialog by passing showProgress as true.
 */
package com.melsanor.qbank.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.R;
import com.melsanor.qbank.ShareActivity2;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.ShareContract;
import com.melsanor.qbank.repository.ShareRepository;
import com.melsanor.qbank.utils.ShareUtils;

public class SharePresenter<T extends UiContract.DialogView> extends BasePresenter<T> implements ShareContract.SharePresenter {

    /**
     * Held through the ShareContract.ShareModel interface, and the constructor assigns a
     * ShareRepository.
     */
    private ShareContract.ShareModel shareRepository;

    public SharePresenter(Context context) {
        super(context);
        shareRepository = new ShareRepository(context);
    }

    /**
     * "link" shares a web page; "picture" and "screenshot" both open ShareActivity2. A null
     * ShareInfo or any other type does nothing beyond dismissLoadingDialog().
     */
    @Override
    public void share(final String shareKey, final String shareToken, final boolean showProgress) {

        // The channel is read before the request is built, and it is the empty string when the
        // package lookup throws NameNotFoundException.
        final String channelName = getChannelName();
        addDisposable(
                shareRepository.fetchShareInfo(
                        shareKey,
                        channelName,
                        shareToken,
                        new ResponseCallback<ShareInfo>() {
                            @Override
                            public void onStart() {
                                // Only the progress flag decides whether a dialog appears; the
                                // request runs either way.
                                if (showProgress) {
                                    getView().showLoadingDialog();
                                }
                            }

                            @Override
                            public void onCancel() {
                                getView().dismissLoadingDialog();
                            }

                            @Override
                            public void onNext(ShareInfo shareInfo) {
                                // dismissLoadingDialog() runs in every terminal callback, including
                                // onComplete, even when showProgress was false and showLoadingDialog()
                                // never ran.
                                getView().dismissLoadingDialog();
                                System.out.println("====onSuccess");
                                if (shareInfo != null) {
                                    // Type matching is exact and case-sensitive through
                                    // String.equals, so "Link" or a null type matches no branch.
                                    if ("link".equals(shareInfo.getType())) {
                                        String webUrl;
                                        // An empty or null url falls back to
                                        // QbankConstants.downloadUrl(). The title and description
                                        // below use the same empty check, each with fixed fallback
                                        // text.
                                        if (TextUtils.isEmpty(shareInfo.getUrl())) {
                                            webUrl = QbankConstants.downloadUrl();
                                        } else {
                                            webUrl = shareInfo.getUrl();
                                        }
                                        String title;
                                        if (TextUtils.isEmpty(shareInfo.getTitle())) {
                                            title = "推荐一个可以免费面试学习的教师考证刷题必备神器";
                                        } else {
                                            title = shareInfo.getTitle();
                                        }
                                        String des;
                                        if (TextUtils.isEmpty(shareInfo.getDesc())) {
                                            des = "刷题、面试、记笔记、当教师APP 助你轻松取得教师资格证";
                                        } else {
                                            des = shareInfo.getDesc();
                                        }
                                        // Without an icon URL, the bundled ic_icon_share drawable
                                        // is the thumbnail; otherwise the remote icon URL is used.
                                        // Both casts require the presenter to have been built with
                                        // an Activity context, or a ClassCastException is thrown.
                                        if (TextUtils.isEmpty(shareInfo.getIconUrl())) {
                                            ShareUtils.shareWeb((Activity) (getViewContext()), webUrl, title, R.drawable.ic_icon_share, des);
                                        } else {
                                            ShareUtils.shareWebUrlThumb((Activity) (getViewContext()), webUrl, title, shareInfo.getIconUrl(), des);
                                        }
                                    } else if ("picture".equals(shareInfo.getType())) {
                                        openShareActivity(shareInfo);
                                    } else if ("screenshot".equals(shareInfo.getType())) {
                                        openShareActivity(shareInfo);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiException exeption) {
                                // Errors close the dialog first, then report through showApiError,
                                // and no share is attempted.
                                getView().dismissLoadingDialog();
                                getView().showApiError(exeption);
                            }

                            @Override
                            public void onComplete() {
                                getView().dismissLoadingDialog();

                            }
                        }));
    }

    @Override
    public void share(String type, String knowledge) {
        share(type, knowledge, true);
    }

    private String getChannelName() {
        String channelName = "";
        try {
            ApplicationInfo applicationInfo = getViewContext().getPackageManager().getApplicationInfo(getViewContext().getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL string from the application's manifest meta-data, fetched
            // with GET_META_DATA. Only NameNotFoundException is caught.
            channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return channelName;
    }


    private void openShareActivity(ShareInfo shareInfo) {
        // Passes the ShareInfo as a Parcelable under KEY_CONTENT and uses R.anim.stay for both
        // animations of the transition.
        new ActivityLauncher(getViewContext())
                .setTargetClass(ShareActivity2.class)
                .putParcelable("KEY_CONTENT", shareInfo)
                .setAnimations(R.anim.stay, R.anim.stay)
                .build()
                .start();
    }
}
