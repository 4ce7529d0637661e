/*
 * Groups the presenter-side contracts: an empty lifecycle marker, a view interface that tracks
 * active state, Rx disposables and an attached value, and a host that supplies a Context and
 * subscribes a Flowable.
 */
package com.welbefen.lib.contract;

import android.content.Context;

import io.reactivex.Flowable;

public class PresenterContracts {

    public interface LifecycleMarker {}


    /**
     * V is the type that both attachView accepts and getView returns.
     */
    public interface BaseView<V> {
        boolean isActive();
        void detachView();
        void onDestroy();

        void addDisposable(io.reactivex.disposables.Disposable disposable);
        void removeDisposable(io.reactivex.disposables.Disposable disposable);

        void attachView(V data);
        V getView();

        Context getViewContext();
    }

    public interface RxContextHost {
        Context getContext();

        /**
         * Both parameters are raw types, so the compiler does not check that the subscriber's
         * element type matches the source's.
         */
        io.reactivex.subscribers.ResourceSubscriber subscribeWithLogging(Flowable source, io.reactivex.subscribers.ResourceSubscriber transformer);
    }
}
