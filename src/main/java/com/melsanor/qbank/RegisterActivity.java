/*
 * Runs registration as a three-step wizard in one container, keeping one InputFragment per step
 * and showing one at a time. Each fragment's button calls onSubmit with its step number.
 * RegisterPresenter validates through the view methods here, most of which read the shown
 * fragment, and moves on through gotoNextStep or a FragmentSwitchEvent on the bus. Moving past
 * step 3 hands over to AccountPresenterImpl, whose login reads getAccount and getPassword, which
 * return what RegisterPresenter holds. After that the LoginEvent goes out on the bus and the
 * screen closes.
 */
package com.melsanor.qbank;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.PresenterContracts;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.FragmentSwitchEvent;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.contract.SmsLoginContract;
import com.melsanor.qbank.fragment.InputFragment;
import com.melsanor.qbank.presenter.AccountPresenterImpl;
import com.melsanor.qbank.presenter.RegisterPresenter;
import com.melsanor.qbank.ui.InputTextView;
import com.melsanor.qbank.utils.PhoneUtils;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 注册: three steps (mobile number, SMS code, password), one InputFragment each. The presenter checks
 * the number, checks the SMS code and registers; after the last step the new account logs in.
 */
public class RegisterActivity extends BaseActivity implements SmsLoginContract.SmsLoginView, LoginViewContract.View2 {

    TextView tvLoginHint;

    TextView tvAgreement;

    protected RegisterPresenter presenter;
    private AccountPresenterImpl loginPresenter;

    /**
     * These fields survive recreation because initSteps looks them up by tag: step 1 uses
     * "mobileFragment", and the later steps use "step2" and "step3" as showStep adds them.
     */
    protected InputFragment mobileFragment;
    protected InputFragment smsCodeFragment;
    protected InputFragment pwdFragment;
    /**
     * 1 mobile, 2 SMS code, 3 password; numbered like the fragments.
     */
    protected int currentStep;

