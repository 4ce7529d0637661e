package com.welbefen.lib.rx.callback;

import com.welbefen.lib.rx.network.ApiException;

/**
 * Receives the events of one request. CallbackObserver calls onStart, onNext, dispatchError
 * and onComplete; the callbacks are written with several names for each event, so each default
 * hands its event on to the next name: start onStart -> onRequestStart, value onNext ->
 * onRequestFinished -> onSuccess, error dispatchError -> onError -> onRequestError, end
 * onComplete -> onRequestCompleted -> onFinish. A network failure (code 1000: no connection or
 * another IOException) first goes to onNetworkError, then on as an error. A callback overrides the
 * names it uses.
 */
public interface ResponseCallback<T> {

    default void onStart() {
        onRequestStart();
    }

    default void onRequestStart() {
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

    default void dispatchError(ApiException e) {
        if (ApiException.ErrorCode.CODE_1000.equals(e.getCode())) {
            onNetworkError();
        }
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
