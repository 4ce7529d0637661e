/*
 * Extends the base browser screen for news pages and attached documents. It records analytics on
 * entry, maps ntce news links to news page URLs, adds a JavaScript bridge, and builds a toolbar
 * with back and share buttons. When a link points to a file type the TBS reader supports, the file
 * is downloaded with RxDownload into a cache folder and shown in a TbsReaderView that replaces the
 * web content; the share button is hidden meanwhile. Each download is tracked in two maps: one
 * from save name to its subscription, and one from status consumer to its Mission, so the consumer
 * can find its own mission and both entries can be cleared when it ends. The share flag comes from
 * launch extras and survives recreation through saved state.
 */
package com.melsanor.qbank;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.google.gson.Gson;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.utils.CacheInfo;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.ShareUtils;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.tbs.BrowserActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Normal;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Suspend;
import zlc.season.rxdownload3.core.Waiting;

public class NewsBrowserActivity extends BrowserActivity {

    /**
     * Toolbar wrapper built in createHeaderView; it is null before that, which updateTitle checks.
     */
    private ToolbarMenuHelper               header;

    public static final String              SHARE_VISIBLE_KEY = "KEY_SHARE_VISIBLE";

    /**
     * Whether sharing is offered; it takes effect only while no reader view is showing.
     */
    private boolean                         shareVisible      = true;

    private JsBridge                        jsBridge;

