/*
 * Polls the config defaults from ConfigRepository every ten seconds and passes each result to the
 * view, and also offers a one-off fetch and a check for changed news. reset() starts the poll only
 * if none is live and registers it with the base presenter's disposables. clear() removes the poll
 * and drops the reference so that a later reset() can start a new one. The field lastUpdateTime
 * links the two parts: applyConfig() stamps it when a config carries a non-empty updateTime, and
 * the poll's filter drops every tick that comes within a minute of that stamp. Ticks are filtered
 * on the main thread, the fetch runs on the io scheduler, and results reach the view on the main
 * thread.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.contract.ConfigContract;
import com.melsanor.qbank.repository.ConfigRepository;

import io.reactivex.Flowable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("all")
public class ConfigPresenter<T extends UiContract.DialogView & ConfigContract.View2>
        extends BasePresenter<T>
        implements ConfigContract.Presenter {

    /**
     * Supplies both the polled defaults and the one-off config fetch, and holds the local summary
     * and the selected title.
     */
    private final ConfigRepository repository;
    /**
     * Wall-clock millis of the last applyConfig() that saw a non-empty updateTime. It is 0 until
     * then, so the first tick passes the one-minute filter.
     */
    private long lastUpdateTime;
    /**
     * Kept so that reset() can tell whether a poll is live and clear() can remove it.
     */
    private io.reactivex.disposables.Disposable checkTask;

    public ConfigPresenter(Context context) {
        super(context);
        repository = new ConfigRepository(context);
    }

    @Override
    public void reset() {
        // A new poll starts only when none exists or the last one was disposed, so repeated
        // reset() calls do not stack timers.
        if (checkTask == null || checkTask.isDisposed()) {
            // The first tick fires at once because the initial delay is 0, and later ticks follow
            // every 10 seconds.
            checkTask = Flowable.interval(0L, 10L, TimeUnit.SECONDS)
                    /**
                     * 配置更新周期检查: 1m内不会再更新
                     */
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .filter(new io.reactivex.functions.Predicate<Long>() {
                        @Override
                        public boolean test(Long integer) throws Exception {
                            long delta = System.currentTimeMillis() - lastUpdateTime;

                            LogFacade.debug("检查上次Config时间:" + delta+"ms");

                            // Example: if applyConfig() stamped 45000 ms ago, the tick is dropped;
                            // at 60000 ms or more it passes. Ticks come every 10 s, but a fetch
                            // happens at most about once a minute after each stamp.
                            if (delta >= 60 * 1000) {
                                return true;
                            }

                            return false;
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new io.reactivex.functions.Function<Long, org.reactivestreams.Publisher<? extends Map<String, String>>>() {
                        @Override
                        public org.reactivestreams.Publisher<? extends Map<String, String>> apply(Long aLong) throws Exception {
                            LogFacade.debug("发起检查Config");

                            // A failed fetch becomes an empty stream, so an error ends only this
                            // tick's inner stream and the interval keeps running.
                            return repository.observeDefaults()
                                    .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, org.reactivestreams.Publisher<? extends Map<String, String>>>() {
                                        @Override
                                        public org.reactivestreams.Publisher<? extends Map<String, String>> apply(Throwable throwable) throws Exception {
                                            LogFacade.debug("检查Config失败");
                                            return Flowable.empty();
                                        }
                                    });
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.subscribers.ResourceSubscriber<Map<String, String>>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(Map<String, String> stringMap) {
                            // This runs on the main thread because of the observeOn just above.
                            getView().showConfig(stringMap);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });

            // It is registered with the base presenter so that removeDisposable() in clear() can
            // find it.
            addDisposable(checkTask);
        }
    }

    @Override
    public void loadConfig() {
        // A one-off fetch outside the poll; its result skips the one-minute filter.
        addDisposable(repository.fetchConfig(new ResponseCallback<Map<String, String>>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                getView().showConfig(result);
            }

            @Override
            public void onError(ApiException result) {
                // An API error reaches the view as a null config, so showConfig has to accept
                // null; network errors and cancels show nothing.
                getView().showConfig(null);
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    @Override
    public void applyConfig(Map<String, String> configs) {
        // A missing or empty updateTime leaves lastUpdateTime unchanged and triggers no news
        // check, so the poll keeps running at its normal pace.
        String summary = configs.get("updateTime");
        if (!TextUtils.isEmpty(summary)) {
            // The stamp holds off the poll for the next minute whether or not the news changed.
            lastUpdateTime = System.currentTimeMillis();

            String localSummary = repository.getSummary();
            // The view hears of new news when there is no local summary or when it differs from the
            // server's. An equal summary does nothing.
            if (TextUtils.isEmpty(localSummary)) {
                getView().onNewsUpdated();
            } else if (!summary.equals(localSummary)) {
                getView().onNewsUpdated();
            }
        }
    }

    @Override
    public void clear() {
        // Clearing the reference after removal makes the null check in reset() start a new poll
        // the next time.
        removeDisposable(checkTask);
        checkTask = null;
    }

    @Override
    public void selectKey(String key) {
        // Stores the chosen key as the repository title; no fetch follows.
        repository.setTitle(key);
    }
}
