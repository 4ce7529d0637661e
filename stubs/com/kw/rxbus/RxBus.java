// Stand-in for the com.kw RxBus library (not served by any registry): not the library itself, but a
// small event bus written from this app's calls, on an RxJava 2 PublishSubject.
package com.kw.rxbus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * One process-wide bus. getDefault() and getInstance() return the same instance, so events posted
 * through one name reach subscribers made through the other. Subscribers get each event on the
 * posting thread (register(Class, Consumer): on the main thread), typed by class: toObservable(X.class)
 * passes events that are instances of X.
 */
public final class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** Sends the event to every current subscriber of its class (or a superclass of it). */
    public void post(Object event) {
        bus.onNext(event);
    }

    /** Events of the given type, from the moment of subscription on. */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /** The app chains Observable operators on this (flatMap to an Observable, throttleFirst, subscribe). */
    public <T> Observable<T> toFlowable(Class<T> eventType) {
        return toObservable(eventType);
    }

    public <T> Disposable subscribe(Class<T> eventType, Consumer<? super T> onNext) {
        return toObservable(eventType).subscribe(onNext);
    }

    public <T> Disposable subscribe(Class<T> eventType, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return toObservable(eventType).subscribe(onNext, onError);
    }

    /** Events of the given type, delivered on the main thread (the callers update views from them). */
    public <T> Disposable register(Class<T> eventType, Consumer<? super T> onNext) {
        return register(eventType, AndroidSchedulers.mainThread(), onNext);
    }

    /** As register(Class, Consumer), with the events delivered on the given scheduler. */
    public <T> Disposable register(Class<T> eventType, Scheduler scheduler, Consumer<? super T> onNext) {
        return toObservable(eventType).observeOn(scheduler).subscribe(onNext);
    }

    public <T> Disposable capture(Class<T> eventType, Consumer<? super T> onNext) {
        return subscribe(eventType, onNext);
    }

    /** Ends a subscription made here; null or an already ended one is ignored. */
    public void unsubscribe(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void unregister(Disposable subscription) {
        unsubscribe(subscription);
    }

    public void destroy(Disposable subscription) {
        unsubscribe(subscription);
    }
}
