/*
 * Bridges an RxJava Flowable subscription to a ResponseCallback, forwarding start, items,
 * completion and errors; with a callback, errors always arrive as ApiException.
 */
package com.welbefen.lib.rx.network;

import com.welbefen.lib.rx.callback.ResponseCallback;

import io.reactivex.subscribers.ResourceSubscriber;

public class CallbackObserver<T> extends ResourceSubscriber<T> {

    public ResponseCallback callback;

    public CallbackObserver() {

    }

    public CallbackObserver(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        // ResourceSubscriber's onStart requests unbounded items; without it the upstream gets no
        // demand.
        super.onStart();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onNext(T result) {
        if (callback != null) {
            callback.onNext(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        dispose();
        if (callback != null) {
            if (e instanceof ApiException) {
                callback.dispatchError((ApiException) e);
            } else {
                // Any other throwable is wrapped with code CODE_1000 and kept as the cause.
                callback.dispatchError(new ApiException(ApiException.ErrorCode.CODE_1000, e));
            }
        }
    }

    @Override
    public void onComplete() {
        dispose();
        if (callback != null)
            callback.onComplete();
    }

}
