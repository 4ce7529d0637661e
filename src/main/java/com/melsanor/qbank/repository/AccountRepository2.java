/*
 * Sends account-related requests to the question-bank API and hands each result to a caller's
 * callback. Each of the four request methods follows the same path. It builds its own API proxy
 * and calls one endpoint. It passes the response through ResultFunction and routes failures
 * through ErrorFunction. It then subscribes a CallbackObserver via the inherited
 * subscribeWithLogging and returns that subscriber so the caller can dispose of the request.
 * ExtendedAccountRepository builds on this class to add one more request.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.contract.SmsCodeContract.SmsCodeModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AccountRepository2 extends SessionRepository implements SmsCodeModel {

    public AccountRepository2(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchUserSettings(String userId, ResponseCallback<BaseResult<Map<String, String>>> callback) {

        // This class holds no fields of its own, so each call builds its request from scratch and
        // no call depends on an earlier one.
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Calls checkAccountExists with userId. ResultFunction converts the response, and
        // ErrorFunction supplies a replacement publisher on failure so the observer's error path
        // handles it.
        Flowable mRequest = apiService.checkAccountExists(userId)
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchToken(String userId, ResponseCallback<BaseResult<String>> callback) {

        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Calls the getSmsCode endpoint with userId. The callback receives a BaseResult<String>.
        Flowable mRequest = apiService.getSmsCode(userId)
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber updateProfile(String userId, String smsCode,
                                       ResponseCallback<BaseResult<String>> callback) {
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Sends userId and smsCode together to checkSmsCode. Neither value is checked here, so
        // empty or null values go to the server as they are.
        Flowable mRequest = apiService.checkSmsCode(userId, smsCode)
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber submitAnswers(String name, String mobile, String regCode, String pwd,
                                       ResponseCallback<BaseResult<String>> callback) {

        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Passes all four registration fields unchanged to register, in the order name, mobile,
        // regCode, pwd. Nothing is validated locally.
        Flowable mRequest = apiService.register(name, mobile, regCode, pwd)
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }

    /**
     * The tmpAcc value sent with a registration: a fresh random token on every attempt.
     */
    public String generateNonce() {
        // UUID.randomUUID gives a random UUID whose text form is 36 characters: five hex groups of
        // 8-4-4-4-12 separated by dashes.
        return java.util.UUID.randomUUID().toString();
    }
}