    private SharePresenter                  shareHelper;
    /**
     * Live download subscriptions keyed by Mission save name; the map is created on the first
     * openDocument.
     */
    Map<String, Disposable>                 downloadDisposables;
    /**
     * Maps each status consumer to its Mission, so the consumer can look itself up with this.
     */
    Map<Consumer<Status>, Mission>                     consumerMissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics run only for pages under the fixed site prefix. For news URLs, the text after
        // the last '?' is split on '&' and then '=', and only pairs with exactly two parts are
        // kept, so "a=1&b&c=2=3" gives {a=1}.
        if (pageUri != null && pageUri.toString().contains("https://ntce.example/ntce-c/")) {
            Map<String, String> query = null;
            String url = pageUri.toString();
            if (url.startsWith(QbankConstants.newsUrl(""))) {
                int idx = url.lastIndexOf("?");
                String queryString = null;
                if (idx >= 0) {
                    queryString = url.substring(idx + 1);
                }
                if (!TextUtils.isEmpty(queryString)) {
                    String[] params = queryString.split("&");
                    if (params != null && params.length > 0) {
                        query = new HashMap<>();
                        for (String param : params) {
                            String[] kv_str = param.split("=");
                            if (kv_str != null && kv_str.length == 2) {
                                query.put(kv_str[0], kv_str[1]);
                            }
                        }
                    }
                }
            }
            // query is null for non-news URLs or when nothing follows '?'; the label is then built
            // from the URL with the prefix removed. A query with no valid pairs still yields an
            // empty map, and that map is what gets sent.
            if (query == null) {
                Analytics.onEvent(getBaseContext(), "news_detail", "资讯_进入资讯详情_" + pageUri.toString().replace("https://ntce.example/ntce-c/", ""));
            } else {
                Analytics.onEvent(getBaseContext(), "news_detail", query);
            }
        }
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The bridge is registered once, under the JavaScript name "qbank", even if initWebView
        // runs again.
        if (jsBridge == null) {
            jsBridge = new JsBridge(this);
            webView.addJavascriptInterface(jsBridge, "qbank");
        }
    }

    @Override
    protected String getUrlFromUri(Uri uri) {
        // A null or empty URI gives an empty URL.
        if (uri == null || TextUtils.isEmpty(uri.toString())) return "";

        String scheme = uri.getScheme();
        LogFacade.debug("scheme: " + scheme);
        LogFacade.debug("host: " + uri.getHost());
        LogFacade.debug("path: " + uri.getPath());

        String url = uri.toString();

        LogFacade.debug("url: " + uri);
        // A news-scheme URI with infoId 42 becomes QbankConstants.newsUrl("42") and sets the
        // news-detail title; a missing infoId falls through to the base mapping.
        if ("ntce".equals(scheme) && url.startsWith("ntce://news")) {
            String newsId = uri.getQueryParameter("infoId");
            if (!TextUtils.isEmpty(newsId)) {
                pageTitle = getString(R.string.title_news_detail);
                return QbankConstants.newsUrl(newsId);
            }
        }
        return super.getUrlFromUri(uri);
    }

    @Override
    protected View createHeaderView() {
        View header = LayoutInflater.from(NewsBrowserActivity.this).inflate(R.layout.header_btn_layout, null);

        this.header = new ToolbarMenuHelper<>(NewsBrowserActivity.this, header);

        this.header.setTitle(pageTitle);
        this.header.setNavigationButton(R.drawable.ic_back,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Added last; the button's state depends on shareVisible and readerView at this moment.
        addShareButton();

        return header;
    }

    private void addShareButton() {
        // Both conditions must hold. With a reader view showing or sharing disabled, the menu
        // slots are cleared to NO_ICON instead. This runs again whenever the reader view opens or
        // closes.
        if (shareVisible && readerView == null) {
            this.header.setHeaderMenus(R.id.NO_ICON, "", null, R.drawable.ic_share, getString(R.string.menu_share),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read at click time, so the share follows in-page
                            // navigation.
                            String url = webView.getUrl();
                            Map<String, String> query = null;
                            String queryJson = null;
                            // News URLs are parsed as in onCreate and shared through
                            // SharePresenter, with the pairs as JSON or null when no query exists.
                            // Other pages are shared as a web link, using the page title or a
                            // fixed fallback title.
                            if (url.startsWith(QbankConstants.newsUrl(""))) {
                                int idx = url.lastIndexOf("?");
                                String queryString = null;
                                if (idx >= 0) {
                                    queryString = url.substring(idx + 1);
                                }
                                if (!TextUtils.isEmpty(queryString)) {
                                    String[] params = queryString.split("&");
                                    if (params != null && params.length > 0) {
                                        query = new HashMap<>();
                                        for (String param : params) {
                                            String[] kv_str = param.split("=");
                                            if (kv_str != null && kv_str.length == 2) {
                                                query.put(kv_str[0], kv_str[1]);
                                            }
                                        }
                                        queryJson = new Gson().toJson(query);
                                    }
                                }
                                shareHelper.share("ShareNews", queryJson);
                            } else {
                                String title = TextUtils.isEmpty(webView.getTitle()) ? "来自当教师App的走心分享" : webView.getTitle();
                                ShareUtils.shareWeb(NewsBrowserActivity.this, url, title, 0, "刷题、面试、记笔记、当教师APP 助你轻松取得教师资格证");
                            }
                            // Analytics get the query map when one was parsed, otherwise a fixed
                            // label.
                            if (query == null) {
                                Analytics.onEvent(getBaseContext(), "news_detail_share", "资讯_进入资讯详情_分享");
                            } else {
                                Analytics.onEvent(getBaseContext(), "news_detail_share", query);
                            }
                        }
                    });
        } else {
            header.setHeaderMenus(R.id.NO_ICON, "", null, R.id.NO_ICON, "", null);
        }
    }

    @Override
    protected void parseExtras(Bundle bundle) {
        super.parseExtras(bundle);
        // The key is read and then removed from the bundle; when it is absent, sharing stays
        // visible.
        if (bundle.containsKey(SHARE_VISIBLE_KEY)) {
            shareVisible = bundle.getBoolean(SHARE_VISIBLE_KEY, true);
            bundle.remove(SHARE_VISIBLE_KEY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity keeps the flag. onRestoreInstanceState defaults to false
        // when the key is missing, while the launch default is true.
        outState.putBoolean(SHARE_VISIBLE_KEY, shareVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        shareVisible = savedInstanceState.getBoolean(SHARE_VISIBLE_KEY, false);
    }

    @Override
    protected void onDestroy() {
        // Every running download is disposed so no status callback reaches the views after
        // destruction; both maps are then cleared.
        if (downloadDisposables != null) {
            for (Disposable d : downloadDisposables.values()) {
                if (d != null && !d.isDisposed()) d.dispose();
            }
            downloadDisposables.clear();
        }
        if (consumerMissions != null) consumerMissions.clear();
        super.onDestroy();
    }

    @Override
    protected void updateTitle(String title, String url) {
        // Titles are left alone while a document is shown, because openDownloadedFile sets the
        // document's title. News URLs always get the fixed news-detail title.
        if (readerView == null && header != null) {
            if (url.startsWith(QbankConstants.newsUrl(""))) {
                header.setTitle(getString(R.string.title_news_detail));
            } else {
                header.setTitle(title);
            }
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> views) {
        // The presenter is kept in shareHelper for the share button and is also added to the
        // supplied list.
        views.add(shareHelper = new SharePresenter(NewsBrowserActivity.this));
    }

        @Override
    protected boolean canOpenFile(String url) {
                        // Documents open in-app only when the application reports TBS as enabled.
                        boolean isTbsEnabled = ((CustomApplication)getApplication()).isTbsEnabled();
            String extension = null;
        LogFacade.debug("isTbsEnabled = " + isTbsEnabled);
        if (!isTbsEnabled) {
            return false;
        } else {
            // An empty extension from CacheInfo means no document handling. Otherwise the first
            // character is dropped before TbsReaderView is asked whether the type is supported.
            extension = new CacheInfo(url).getExtension();
            if (TextUtils.isEmpty(extension)) {
                return false;
            } else {
                return TbsReaderView.isSupportExt(NewsBrowserActivity.this, extension.substring(1));
            }
        }
    }

        @Override
    protected void openDocument(String url) {
        CacheInfo info = new CacheInfo(url);
        String cacheDir = null;
                String extension = info.getExtension();
        // The support check is repeated here, so a URL that fails it does nothing, and the reader
        // view is not even shown.
        if (!TextUtils.isEmpty(extension)
                                && TbsReaderView.isSupportExt(NewsBrowserActivity.this, extension.substring(1))) {
            // The reader view is shown before the download starts, and the progress bar gives
            // feedback while the file arrives.
            showReaderView();
            cacheDir = info.getCacheDir();
            if (downloadDisposables == null) downloadDisposables = new HashMap<>();
            if (consumerMissions == null) consumerMissions = new HashMap<>();
            final Mission mission = new Mission(info.getUrl(), info.getFileName(), cacheDir);
            // Statuses arrive on the main thread. The consumer finds its mission by looking itself
            // up, and ignores statuses once its entry has been removed.
            Consumer<Status> consumer = new Consumer<Status>() {
                @Override
                public void accept(Status status) throws Exception {
                    Mission missionItem = consumerMissions.get(this);
                    if (missionItem != null) {
                        if (status instanceof Normal) {
                            LogFacade.debug("开始 Mission:" + missionItem.getSaveName());
                        } else if (status instanceof Suspend) {
                            LogFacade.debug("已暂停 Mission:" + missionItem.getSaveName());
                        } else if (status instanceof Waiting) {
                            LogFacade.debug("等待中 Mission:" + missionItem.getSaveName());
                        } else if (status instanceof Downloading) {
                            LogFacade.debug("下载中 Mission:" + missionItem.getSaveName() + " Download = " + status.formatDownloadSize() + ", Total = " + status.formatTotalSize());
                            long progress = 0;
                            // Percent downloaded, guarded against zero sizes; for example, 512 of
                            // 2048 bytes gives 25. At 100 the bar is hidden; otherwise it is shown
                            // and set.
                            if (status.getDownloadSize() != 0 && status.getTotalSize() != 0) progress = (status.getDownloadSize() * 100 / status.getTotalSize());
                            if (progress == 100) {
                                progressBar.setVisibility(View.INVISIBLE);
                            } else {
                                if (View.INVISIBLE == progressBar.getVisibility()) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                progressBar.setProgress((int) progress);
                            }
                        } else if (status instanceof Failed) {
                            LogFacade.debug("下载失败 Mission:" + missionItem.getSaveName());
                            progressBar.setVisibility(View.INVISIBLE);
                            // Cleanup and the error report run only while the subscription is
                            // still live, so a repeated Failed status reports once.
                            Disposable disposable = downloadDisposables.get(missionItem.getSaveName());
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                downloadDisposables.remove(missionItem.getSaveName());
                                consumerMissions.remove(this);
                                NewsBrowserActivity.this.showOpenError(missionItem);
                            }
                        } else if (status instanceof Succeed) {
                            LogFacade.debug("下载成功 Mission:" + missionItem.getSaveName());
                            progressBar.setVisibility(View.INVISIBLE);
                            Disposable disposable = downloadDisposables.get(missionItem.getSaveName());
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                downloadDisposables.remove(missionItem.getSaveName());
                                consumerMissions.remove(this);
                            }

                            // The file is opened on every Succeed status, whether or not the
                            // cleanup above ran.
                            NewsBrowserActivity.this.openDownloadedFile(missionItem);
                        }
                    }
                }
            };

            // The mapping must exist before subscribing, because a status arriving earlier would
            // find no mission and be ignored.
            consumerMissions.put(consumer, mission);
            Disposable disposable = zlc.season.rxdownload3.RxDownload.INSTANCE.create(mission,true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer);
            // Keyed by save name, so a second download with the same save name replaces the stored
            // subscription.
            downloadDisposables.put(mission.getSaveName(), disposable);
        }
    }

    @Override
    protected void showReaderView() {
        if (contentLayout != null) {
            // Removes every child after the first, then adds the reader view at full size (-1 is
            // MATCH_PARENT in both directions).
            while(contentLayout.getChildCount() > 1) {
                contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
            }

            readerView = new TbsReaderView(NewsBrowserActivity.this,NewsBrowserActivity.this);
            contentLayout.addView(readerView, new FrameLayout.LayoutParams(-1, -1));
            refreshContent(webView);
        }

        // With readerView now set, this call hides the share button.
        addShareButton();
    }

    @Override
    protected void closeReaderView() {
        super.closeReaderView();
        // Re-evaluates the share button after the base class closes the reader.
        addShareButton();
    }

    private void openDownloadedFile(Mission mission) {
        Bundle bundle = new Bundle();
        // The full path is the save folder plus the save name; tempPath is a separate export
        // directory, and both go into the bundle passed to openFile.
        String filePath = mission.getSavePath() + File.separator + mission.getSaveName();
        String tempPath = FileUtils.getExportStorageDir();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempPath);
        LogFacade.debug("filePath = " + filePath + ";tempPath = " + tempPath);

        if (readerView != null) {
            // preOpen must accept the extension before openFile is called. A refusal, a missing
            // reader view or any exception while opening all end in showOpenError.
            if (readerView.preOpen(com.welbefen.common.util.file.FileUtils.getExtension(mission.getSaveName()), false)) {
                try {
                    readerView.openFile(bundle);
                    readerView.setTag(mission.getUrl());
                    if (header != null) {
                        CacheInfo info = new CacheInfo(mission.getUrl());
                        // The title prefers the URL's name parameter, otherwise the display name,
                        // with everything from the last '.' removed, so "notes.v2.pdf" shows as
                        // "notes.v2".
                        String title = info.getQueryParameter("name");
                        if (TextUtils.isEmpty(title)) title = info.getDisplayName();
                        // strip the file extension from the shown title
                        title = (title.lastIndexOf('.') != -1) ? title.substring(0, title.lastIndexOf('.')) : title;
                        header.setTitle(title);
                    }
                    refreshContent(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOpenError(mission);
                }
            } else {
                showOpenError(mission);
            }
        } else {
            showOpenError(mission);
        }
    }

    private void showOpenError(Mission mission) {
        // A failure is only logged, and the reader view stays as it is.
        LogFacade.debug("打开文件失败 Mission:" + mission.getSaveName());
    }
}
