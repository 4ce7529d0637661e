/*
 * Fetches and updates the signed-in account through AccountImpl and checks that the server's
 * account still matches the stored login. refreshUserInfo and updateProfile reconcile the response
 * the same way. When the returned uid equals the stored one, the stored LoginInfo is updated from
 * the response, saved and broadcast as a UserEvent. Otherwise the user is logged out and the view
 * is asked to request a new login. updateProfile also converts the gender label to a number and
 * shows a loading dialog while its request runs.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.logging.LogFacade;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.contract.LoginContract;
import com.melsanor.qbank.repository.AccountImpl;

public class UserPresenter<T extends LoginContract.LoginListener & UiContract.DialogView> extends BasePresenter<T> implements LoginContract.LoginPresenter {

    private AccountImpl userRepository;

    public UserPresenter(Context context) {
        super(context);
        userRepository = new AccountImpl(context);
    }

    /**
     * Fetches the account from the server and reconciles it with the stored
     * login.
     */
    @Override
    public void refreshUserInfo() {
        addDisposable(
                userRepository.fetchAccountInfo(new ResponseCallback<AccountInfo>() {

                    @Override
                    public void onStart() {
                        LogFacade.debug("获取用户信息中...");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNext(AccountInfo info) {
                        LogFacade.debug("获取用户信息成功...");
                        LoginInfo loginInfo = userRepository.getLoginInfo();
                        // With no response or no stored login there is nothing to compare, so the
                        // method returns without saving, posting or logging out.
                        if (info == null || loginInfo == null) {
                            return;
                        }
                        // The uid comparison decides between keeping the session and forcing a new
                        // login. Here initWith receives true, while updateProfile passes false.
                        if (info.getUid().equals(loginInfo.getUid())) {
                            loginInfo.initWith(info, true);
                            userRepository.saveLoginInfo(loginInfo);
                            RxBus.getDefault().post(new UserEvent(loginInfo));
                        } else {
                            userRepository.logout();
                            getView().requestLogin();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().showApiError(e);
                    }
                })
        );
    }

    @Override
    public void updateProfile(String nickname, final String avatarUrl, String gender) {
        // Gender is matched against the localized male and female strings: male gives 1, female
        // gives 2, and anything else keeps 3. That includes null and any label that matches
        // neither string.
        int genderInt = 3;
        if (getViewContext().getString(R.string.gender_male).equals(gender)) {
            genderInt = 1;
        } else if (getViewContext().getString(R.string.gender_female).equals(gender)) {
            genderInt = 2;
        }
        addDisposable(
            userRepository.login(nickname, avatarUrl, genderInt, userRepository.getLoginInfo(), new ResponseCallback<AccountInfo>() {

                @Override
                public void onStart() {
                    getView().showLoadingDialog();
                }

                @Override
                public void onCancel() {
                    getView().dismissLoadingDialog();
                }

                @Override
                public void onNext(AccountInfo info) {
                    // dismissLoadingDialog() runs on every outcome (cancel, result, error) after showLoadingDialog()
                    // in onStart. The login is then reconciled the same way as in refreshUserInfo().
                    getView().dismissLoadingDialog();
                    LoginInfo loginInfo = userRepository.getLoginInfo();
                    if (info == null || loginInfo == null) {
                        return;
                    }
                    if (info.getUid().equals(loginInfo.getUid())) {
                        loginInfo.initWith(info, false);
                        userRepository.saveLoginInfo(loginInfo);
                        RxBus.getDefault().post(new UserEvent(loginInfo));
                    } else {
                        userRepository.logout();
                        getView().requestLogin();
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void dispatchError(ApiException e) {
                    getView().dismissLoadingDialog();
                    getView().showApiError(e);
                }
            })
        );
    }
}
