/*
 * Fetches a config map from ConfigRepository2 and turns its hasQaRedDot flag into a RedDotEvent
 * posted on RxBus. Only onNext does any work; the start, complete, cancel and error callbacks are
 * empty, so a failed request posts no event.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.RedDotEvent;
import com.melsanor.qbank.repository.ConfigRepository2;

import java.util.Map;

public class RedDotPresenter extends BasePresenter {

    private ConfigRepository2 redDotModel;

    public RedDotPresenter(Context context) {
        super(context);

        redDotModel = new ConfigRepository2(context);
    }

    public void checkRedDot() {
        // Each call starts a new request whose subscription goes to addDisposable.
        addDisposable(redDotModel.loadConfig(new ResponseCallback<BaseResult<Map<String, Boolean>>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void dispatchError(ApiException ex) {
            }

            @Override
            public void onNext(BaseResult<Map<String, Boolean>> data) {
                System.out.println("==== checkRedDot onSuccess");
                // When the result holds no data map, nothing is posted.
                if (data.data != null) {
                    System.out.println("==== " + String.valueOf(data.getData().get("hasQaRedDot")));
                    // Example: a map with hasQaRedDot set to true posts RedDotEvent(true).
                    RxBus.getDefault().post(new RedDotEvent(data.getData().get("hasQaRedDot").booleanValue()));
                }

            }

        }));
    }
}
