/*
 * Drives a login screen, where each click handler starts a repository request and registers its
 * disposable with addDisposable. The ResponseCallback stages switch the view's loading state, log
 * analytics events and show errors. A password login and the anonymous fetch both end in
 * handleLoginResult. That method compares the returned uid with the stored account, stores the new
 * account and hands the view a LOGIN or USER_CHANGE event. Cancelling either login posts
 * LOGIN_CANCEL on RxBus. The register handler fetches a captcha, deletes the previous account's
 * push alias when the request starts, and then calls refreshTarget.
 */
package com.melsanor.qbank.presenter;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.repository.AccountRepository;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class AccountPresenterImpl<T extends LoginViewContract.View2 & UiContract.DialogView> extends AccountPresenter<T> implements LoginViewContract.Presenter {
    /**
     * Created in the constructor from the same context; it holds the stored account that
     * handleLoginResult reads and then replaces.
     */
    private AccountRepository repository;

    public AccountPresenterImpl(Context context) {
        super(context);
        repository = new AccountRepository(context);
    }

    @Override
    public void onLoginClick() {
        // Account and password are read from the view once, when the request is built, so edits
        // made while the request is in flight are not sent.
        addDisposable(repository.loginRequest(getView().getAccount(), getView().getPassword(), new ResponseCallback<BaseResult<LoginInfo>>() {
            @Override
            public void onStart() {
                // onStart passes false to setLoading, and the cancel and error paths pass true to
                // undo it. onNext does not call setLoading; its path ends with the transition
                // animation instead.
                getView().setViewStyle(getView().getLogoView(), R.layout.layout_btn_loading, null, -1, 0);
                getView().setLoading(false);
            }

            @Override
            public void onCancel() {
                getView().showContent();
                getView().setLoading(true);
                RxBus.getDefault().post(new LoginEvent(LoginEvent.EventType.LOGIN_CANCEL));
            }

            @Override
            public void onNext(BaseResult<LoginInfo> data) {
                getView().showContent();
                // The success event is logged before the null check, so a response with null data
                // is still counted and then leaves the view unchanged.
                Analytics.onEvent(AccountPresenterImpl.this.getViewContext(), "my_login", "我的_登录成功");

                if(data.data == null) {
                    return;
                }

                handleLoginResult(data);
                // The input is cleared only when the transition animation ends, not when it starts
                // or is cancelled.
                getView().animateTransition(6, -1, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The animation can end after the view is detached, so getView() is
                        // checked before clearing the input.
                        if(getView() != null) {
                            getView().clearInput();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onError(ApiException error) {
                getView().showContent();
                getView().setLoading(true);
                getView().showApiError(error);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Precondition: result.data is non-null, since both callers return early otherwise.
     * USER_CHANGE is chosen only when an account is stored and its uid differs from the returned
     * one. With no stored account, or with the same uid, the event is LOGIN. For example, stored
     * uid "a" and returned uid "b" give USER_CHANGE. The stored account is read before
     * setAccountInfo overwrites it, which is what makes the comparison possible.
     */
    public void handleLoginResult(BaseResult<LoginInfo> result) {
        LoginInfo lastLogin = repository.getAccountInfo();
        LoginEvent loginEvent;

        if (lastLogin != null && !result.data.getUid().equals(lastLogin.getUid())) {
            loginEvent = new LoginEvent<LoginInfo>(LoginEvent.EventType.USER_CHANGE, result.data);
        } else {
            loginEvent = new LoginEvent<LoginInfo>(LoginEvent.EventType.LOGIN, result.data);
        }

        repository.setAccountInfo(result.data);
        getView().showLoginEvent(loginEvent);
    }

    @Override
    public void onRegisterClick() {
        // Only onStart does any work; the captcha result, errors and cancellation are ignored.
        addDisposable(repository.fetchCaptcha(new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onStart() {
                // If the account from getAccountInfo has a non-empty uid, its push alias under
                // "ncteUid" is deleted. The result of that call is only logged.
                LoginInfo lastLogin = getAccountInfo();
                if(lastLogin != null && !TextUtils.isEmpty(lastLogin.getUid())) {
                    PushAgent.getInstance(getViewContext()).deleteAlias(lastLogin.getUid(), "ncteUid", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            LogFacade.debug(s);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNext(BaseResult<String> data) {

            }

            @Override
            public void onError(ApiException error) {

            }

            @Override
            public void onComplete() {

            }
        }));
        // refreshTarget runs as soon as the request is subscribed, without waiting for the captcha
        // result.
        refreshTarget();
    }

    @Override
    public void onForgotClick() {
        // Follows the same flow as onLoginClick, with three differences: a loading dialog replaces
        // the button style, the analytics label differs, and clearInput runs at once instead of
        // after an animation.
        addDisposable(repository.fetchUserInfo(new ResponseCallback<BaseResult<LoginInfo>>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
                RxBus.getDefault().post(new LoginEvent(LoginEvent.EventType.LOGIN_CANCEL));
            }

            @Override
            public void onNext(BaseResult<LoginInfo> data) {
                getView().dismissLoadingDialog();
                Analytics.onEvent(AccountPresenterImpl.this.getViewContext(), "my_login", "我的_登录成功_匿名");

                if(data.data == null) {
                    return;
                }

                handleLoginResult(data);
                getView().clearInput();
            }

            @Override
            public void onError(ApiException error) {
                getView().dismissLoadingDialog();
                getView().showApiError(error);
            }

            @Override
            public void onComplete() {

            }
        }));
    }
}
