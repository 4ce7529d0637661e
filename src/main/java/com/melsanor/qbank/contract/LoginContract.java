/*
 * Declares the roles for a user's account: the presenter updates and refreshes the profile, and
 * the model logs in, fetches AccountInfo and keeps or clears the stored LoginInfo. Unlike
 * LoginViewContract, none of these extends BaseContract.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.LoginInfo;

/**
 * <p>Description: 登录</p>
 *
 */
public interface LoginContract
{
    /**
     * Presenter side of the account profile: refresh it from the server, or update it.
     */
    interface LoginPresenter
    {
        void updateProfile(String nickname, String avatarUrl, String gender);
        void refreshUserInfo();
    }

    interface LoginModel
    {
        /**
         * login receives an existing LoginInfo along with the credentials and an int type, and
         * delivers AccountInfo directly rather than a BaseResult.
         */
        io.reactivex.subscribers.ResourceSubscriber login(String account, String password, int type, LoginInfo loginInfo, ResponseCallback<AccountInfo> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchAccountInfo(ResponseCallback<AccountInfo> callback);
        LoginInfo getLoginInfo();
        void saveLoginInfo(LoginInfo loginInfo);
        void logout();
    }

    interface LoginListener
    {

    }
}
