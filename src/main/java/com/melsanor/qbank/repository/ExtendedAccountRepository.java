/*
 * Adds a password-reset request to the account requests inherited from AccountRepository2, so one
 * object serves both the SMS-code and the SMS-login contracts.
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
import com.melsanor.qbank.contract.SmsLoginContract.SmsLoginModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class ExtendedAccountRepository extends AccountRepository2 implements SmsLoginModel {

    public ExtendedAccountRepository(Context context) {
        super(context);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchExtendedRecord(String oldPassword, String newPassword, String confirmPassword,
                                             ResponseCallback<BaseResult<String>> callback) {
        QbankApi apiService = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.qbank.example/ntce-c/", QbankApi.class);

        // Sends the old, new and confirmation passwords to resetPassword in that order. Nothing
        // here compares the new password with its confirmation, so that check is left to the
        // server. The response goes through ResultFunction and ErrorFunction like the inherited
        // requests.
        Flowable mRequest = apiService
            .resetPassword(oldPassword, newPassword, confirmPassword)
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction());

        CallbackObserver subscriber = new CallbackObserver<>(callback);

        return subscribeWithLogging(mRequest, subscriber);
    }
}
