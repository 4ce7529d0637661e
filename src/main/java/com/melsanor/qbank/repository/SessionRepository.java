/*
 * Answers session and permission queries by delegating each call to the SessionManager obtained
 * for this repository's context. It also binds a device through the login request. The class keeps
 * no session state itself; every method looks up SessionManager.getInstance again on each call.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.update.model.BaseUpdateRepository;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.BaseContract;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.subscribers.ResourceSubscriber;

public class SessionRepository extends BaseUpdateRepository implements BaseContract.Model {

    public SessionRepository(Context context) {
        super(context);
    }

    @Override
    public void setAccountInfo(LoginInfo accountInfo) {
        SessionManager.getInstance(getContext()).setAccountInfo(accountInfo);
    }

    @Override
    public LoginInfo getAccountInfo() {
        return SessionManager.getInstance(getContext()).getAccountInfo();
    }

    @Override
    public String getLoginName() {
        return SessionManager.getInstance(getContext()).getLoginName();
    }

    @Override
    public LoginInfo.ROLE getRole() {
        return SessionManager.getInstance(getContext()).getRole();
    }

    @Override
    public boolean isLoggedIn() {
        return SessionManager.getInstance(getContext()).isLoggedIn();
    }

    @Override
    public boolean canRead(Operator.OP op) {
        return SessionManager.getInstance(getContext()).canRead(op);
    }

    @Override
    public boolean canWrite(Operator.OP op) {
        return SessionManager.getInstance(getContext()).canWrite(op);
    }

    @Override
    public boolean canExecute(Operator.OP op) {
        return SessionManager.getInstance(getContext()).canExecute(op);
    }

    @Override
    public String getToken() {
        return SessionManager.getInstance(getContext()).getToken();
    }

    @Override
    public void clear() {
        SessionManager.getInstance(getContext()).clear();
    }

    @Override
    public String getAccountId() {
        return SessionManager.getInstance(getContext()).getAccountId();
    }

    @Override
    public ResourceSubscriber login(String appId,
                     String noteNo,
                     String deviceKey,
                     String cuNumber,
                     ResponseCallback<BaseResult<String>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .bindNoteDevice(appId, noteNo, deviceKey, cuNumber)
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }

    @Override
    public void refresh() {
        SessionManager.getInstance(getContext()).refresh();
    }
}
