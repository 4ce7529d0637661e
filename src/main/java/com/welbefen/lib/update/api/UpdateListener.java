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
     * Code 1004 (the login is no longer valid) comes with true and asks for the login screen;
     * code 1007 comes with false and is only logged.
     */
    void onLoginInvalid(ApiException apiException, boolean b);

    /**
     * Any code without a handler of its own.
     */
    void onOtherError(ApiException apiException);
    /**
     * UI error
     */
    void onError(ApiException apiException);
    /**
     * Code 1002: an error that fits no other code.
     */
    void onUnexpectedError(ApiException apiException);
    /**
     * Code 1001: the response could not be parsed.
     */
    void onParseError(ApiException apiException);

    void onProgress(ApiException apiException);

    void onSkip(ApiException apiException);

    /**
     * Code 1000: the network failed.
     */
    void onNetworkError(ApiException apiException);
    /**
     * Asks for the login screen (code 1004, login no longer valid).
     */
    void requestLogin();

}
