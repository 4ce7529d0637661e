/*
 * Drives a two-step password reset using the mobile, password and smsCode fields inherited from
 * the registration flow. checkMobileRegistered validates and normalizes the mobile number, asks
 * the server whether that account exists, and advances the view only when it does. register then
 * validates the new password and submits it with the stored mobile and SMS code. Both requests put
 * the submit button into a loading layout and disable it on start, and restore content and
 * re-enable it on cancel or error.
 */
package com.melsanor.qbank.presenter;

import android.animation.Animator;
import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.R;
import com.melsanor.qbank.contract.SmsLoginContract;
import com.melsanor.qbank.repository.ExtendedAccountRepository;

import java.util.Map;

/**
 * @Description: 重置密码
 */

public class ResetPasswordPresenter<T extends SmsLoginContract.SmsLoginView & UiContract.DialogView> extends RegisterPresenter<T> implements SmsLoginContract.SmsLoginPresenter {

    /**
     * Field initializers run after super(context) returns, so getViewContext() is called only once
     * the base constructor has finished.
     */
    private ExtendedAccountRepository accountRepository = new ExtendedAccountRepository(getViewContext());

    public ResetPasswordPresenter(Context context) {
        super(context);
    }

    @Override
    public void checkMobileRegistered() {
        // An invalid number stops here with an inline error and no request, and mobile keeps its
        // earlier value.
        if (!getView().isMobileValid()) {
            getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_mobile));
            return;
        }

        // Removes every whitespace run, so "123 456 7890" becomes "1234567890". register later
        // sends this stored value, so this must run before register.
        mobile = getView().getInputText().replaceAll("[\\s]+", "");
        addDisposable(
                accountRepository.fetchUserSettings(
                        mobile,
                        new ResponseCallback<BaseResult<Map<String, String>>>() {
                            @Override
                            public void onStart() {
                                getView().setViewStyle(getView().getSubmitButton(), R.layout.layout_btn_loading, null, -1, 0);
                                getView().setButtonEnabled(false);
                            }


                            @Override
                            public void onCancel() {
                                getView().showContent();
                                getView().setButtonEnabled(true);
                            }

                            @Override
                            public void onNext(BaseResult<Map<String, String>> stringBaseResult) {
                                getView().showContent();
                                getView().setButtonEnabled(true);
                                // The account counts as existing only when isExist is the string
                                // "1". Any other value shows the not-exists error, and a reply
                                // without the key just restores the button without advancing.
                                if (stringBaseResult.getData().containsKey("isExist")) {
                                    if ("1".equals(stringBaseResult.getData().get("isExist"))) {
                                        getView().gotoNextStep();
                                    } else {
                                        getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_user_not_exists));
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiException exeption) {
                                getView().showContent();
                                getView().setButtonEnabled(true);
                                getView().showApiError(exeption);
                            }

                            @Override
                            public void onComplete() {


                            }
                        }));
    }

    @Override
    public void register() {
        // Follows the same validation pattern as the mobile check. On failure nothing is sent, and
        // password keeps its earlier value.
        if (!getView().isPasswordValid()) {
            getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_pwd));
            return;
        }
        password = getView().getInputText();
        // smsCode is never assigned in this class and comes from the inherited state, while mobile
        // was set by checkMobileRegistered.
        addDisposable(
                accountRepository.fetchExtendedRecord(
                        mobile,
                        password,
                        smsCode,
                        new ResponseCallback<BaseResult<String>>() {
                            @Override
                            public void onStart() {
                                getView().setViewStyle(getView().getSubmitButton(), R.layout.layout_btn_loading, null, -1, 0);
                                getView().setButtonEnabled(false);
                            }


                            @Override
                            public void onCancel() {
                                getView().showContent();
                                getView().setButtonEnabled(true);
                            }

                            @Override
                            public void onNext(BaseResult<String> o) {

                                // The analytics event is sent before any view change, so it fires
                                // even if the transition is later cancelled.
                                com.welbefen.lib.analytics.Analytics.onEvent(
                                        getViewContext(),
                                        "my_changepin",
                                        "我的_修改密码成功");

                                getView().showContent();
                                // On success the button is not re-enabled here. The inputs are
                                // cleared and the view advances only in onAnimationEnd, after the
                                // transition finishes.
                                getView().animateTransition(6, -1, new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        getView().resetInputs();
                                        getView().gotoNextStep();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }

                            // Errors leave mobile, password and smsCode in place, so submitting
                            // again resends the same mobile and code with the newly typed
                            // password.
                            @Override
                            public void onError(ApiException exeption) {
                                getView().showContent();
                                getView().setButtonEnabled(true);
                                getView().showApiError(exeption);
                            }

                            @Override
                            public void onComplete() {


                            }
                        }));
    }
}
