/*
 * Fetches login data for a listener view. fetchLoginInfo passes the fetched LoginInfo straight to
 * onLoginSuccess, with no loading dialog, and ignores errors. fetchLoginEvent shows a loading
 * dialog and broadcasts the fetched LoginEvent on RxBus. It then reports the account stored by
 * SessionManager instead of anything taken from the event.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginEventContract;
import com.melsanor.qbank.repository.LoginRepository;
import com.melsanor.qbank.utils.SessionManager;

public class LoginPresenterImpl<T extends LoginEventContract.Listener & UiContract.DialogView> extends BasePresenter<T> implements LoginEventContract.Presenter{
    private final LoginRepository repository;

    public LoginPresenterImpl(Context context){
        super(context);
        repository = new LoginRepository(context);
    }

    @Override
    public void fetchLoginInfo() {
        addDisposable(repository.fetchLoginInfo(new ResponseCallback<LoginInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNext(LoginInfo data) {
                // Errors and cancellation are ignored, so the view hears nothing unless the fetch
                // succeeds.
                LoginPresenterImpl.this.getView().onLoginSuccess(data);
            }

            @Override
            public void onError(ApiException error) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void fetchLoginEvent(LoginEventContract.StorageMode key) {
        // key.getValue() selects the login event to fetch. On success the event is passed to
        // RxBus.getDefault().post before the view gets the account info read back from SessionManager. Errors
        // only call dismissLoadingDialog().
        addDisposable(repository.fetchLoginEvent(key.getValue(), new ResponseCallback<LoginEvent>() {
            @Override
            public void onStart() {
                // The dialog is dismissed in every terminal stage: cancel, success and error.
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(LoginEvent data) {
                getView().dismissLoadingDialog();

                RxBus.getDefault().post(data);
                getView().onLoginSuccess(SessionManager.getInstance(getViewContext()).getAccountInfo());
            }

            @Override
            public void onError(ApiException error) {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onComplete() {

            }
        }));
    }
}
