package com.welbefen.lib.update.presenter;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.contract.ModelContracts;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.model.ResponseModel;
import com.welbefen.lib.update.model.UpdateChecker;

public class UpdatePresenter<T extends ModelContracts.ResultConsumer & UiContract.DialogView> extends BasePresenter<T> implements ModelContracts.ContextConsumer {

    /**
     * Same values as UpdateResult's constants. Keep both sets in step.
     */
    public static final int CODE_UPDATE_AVAILABLE = 1000;
    public static final int CODE_FORCE_UPDATE = 1001;
    public static final int CODE_LATEST = 1002;


    private UpdateChecker repository;

    public UpdatePresenter(Context context) {
        super(context);
        // The checker keeps the constructor's context, not the one passed to attachContext.
        repository = new UpdateChecker(context);
    }

    @Override
    public void attachContext(Context context) {

        // The context argument is not used here. addDisposable creates the composite the first
        // time it gets a request.
        addDisposable(repository.createRequest(new ResponseCallback<BaseResult<ResponseModel>>() {

            @Override
            public void onStart() {
                LogFacade.error("onStart");
            }

            @Override
            public void onCancel() {
                LogFacade.error("onCancel");
            }

            @Override
            public void onNext(BaseResult<ResponseModel> result) {
                // getView is not null-checked. A view must be set with attachView and still
                // reachable, or this throws a NullPointerException.
                getView().onResult(result.data);
            }

            @Override
            public void dispatchError(ApiException e) {
                // Like onNext, this needs a live view from getView.
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {
                LogFacade.error("onComplete");
            }

        }));
    }
}
