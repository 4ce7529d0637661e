package com.welbefen.lib.update.api;

import com.welbefen.lib.rx.network.ApiException;

/**
 *
 * 检查回调listener
 */
public interface UpdateListener {
	/**
	 * UI 开始检查
	 */
    void showApiError(ApiException apiException);

    /**
     * Takes an extra boolean alongside the exception: true re-logs in, false only logs.
     */
    void onStart(ApiException apiException, boolean b);

    void onSuccess(ApiException apiException);
    /**
     * UI error
     */
    void onError(ApiException apiException);
    /**
     * Code 1002: an error that fits no other code.
     */
    void onUnexpectedError(ApiException apiException);
    /**
     * 下载完成
     */
    void onComplete(ApiException apiException);

    void onProgress(ApiException apiException);

    void onSkip(ApiException apiException);

    void onRetry(ApiException apiException);
    /**
     * Asks for the login screen (code 1004, login no longer valid).
     */
    void requestLogin();

}
