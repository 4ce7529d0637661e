/*
 * Extends the SMS code roles for SMS login. The model adds one request that takes a phone, an SMS
 * code and an openId, while the presenter and view interfaces add no members of their own.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;

public interface SmsLoginContract {

    interface SmsLoginModel extends SmsCodeContract.SmsCodeModel {

        io.reactivex.subscribers.ResourceSubscriber fetchExtendedRecord(String phone, String smsCode, String openId, ResponseCallback<BaseResult<String>>
                callback);
    }

    interface SmsLoginPresenter extends SmsCodeContract.SmsCodePresenter {

    }

    interface SmsLoginView extends SmsCodeContract.SmsCodeView {

    }

}
