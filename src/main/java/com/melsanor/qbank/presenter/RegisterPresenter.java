/*
 * Drives a three-step phone registration. checkMobileRegistered validates and stores the mobile
 * number and asks the server whether it exists. submitSmsCode stores the SMS code and sends it
 * with that number, and register stores the password and submits all three with a nonce. The
 * values sit in static fields, so every instance shares them and they persist between steps; each
 * step reads what earlier steps stored, so they must run in that order, and sendSmsCode needs
 * mobile set first. Network steps put a loading layout on the submit button and disable it on
 * start, then restore it on cancel, error or result.
 */
package com.melsanor.qbank.presenter;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.UiContract.DialogView;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.event.FragmentSwitchEvent;
import com.melsanor.qbank.contract.SmsCodeContract;
import com.melsanor.qbank.repository.AccountRepository2;
import com.melsanor.qbank.ui.InputTextView;
import com.melsanor.qbank.utils.PhoneUtils;

import java.util.Map;

public class RegisterPresenter<T extends SmsCodeContract.SmsCodeView & DialogView> extends AccountPresenter<T> implements SmsCodeContract.SmsCodePresenter {

    // 委托给别的model来处理
    private AccountRepository2 accountModel;

    // 本次注册过程中必须记录的值
    public static String mobile;
    /**
     * Stays null until submitSmsCode passes validation; register sends whatever value is here.
     */
    public static String smsCode;
    public static String password;

    public RegisterPresenter(Context context) {
        super(context);

        accountModel = new AccountRepository2(getViewContext());
    }

    @Override
    public String getMobile() {
        // Returns the shared static value, which is null until checkMobileRegistered has stored a
        // number.
        return mobile;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void switchFragment(int position) {
        // The view is not switched here; the position only goes out in a FragmentSwitchEvent for
        // RxBus subscribers.
        RxBus.getDefault().post(new FragmentSwitchEvent(position));
    }

    @Override
    public void sendSmsCode() {
        // 验证码正在发送中时不重复发送
        InputTextView.SmsCodeSendingStatus status = getView().getSendingStatus();
        // Example: START or SUCCESS returns at once, while null (never sent) or FINISHED lets a
        // new request go out for the stored mobile.
        if (status != null && status != InputTextView.SmsCodeSendingStatus.FINISHED) {
            return;
        }

        // 向服务端发送验证码
        addDisposable(accountModel.fetchToken(mobile, new ResponseCallback<BaseResult<String>>() {

            @Override
            public void onStart() {
                getView().setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus.START, "");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                // Cancel and error both end in FINISHED with the hint text, so the guard above
                // allows another send.
                getView().setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus.FINISHED, getViewContext().getString(R.string.input_error_hint_get_sms_code));
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().showApiError(ex);

                getView().setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus.FINISHED, getViewContext().getString(R.string.input_error_hint_get_sms_code));
            }

            @Override
            public void onNext(BaseResult<String> data) {
                // After SUCCESS the guard in sendSmsCode blocks further sends until the status is
                // set to FINISHED again.
                getView().setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus.SUCCESS, "");
            }
        }));
    }

    @Override
    public void checkMobileRegistered() {
        // An invalid number returns before anything is stored, so mobile keeps whatever value it
        // had before.
        if (!getView().isMobileValid()) {
            getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_mobile));
            return;
        }

        // All whitespace is stripped before storing, for example "123 4567 8901" becomes
        // "12345678901".
        mobile = getView().getInputText().replaceAll("[\\s]+", "");

        // 检查本手机号码是否已经注册过了
        addDisposable(accountModel.fetchUserSettings(mobile, new ResponseCallback<BaseResult<Map<String, String>>>() {

            @Override
            public void onStart() {
                // The button stays disabled until onCancel, dispatchError or onNext calls
                // showContent and re-enables it.
                getView().setViewStyle(getView().getSubmitButton(), R.layout.layout_btn_loading,
                        null, -1, 0);
                getView().setButtonEnabled(false);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                getView().showContent();
                getView().setButtonEnabled(true);
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().showContent();
                getView().setButtonEnabled(true);

                getView().showApiError(ex);
            }

            @Override
            public void onNext(BaseResult<Map<String, String>> data) {
                getView().showContent();
                getView().setButtonEnabled(true);

                Map<String, String> setting = data.getData();

                // A result without an isExist key restores the button but takes no further step,
                // so the user stays on this screen.
                if (setting.containsKey("isExist")) {
                    // Only the exact string "0" means the number is free; any other value, such as
                    // "1", opens the already-registered dialog.
                    if ("0".equals(setting.get("isExist"))) {
                        // 用户能继续注册了
                        getView().gotoNextStep();
                    } else {
                        // 用户已经注册在本产品
                        String formatMobile = PhoneUtils.formatPhoneNumber(mobile, " ");
                        // The spaced format is only for the message text; the stored mobile keeps
                        // no spaces.
                        String message = getViewContext().getString(R.string.input_error_hint_user_exists, formatMobile);
                        String yesText = getViewContext().getString(R.string.login);
                        String noText = getViewContext().getString(R.string.cancel);
                        // The positive button requests login and the negative one only dismisses
                        // the dialog.
                        getView().showDialog(false, "", message, yesText, noText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getView().requestLogin();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getView().dismissAlertDialog();
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void submitSmsCode() {
        // 检查验证码是否是有效的
        if (!getView().isSmsCodeValid()) {
            getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_sms_code));
            return;
        }

        // Unlike the mobile number, the code is stored exactly as typed, with no whitespace
        // stripped.
        smsCode = getView().getInputText();

        // 向服务端发送验证码
        addDisposable(accountModel.updateProfile(mobile, smsCode, new ResponseCallback<BaseResult<String>>() {

            @Override
            public void onStart() {
                getView().setViewStyle(getView().getSubmitButton(), R.layout.layout_btn_loading,
                        null, -1, 0);
                getView().setButtonEnabled(false);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                getView().showContent();
                getView().setButtonEnabled(true);
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().showContent();
                getView().setButtonEnabled(true);

                getView().showApiError(ex);
            }

            @Override
            public void onNext(BaseResult<String> data) {
                getView().showContent();
                getView().setButtonEnabled(true);

                // The returned data is ignored; any result advances to the next step.
                getView().gotoNextStep();
            }
        }));
    }

    @Override
    public void register() {
        if (!getView().isPasswordValid()) {
            getView().setErrorState(true, getViewContext().getString(R.string.input_error_hint_pwd));
            return;
        }

        // Stored as typed; register submits it with the mobile and SMS code stored by the earlier
        // steps.
        password = getView().getInputText();

        // A fresh nonce is generated on every register call and sent with the submission.
        String nonce = accountModel.generateNonce();

        addDisposable(accountModel.submitAnswers(mobile, password, smsCode, nonce, new ResponseCallback<BaseResult<String>>() {

            @Override
            public void onStart() {
                getView().setViewStyle(getView().getSubmitButton(), R.layout.layout_btn_loading,
                        null, -1, 0);
                getView().setButtonEnabled(false);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                getView().showContent();
                getView().setButtonEnabled(true);
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().showContent();
                getView().setButtonEnabled(true);

                getView().showApiError(ex);
            }

            @Override
            public void onNext(BaseResult<String> data) {
                // The analytics event is recorded before any view change.
                Analytics.onEvent(getViewContext(), "my_register", "我的_注册成功");
                getView().showContent();

                // 开始切换界面
                getView().animateTransition(6, -1, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getView().resetInputs();

                        getView().gotoNextStep();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        }));
    }
}
