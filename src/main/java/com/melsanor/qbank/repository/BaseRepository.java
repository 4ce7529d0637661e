/*
 * Supplies the shared subscription pipeline that the repository subclasses' fetch methods use,
 * passing in their Flowable and callback subscriber.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.update.model.BaseUpdateRepository;
import com.melsanor.qbank.login.LoginRetryHandler;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

/**
 * 您可以通过Model来定义数据的种类和数据的存取工作
 */
public class BaseRepository extends BaseUpdateRepository {


    public BaseRepository(Context context) {
        super(context);
    }

    /**
     * retryWhen with a LoginRetryHandler comes before the schedulers, so a retry resubscribes the
     * whole source. Work and cancellation run on the io scheduler, while results arrive on the
     * Android main thread. doOnLifecycle only logs subscribe, request and cancel events.
     * subscribeWith returns the same observer that was passed in, and callers keep it to dispose
     * the request.
     */
    @Override
    public ResourceSubscriber subscribeWithLogging(Flowable source, ResourceSubscriber observer) {
        return (ResourceSubscriber) source.retryWhen(new LoginRetryHandler(SessionManager.getInstance(getContext())))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnLifecycle(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                        LogFacade.debug("doOnLifecycle");
                    }
                }, new io.reactivex.functions.LongConsumer() {
                    @Override
                    public void accept(long request) throws Exception {
                        LogFacade.debug("doOnLifecycle-OnRequest");
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        LogFacade.debug("doOnLifecycle-OnCancel");
                    }
                })
                .subscribeWith(observer);
    }
}
