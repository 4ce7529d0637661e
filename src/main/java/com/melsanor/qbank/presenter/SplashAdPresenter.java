/*
 * Fetches the splash ad and shows it only after its content is ready, and separately keeps a
 * cached copy of the latest ad in preferences. fetchAd() hands the ad to handleSplash(). That
 * method drops ads that are missing, have show status 2, or fail the URL or date checks. It then
 * prepares content by show type: type 1 downloads the content file through Glide, and type 2 loads
 * the content URL as HTML and pre-downloads each image in it. refreshSplashAd() and closeAd() keep
 * the entry under PREF_AZD_SPLASH through the same preparation in cacheSplash(), and
 * clearSplashAd() removes it.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.google.gson.Gson;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.contract.AzdContract;
import com.melsanor.qbank.repository.AzdRepository;

import io.reactivex.Flowable;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressWarnings("all")
public class SplashAdPresenter<T extends AzdContract.View2 & UiContract.DialogView>
        extends BasePresenter<T>
        implements AzdContract.Presenter {

    /**
     * Holds the cached ad as JSON under PREF_AZD_SPLASH.
     */
    private PreferenceHelper preferences;
    /**
     * Handles the remote calls for fetching, refreshing, reporting and closing ads.
     */
    private AzdContract.Model repository;

    public SplashAdPresenter(Context context) {
        super(context);
        repository = new AzdRepository(context);
        preferences = new PreferenceHelper(getViewContext());
    }

    @Override
    public void fetchAd() {
        addDisposable(repository.fetchAzd(new ResponseCallback<BaseResult<Azd>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<Azd> result) {
                // result.data may be null; handleSplash returns early in that case.
                handleSplash(result.data);
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    private void handleSplash(final Azd ad) {
        if (ad == null) {
            return;
        }

        // An ad with show status 2 stops here; no content is prepared or shown.
        if (ad.getShowStatus() == 2) {
            return;
        }

        // url无效
        if (!ad.isUrlValid()) {
            return;
        }

        // 时间无效
        if (!ad.isDateValid(System.currentTimeMillis())) {
            return;
        }

        // 下载资源后再显示
        if (ad.getShowType() == 1) {
            // The download runs on the io scheduler, and its result is observed on the main thread
            // before the view is touched. A failed download comes back as a fresh Azd placeholder,
            // and the id check below is what tells a real ad from that placeholder.
            downloadAdResource(ad).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Azd>() {
                @Override
                public void accept(Azd azd) throws Exception {
                    // 下载文件失败，不显示广告
                    if (azd.getId() > 0) {
                        getView().showAzd(azd);
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                        /* 下载文件失败，不显示广告 */
                }
            });
        } else if (ad.getShowType() == 2) {
            // A failed fetch or image download reaches the empty error handler below, so nothing
            // is shown.
            prefetchImages(ad).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Azd>() {
                @Override
                public void accept(Azd azd) throws Exception {
                    if (azd.getId() > 0) {
                        // prefetchImages emits the same object it was given, so ad and azd refer
                        // to the same ad here.
                        getView().showAzd(ad);
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {

                }
            });
        }
    }

    /**
     * Emits the ad once each image in its HTML content has been fetched through Glide; an empty
     * content URL or an empty page emits the ad with nothing downloaded. The HTTP call and each
     * Glide get() block, which is why the work moves to the io scheduler. Any failure is emitted
     * as an error rather than replaced.
     */
    private Flowable prefetchImages(final Azd adv) {
        return Flowable.just(adv)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<Azd, org.reactivestreams.Publisher<Azd>>() {
                    @Override
                    public org.reactivestreams.Publisher<Azd> apply(final Azd adv) throws Exception {
                        if (!TextUtils.isEmpty(adv.getAdContent())) {

                            Request req = new Request.Builder().url(adv.getAdContent()).build();

                            // Blocks on the network; a thrown IO error ends the stream with an
                            // error.
                            String html = new OkHttpClient().newCall(req).execute().body().string();

                            if (!TextUtils.isEmpty(html)) {
                                for (String src : NoteDesc.getImagesFormHtml(html)) {
                                    // submit().get() waits for each image in turn, so the ad is
                                    // emitted only after the last image has been fetched.
                                    com.bumptech.glide.Glide.with(context.getApplicationContext()).downloadOnly().load(src).submit().get();
                                }
                                return Flowable.just(adv);
                            }
                        }

                        return Flowable.just(adv);
                    }
                });
    }

    /**
     * Downloads the ad's content file through Glide and emits the ad if the file exists. A missing
     * file or any failure is replaced by a fresh Azd, so this stream emits an item rather than an
     * error.
     */
    private Flowable downloadAdResource(final Azd adv) {
        return Flowable.just(adv)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .onBackpressureBuffer()
                .flatMap(new io.reactivex.functions.Function<Azd, org.reactivestreams.Publisher<Azd>>() {
                    @Override
                    public org.reactivestreams.Publisher<Azd> apply(final Azd adv) throws Exception {
                        File adFile = com.bumptech.glide.Glide.with(context.getApplicationContext()).downloadOnly()
                                .load(adv.getAdContent())
                                .submit().get();
                        if (adFile.exists()) {
                            return Flowable.just(adv);
                        } else {
                            // This error is caught by the onErrorResumeNext below, like a failed
                            // download.
                            return Flowable.error(new Throwable("azd src download failed"));
                        }
                    }
                })
                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, org.reactivestreams.Publisher<? extends Azd>>() {
                    @Override
                    public org.reactivestreams.Publisher<? extends Azd> apply(Throwable throwable) throws Exception {
                        // The placeholder stands for failure; callers check getId() > 0 to reject
                        // it.
                        return Flowable.just(new Azd());
                    }
                });
    }

    @Override
    public void logAdView(int id) {
        // A fire-and-forget report: every outcome is ignored.
        addDisposable(repository.submitAzd(id, new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<String> result) {

            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    @Override
    public void refreshSplashAd() {
        addDisposable(repository.loadAzd(new ResponseCallback<BaseResult<Azd>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<Azd> result) {
                // A null ad means there is nothing to show, so the cached entry is removed.
                if (result.data != null) {
                    // Stamped with the local receive time before caching, so the stored JSON
                    // carries it.
                    result.data.setUpdateTime(System.currentTimeMillis());

                    // The ad is written to the cache only after its content is ready, inside
                    // cacheSplash.
                    cacheSplash(result.data);
                } else {
                    preferences.remove("PREF_AZD_SPLASH");
                }
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    /**
     * After the server accepts the close, reloads through refreshSplashAd() so the cache follows the
     * server's current ad.
     */
    public void closeAd(int id) {
        addDisposable(repository.updateAzd(id, new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(BaseResult<String> result) {
                refreshSplashAd();
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    /**
     * Stores the ad as JSON only after its content is ready. It follows the same show-type
     * handling as handleSplash() but writes to preferences instead of the view. Ads of any other
     * show type are not cached, and the existing entry is then left as it is.
     */
    private void cacheSplash(final Azd azd) {
        if (azd == null) {
            return;
        }

        // 下载资源后再显示
        if (azd.getShowType() == 1) {
            // There is no observeOn here, so the preference write runs on the io thread where the
            // download finished.
            downloadAdResource(azd).subscribe(new io.reactivex.functions.Consumer<Azd>() {
                @Override
                public void accept(Azd downloaded) throws Exception {
                    // 下载文件失败，不显示广告
                    if (downloaded.getId() > 0) {
                        Gson gson = new Gson();
                        // The original azd is stored, so the JSON carries the update time set in
                        // refreshSplashAd().
                        preferences.putString("PREF_AZD_SPLASH", gson.toJson(azd));
                    }
                }
            });
        } else if (azd.getShowType() == 2) {
            prefetchImages(azd).subscribe(new io.reactivex.functions.Consumer<Azd>() {
                @Override
                public void accept(Azd downloaded) throws Exception {
                    if (downloaded.getId() > 0) {
                        Gson gson = new Gson();
                        // Written only after the prefetch succeeds; a failed prefetch goes to the
                        // empty error handler and the old entry stays.
                        preferences.putString("PREF_AZD_SPLASH", gson.toJson(azd));
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {

                }
            });
        }
    }

    @Override
    public void clearSplashAd() {
        // Performs the same removal that refreshSplashAd() does when the server returns no ad.
        preferences.remove("PREF_AZD_SPLASH");
    }
}
