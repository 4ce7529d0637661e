package com.welbefen.lib.rx.callback;

import com.welbefen.lib.rx.network.ApiException;

/**
 * Receives the events of one request. CallbackObserver calls onStart, onNext, bindSubscription
 * and onComplete; the callbacks are written with several names for each event, so each default
 * hands its event on to the next name: start onStart -> onRequestStart -> onNetworkError, value
 * onNext -> onRequestFinished -> onSuccess, error bindSubscription -> onError -> onRequestError,
 * end onComplete -> onRequestCompleted -> onFinish. A callback overrides the names it uses.
 */
public interface ResponseCallback<T> {

    default void onStart() {
        onRequestStart();
    }

    default void onRequestStart() {
        onNetworkError();
    }

    default void onNetworkError() {
    }

    default void onNext(T result) {
        onRequestFinished(result);
    }

    default void onRequestFinished(T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
    }

    default void bindSubscription(ApiException e) {
        onError(e);
    }

    default void onError(ApiException e) {
        onRequestError(e);
    }

    default void onRequestError(ApiException e) {
    }

    default void onComplete() {
        onRequestCompleted();
    }

    default void onRequestCompleted() {
        onFinish();
    }

    default void onFinish() {
    }

    void onCancel();
}
