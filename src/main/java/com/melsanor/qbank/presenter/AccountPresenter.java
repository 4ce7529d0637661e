/*
 * Exposes the session state held by a SessionRepository to the view layer. Login status, account
 * info, account id, role, and the read, write and execute permission checks for an Operator.OP are
 * each passed straight to the repository. bindDevice is the only network call: it gathers build
 * info, a device id and a version string, sends them through repository.login, and registers the
 * subscription with addDisposable. Its outcome only reaches the debug log, and the view is never
 * told.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.util.DeviceInfo;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.BaseContract;
import com.melsanor.qbank.repository.SessionRepository;

public class AccountPresenter<T extends BaseContract.Listener & UiContract.DialogView> extends BasePresenter<T> implements BaseContract.Presenter {
    private SessionRepository repository;

    public AccountPresenter(Context context) {
        super(context);
        repository = new SessionRepository(context);
    }

    @Override
    public boolean isLoggedIn() {
        return repository.isLoggedIn();
    }


    @Override
    public void refreshTarget() {
        repository.refresh();
    }


    @Override
    public LoginInfo getAccountInfo() {
        return repository.getAccountInfo();
    }

    @Override
    public String getToken() {
        // Returns the repository's login name; no separately stored token is read here.
        return repository.getLoginName();
    }


    @Override
    public String getAccountId() {
        return repository.getAccountId();
    }

    @Override
    public LoginInfo.ROLE getRole() {
        return repository.getRole();
    }


    @Override
    public void bindDevice() {
        String build = DeviceInfo.getBuildInfoJson();
        String id = DeviceInfo.getDeviceId(getViewContext());
        // Joins the version name and code with an underscore, e.g. name 2.3.1 and code 45 give
        // 2.3.1_45.
        String version = DeviceInfo.getVersionName(context) + '_' + DeviceInfo.getVersionCode(context);
        // The first argument is a fixed "1". Start, cancel and completion are ignored, and success
        // or failure only writes a debug log line.
        addDisposable(repository.login("1", build, id, version, new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onRequestStart() {


            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRequestFinished(BaseResult<String> result) {
                LogFacade.debug("绑定设备成功");
            }

            @Override
            public void onRequestError(ApiException ex) {

                LogFacade.debug("绑定设备失败");
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }

    /**
     * Each permission check maps to one repository check: checkPermission uses canRead, canPerform
     * uses canWrite and isAllowed uses canExecute.
     */
    @Override
    public boolean checkPermission(Operator.OP op) {
        return repository.canRead(op);
    }

    @Override
    public boolean canPerform(Operator.OP op) {
        return repository.canWrite(op);
    }

    @Override
    public boolean isAllowed(Operator.OP op) {
        return repository.canExecute(op);
    }
}
