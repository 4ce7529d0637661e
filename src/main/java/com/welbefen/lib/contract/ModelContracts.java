/*
 * Declares three single-method callback interfaces for the model layer, so each can be implemented
 * with a lambda: one receives a Context, one builds a ResourceSubscriber around a response
 * callback, and one receives a ResponseModel.
 */
package com.welbefen.lib.contract;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.update.model.ResponseModel;

public class ModelContracts {

    public interface ContextConsumer {
        void attachContext(Context context);
    }

    public interface RequestProvider {
        io.reactivex.subscribers.ResourceSubscriber createRequest(ResponseCallback<BaseResult<ResponseModel>> callback);
    }

    public interface ResultConsumer {
        void onResult(ResponseModel result);
    }
}
