/*
 * Declares the login screen roles. Model extends BaseContract.Model, so beside its own captcha,
 * user-info and login requests it also carries the base login that takes a code and captcha;
 * Presenter extends BaseContract.Presenter and handles the login, register and forgot clicks;
 * View2 supplies and validates the entered account and password and drives the logo animation,
 * keyboard and loading state.
 */
package com.melsanor.qbank.contract;

import android.animation.Animator;
import android.view.View;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.LoginInfo;

/**
 * <p>Description: 登录</p>
 *
 */
public interface LoginViewContract
{
    interface Model extends BaseContract.Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchCaptcha(ResponseCallback<BaseResult<String>> callback);

        io.reactivex.subscribers.ResourceSubscriber fetchUserInfo(ResponseCallback<BaseResult<LoginInfo>> callback);

        /**
         * Takes only loginName and password and delivers BaseResult<LoginInfo>, unlike the
         * inherited login, which adds code and captcha and delivers BaseResult<String>.
         */
        io.reactivex.subscribers.ResourceSubscriber loginRequest(String loginName, String password, ResponseCallback<BaseResult<LoginInfo>> callback);
    }

    interface Presenter extends BaseContract.Presenter
    {
        void onLoginClick();
        void onRegisterClick();
        void onForgotClick();
    }

    interface View2 extends BaseContract.Listener
    {
        View getLogoView();

        void hideKeyboard();
        void animateTransition(int startOffset, int duration, Animator.AnimatorListener animatorListener);

        /**
         * Validation belongs to the view; a presenter reads input through getAccount and
         * getPassword and checks it with these.
         */
        boolean isValidPassword(String password);
        boolean isValidAccount(String account);

        String getAccount();
        String getPassword();

        void showLoginEvent(LoginEvent loginEvent);
        void setLoading(boolean loading);
        void clearInput();
    }
}
