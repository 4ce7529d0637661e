/*
 * Declares the roles for loading Azd items and logging views of them: the presenter refreshes,
 * clears and fetches, and logs a view by id; the model runs the requests, each delivering a
 * BaseResult through its callback; the view shows an Azd or its detail.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Azd;

/**
 * <p>Description: AZD</p>
 *
 */
public interface AzdContract
{
    interface Presenter
    {
        void refreshSplashAd();
        void logAdView(int id);
        void clearSplashAd();
        void fetchAd();
    }

    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchAzd(ResponseCallback<BaseResult<Azd>> callback);
        io.reactivex.subscribers.ResourceSubscriber loadAzd(ResponseCallback<BaseResult<Azd>> callback);
        /**
         * updateAzd and submitAzd both key the request by an int examId and report only a
         * BaseResult<String> status, not an Azd.
         */
        io.reactivex.subscribers.ResourceSubscriber updateAzd(int examId, ResponseCallback<BaseResult<String>> callback);
        io.reactivex.subscribers.ResourceSubscriber submitAzd(int examId, ResponseCallback<BaseResult<String>> callback);
    }

    interface View2
    {
        void showAzd(Azd azd);
        void showAzdDetail(Azd azd);
    }
}
