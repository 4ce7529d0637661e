/*
 * Bridges a ValueCallback2 to an RxJava Observable. Each subscription wraps its subscriber in a
 * SafeObserver and stores that wrapper as the callback, and the wrapper's accept forwards values
 * as onNext. Only one callback is held. A new subscription, or setObserver, replaces it, so
 * earlier subscribers stop receiving values through this field.
 */
package com.melsanor.qbank.observable;

import com.melsanor.qbank.common.ValueCallback2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过 ValueCallback2 向订阅者推送数据
 */
public class SingleObservable<T> extends Observable<T> {

    /**
     * Null until the first subscription or a setObserver call.
     */
    private ValueCallback2<T> observer;

    public ValueCallback2 getObserver() {
        return observer;
    }

    public void setObserver(ValueCallback2<T> observer) {
        this.observer = observer;
    }

    /**
     * onSubscribe receives the SafeObserver created for this subscriber, held in a local
     * variable.
     */
    @Override protected void subscribeActual(Observer<? super T> observer) {
        SafeObserver<T> safeObserver = new SafeObserver<T>(observer);
        this.observer = safeObserver;
        observer.onSubscribe(safeObserver);
    }

    static class SafeObserver<T> implements ValueCallback2<T>, Disposable {

        /**
         * The compareAndSet in dispose makes disposal idempotent across threads: only the first
         * switch from false to true runs onDispose.
         */
        private final AtomicBoolean disposed = new AtomicBoolean();

        Observer<? super T> downstream;

        public SafeObserver(Observer<? super T> observer) {
            downstream = observer;
        }

        /**
         * Values are dropped after disposal. The wrapper sends only onNext, never onError or
         * onComplete.
         */
        @Override public void accept(T value) {
            if (!isDisposed()) {
                downstream.onNext(value);
            }
        }

        @Override
        public final boolean isDisposed() {
            return disposed.get();
        }

        @Override
        public final void dispose() {
            if (disposed.compareAndSet(false, true)) {
                onDispose();
            }
        }

        protected void onDispose() {
        }

    }

}
