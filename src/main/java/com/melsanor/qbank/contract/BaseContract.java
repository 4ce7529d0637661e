/*
 * Holds the base roles that several other contracts build on. Model extends LoginSession, restates
 * its token, account, clear and refresh methods and adds a login request; Presenter gathers login
 * state, role and permission checks; Listener is an empty marker that view interfaces such as
 * AnswerSyncContract.View2, FileTaskContract.View2 and LoginViewContract.View2 extend. Any method
 * added here becomes required in every extending contract's implementations.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.LoginSession;

/**
 * <p>Description: 基础</p>
 *
 */
public interface BaseContract
{
    interface Model extends LoginSession
    {
        @Override
        String getToken();

        @Override
        void setAccountInfo(LoginInfo loginInfo);

        /**
         * code and captcha travel with the credentials in one request, and the outcome comes back
         * as BaseResult<String> through the callback.
         */
        io.reactivex.subscribers.ResourceSubscriber login(String loginName, String password, String code, String captcha, ResponseCallback<BaseResult<String>> callback);

        @Override
        String getAccountId();

        @Override
        void clear();

        @Override
        LoginInfo getAccountInfo();

        @Override
        String getLoginName();

        @Override
        void refresh();
    }

    interface Presenter
    {
        boolean isLoggedIn();
        void refreshTarget();

        LoginInfo getAccountInfo();

        String getToken();
        String getAccountId();

        LoginInfo.ROLE getRole();

        /**
         * checkPermission, canPerform and isAllowed share the same Operator.OP parameter and
         * boolean result, and an implementation has to define all three.
         */
        boolean checkPermission(Operator.OP op);
        boolean canPerform(Operator.OP op);
        boolean isAllowed(Operator.OP op);
        void bindDevice();
    }

    interface Listener
    {

    }
}
