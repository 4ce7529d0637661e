/*
 * Declares the roles for an SMS code step built on BaseContract. The model fetches user settings,
 * a token for a phone number, submits a captcha key and code with an action id, and updates the
 * profile with a phone and code, all through callbacks. The presenter sends and submits the code,
 * checks registration, registers and switches fragments. It reads the view's validation flags,
 * input text and SMS sending status, and it drives loading, error, button and transition state on
 * the view.
 */
package com.melsanor.qbank.contract;

import android.animation.Animator;
import android.view.View;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.ui.InputTextView;

import java.util.Map;

public interface SmsCodeContract {

    interface SmsCodeModel extends BaseContract.Model {

        io.reactivex.subscribers.ResourceSubscriber fetchUserSettings(String actionId, ResponseCallback<BaseResult<Map<String, String>>> callback);

        io.reactivex.subscribers.ResourceSubscriber fetchToken(String phone, ResponseCallback<BaseResult<String>> callback);

        /**
         * The captcha key and code are sent together with actionId, which fetchUserSettings also
         * takes.
         */
        io.reactivex.subscribers.ResourceSubscriber submitAnswers(String phone, String captchaKey, String captchaCode,
                                       String actionId, ResponseCallback<BaseResult<String>> callback);

        io.reactivex.subscribers.ResourceSubscriber updateProfile(String phone, String code, ResponseCallback<BaseResult<String>> callback);
    }

    interface SmsCodePresenter extends BaseContract.Presenter {

        void sendSmsCode();

        void checkMobileRegistered();

        String getMobile();

        /**
         * what is a plain int; which fragment each value selects is settled by the implementation.
         */
        void switchFragment(int what);

        String getPassword();

        void submitSmsCode();

        void register();

    }

    interface SmsCodeView extends BaseContract.Listener {

        boolean isMobileValid();

        boolean isSmsCodeValid();

        boolean isPasswordValid();

        void resetInputs();

        String getInputText();

        View getSubmitButton();

        void setErrorState(boolean error, String errorInfo);

        /**
         * The parameter is named loading, but the method sets whether the button is enabled;
         * callers must pass the value the implementation expects.
         */
        void setButtonEnabled(boolean loading);

        void showLoading();

        void hideLoading();

        void gotoNextStep();

        /**
         * Runs a transition of the given duration and offset and reports to the listener, so a
         * caller can wait for it to end before the next step.
         */
        void animateTransition(int duration, int offset, Animator.AnimatorListener listener);

        /**
         * The status is stored together with its info text, and getSendingStatus reads back the
         * current value, so a presenter can look at it before sending again.
         */
        void setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus status, String info);

        InputTextView.SmsCodeSendingStatus getSendingStatus();

        boolean isSmsSending();

    }

}