    private Disposable switchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        tvLoginHint = (TextView) findViewById(R.id.tvLoginHint);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);

        ToolbarMenuHelper helper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        helper.setTitle(""); // the toolbar becomes the action bar; each step shows its own title
        helper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initHeader();
        initSteps();
        // Read after initSteps, which sets step 1 only for a fresh fragment. On recreation
        // currentStep is still 0 at this point, and the saved value brings it back in line with
        // the shown step.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("currentStep", 1);
        }

        // Any event index goes to showStep, and an index outside 1..3 ends the flow with a login.
        switchSubscription = RxBus.getDefault().subscribe(FragmentSwitchEvent.class, new Consumer<FragmentSwitchEvent>() {
            @Override
            public void accept(FragmentSwitchEvent event) throws Exception {
                showStep(event.fragmentIndex);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentStep", currentStep);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unsubscribe(switchSubscription);
        super.onDestroy();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Both presenters share this view: registration uses the SmsLoginView methods, and the
        // login after the last step uses the View2 methods.
        presenters.add(presenter = createPresenter());
        presenters.add(loginPresenter = new AccountPresenterImpl(this));
    }

    /**
     * The presenter that runs the three steps.
     */
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter(this);
    }

    /**
     * Sets up the header views: the hint that leads to login and the user agreement.
     */
    public void initHeader() {
        tvLoginHint.setVisibility(View.VISIBLE);
        tvAgreement.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the three registration steps once and shows the first.
     */
    public void initSteps() {
        // This block runs once per instance, since all three fields are set after the first call.
        if (mobileFragment == null) {
            // On recreation the fragment manager has already restored its fragments, so they are
            // reused by tag instead of being added to the container a second time.
            InputFragment restored = (InputFragment) getSupportFragmentManager().findFragmentByTag("mobileFragment");
            mobileFragment = restored != null ? restored : InputFragment.newInstance(1, getString(R.string.page_title_mobile_register),
                    getString(R.string.input_hint_mobile), getString(R.string.next_step));
            smsCodeFragment = (InputFragment) getSupportFragmentManager().findFragmentByTag("step2");
            if (smsCodeFragment == null) {
                smsCodeFragment = InputFragment.newInstance(2, getString(R.string.page_title_sms_code),
                        getString(R.string.input_hint_sms_code), getString(R.string.next_step));
            }
            pwdFragment = (InputFragment) getSupportFragmentManager().findFragmentByTag("step3");
            if (pwdFragment == null) {
                pwdFragment = InputFragment.newInstance(3, getString(R.string.page_title_pwd),
                        getString(R.string.input_hint_pwd), getString(R.string.register));
            }
            // Only a fresh start adds step 1; steps 2 and 3 are added later by showStep when they
            // are first reached.
            if (restored == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.containerFragment, mobileFragment, "mobileFragment").show(mobileFragment).commit();
                currentStep = 1;
            }
        }
    }

    /**
     * Called by an InputFragment's button: each step hands its input to the presenter.
     */
    public void onSubmit(int step) {
        if (step == 1) {
            presenter.checkMobileRegistered();
        } else if (step == 2) {
            presenter.submitSmsCode();
        } else if (step == 3) {
            presenter.register();
        }
    }

    /**
     * Called by the SMS-code step's "get code" button.
     */
    public void onSendSmsCode() {
        presenter.sendSmsCode();
    }

    private InputFragment getStepFragment(int step) {
        // Any number outside 1..3 maps to null, which showStep reads as the end of the flow. For
        // example, 3 + 1 from gotoNextStep gives 4 and so null.
        return step == 1 ? mobileFragment : step == 2 ? smsCodeFragment : step == 3 ? pwdFragment : null;
    }

    private InputFragment currentFragment() {
        return getStepFragment(currentStep);
    }

    /**
     * Replaces the shown step by the given one (1..3); any other number ends the flow.
     */
    protected void showStep(int step) {
        InputFragment next = getStepFragment(step);
        if (next == null) {
            // All steps done: log in with the number and password just set.
            loginPresenter.onLoginClick();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        InputFragment current = currentFragment();
        // Hiding rather than removing keeps each step's fragment and its typed input alive, so a
        // later switch to that step shows it as it was left.
        if (current != null && current != next) {
            transaction.hide(current);
        }
        // A step is added only on first use and tagged "step" plus its number, which is what
        // initSteps looks for on recreation.
        if (!next.isAdded()) {
            transaction.add(R.id.containerFragment, next, "step" + step);
        }
        // commitAllowingStateLoss lets a switch triggered by a bus event or a presenter callback
        // go through even after state was saved. The cost is that this change is lost if the
        // activity is then recreated.
        transaction.show(next).commitAllowingStateLoss();
        // Set only after the old fragment is hidden, since currentFragment() reads this value.
        currentStep = step;
    }

    @Override
    public void gotoNextStep() {
        showStep(currentStep + 1);
    }

    @Override
    public boolean isMobileValid() {
        // Whitespace is stripped before the check, so a number typed with spaces still passes.
        return PhoneUtils.isPhoneNumber(getInputText().replaceAll("[\\s]+", ""));
    }

    @Override
    public boolean isSmsCodeValid() {
        int length = getInputText().length();
        return length >= InputTextView.MIN_INPUT_LENGTH && length <= InputTextView.SMS_CODE_MAX_LENGTH;
    }

    @Override
    public boolean isPasswordValid() {
        int length = getInputText().length();
        return length >= InputTextView.SHORT_CODE_LENGTH && length <= InputTextView.PASSWORD_MAX_LENGTH;
    }

    @Override
    public void resetInputs() {
        mobileFragment.getInputView().clearInput();
        smsCodeFragment.getInputView().clearInput();
        pwdFragment.getInputView().clearInput();
    }

    @Override
    public String getInputText() {
        // Every validity check and error display goes through the shown step, so the presenter
        // must call them while the matching step is visible.
        return currentFragment().getInputView().getInputText();
    }

    @Override
    public View getSubmitButton() {
        return currentFragment().getSubmitButton();
    }

    @Override
    public void setErrorState(boolean error, String errorInfo) {
        currentFragment().getInputView().setErrorState(error, errorInfo);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        currentFragment().getSubmitButton().setEnabled(enabled);
    }

    @Override
    public void animateTransition(int duration, int offset, Animator.AnimatorListener listener) {
        // No transition is drawn: the listener hears start and end at once.
        listener.onAnimationStart(null);
        listener.onAnimationEnd(null);
    }

    @Override
    public void setSmsCodeSendingStatus(InputTextView.SmsCodeSendingStatus status, String info) {
        // The SMS status always goes to step 2's view, whatever step is shown.
        smsCodeFragment.getInputView().setSmsCodeSendingStatus(status, info);
    }

    @Override
    public InputTextView.SmsCodeSendingStatus getSendingStatus() {
        return smsCodeFragment.getInputView().getSmsCodeSendingStatus();
    }

    @Override
    public boolean isSmsSending() {
        return getSendingStatus() == InputTextView.SmsCodeSendingStatus.START;
    }

    // Login with the new account (LoginViewContract.View2): the presenter reads account and password here.

    @Override
    public String getAccount() {
        // The registration inputs sit on different fragments, so the login credentials come from
        // the presenter instead of a visible field.
        return presenter.getMobile();
    }

    @Override
    public String getPassword() {
        return presenter.getPassword();
    }

    @Override
    public View getLogoView() {
        // At the end of the flow this is step 3's submit button, because showStep returns before
        // changing currentStep.
        return getSubmitButton();
    }

    @Override
    public void setLoading(boolean enabled) {
        setButtonEnabled(enabled);
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public boolean isValidPassword(String password) {
        // The argument is not used; validation reads the shown field instead.
        return isPasswordValid();
    }

    @Override
    public boolean isValidAccount(String account) {
        return isMobileValid();
    }

    @Override
    public void clearInput() {
        resetInputs();
    }

    @Override
    public void showLoginEvent(LoginEvent loginEvent) {
        // The screens that wait for a login hear it on the bus; this one is done.
        RxBus.getDefault().post(loginEvent);
        // Finishing right after the post closes registration, and a LoginActivity below, if one is
        // open, closes on the same event.
        finish();
    }
}
