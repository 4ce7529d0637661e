/*
 * Reuses the registration screen for resetting a forgotten password. It runs the same three input
 * steps (phone number, SMS code and new password), with ResetPasswordPresenter doing the work. The
 * login hint and the agreement are hidden, and initSteps builds its own step fragments with
 * reset-specific titles and button text.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melsanor.qbank.fragment.InputFragment;
import com.melsanor.qbank.presenter.RegisterPresenter;
import com.melsanor.qbank.presenter.ResetPasswordPresenter;

public class RetakePwdActivity extends RegisterActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvLoginHint.setVisibility(View.GONE);
    }

    /**
     * Same steps, but for a registered number; the last one sets the new password.
     */
    @Override
    protected RegisterPresenter createPresenter() {
        return new ResetPasswordPresenter(this);
    }

    @Override
    public void initHeader() {
        super.initHeader();
        tvAgreement.setVisibility(View.GONE);
    }

    @Override
    public void initSteps() {
        // Runs only once; a non-null mobileFragment means the steps already exist.
        if (mobileFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // After recreation the fragment manager still holds earlier step fragments, so each
            // one is looked up by tag and created only when absent.
            InputFragment restored = (InputFragment) getSupportFragmentManager().findFragmentByTag("mobileFragment");
            mobileFragment = restored != null ? restored : InputFragment.newInstance(1,
                    getString(R.string.page_title_mobile_retake_pwd),
                    getString(R.string.input_hint_mobile),
                    getString(R.string.next_step));
            smsCodeFragment = (InputFragment) getSupportFragmentManager().findFragmentByTag("step2");
            if (smsCodeFragment == null) smsCodeFragment = InputFragment.newInstance(2,
                    getString(R.string.page_title_sms_code),
                    getString(R.string.input_hint_sms_code),
                    getString(R.string.next_step));
            pwdFragment = (InputFragment) getSupportFragmentManager().findFragmentByTag("step3");
            if (pwdFragment == null) pwdFragment = InputFragment.newInstance(3,
                    getString(R.string.page_title_pwd),
                    getString(R.string.input_hint_pwd),
                    getString(R.string.save_new_pwd));
            // Only a fresh start adds the first step and sets currentStep to 1; restored fragments
            // are already attached.
            if (restored == null) {
                fragmentTransaction.add(R.id.containerFragment, mobileFragment, "mobileFragment").show(mobileFragment).commit();
                currentStep = 1;
            }
        }
    }
}
