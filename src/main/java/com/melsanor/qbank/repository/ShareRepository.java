/*
 * Requests share information for a user id, an answer id and a channel from QbankApi and delivers
 * it to a ResponseCallback. The API is built by ApiServiceFactory, and ResultDataFunction maps the
 * response to the ShareInfo the callback expects. Errors go through ErrorFunction, and the
 * returned ResourceSubscriber lets the caller dispose the request.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.contract.ShareContract;

import io.reactivex.subscribers.ResourceSubscriber;

public class ShareRepository extends BaseRepository implements ShareContract.ShareModel {

    public ShareRepository(Context context) {
        super(context);
    }

    @Override
    public ResourceSubscriber fetchShareInfo(String userId, String answerId, String channel, ResponseCallback<ShareInfo> callback) {
        QbankApi api = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.example/ntce-c/", QbankApi.class);
        return subscribeWithLogging(api.shareChannel(userId, answerId, channel).map(new ResultDataFunction()).onErrorResumeNext(new ErrorFunction()), new CallbackObserver(callback));
    }

}
