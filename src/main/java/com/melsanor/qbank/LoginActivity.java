/*
 * Validates the login form locally and hands valid clicks to an AccountPresenterImpl, which calls
 * back through the View2 methods for input, keyboard, loading state and the result. The result is
 * reposted on RxBus, where this activity's own subscription turns it into a LoginRetryEvent, a
 * RESULT_OK and finish. The retryPosted flag ties that subscription to the finish override, so at
 * most one LoginRetryEvent leaves per instance. The subscription lives from onCreate to onDestroy.
 */
package com.melsanor.qbank;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.LoginRetryEvent;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.presenter.AccountPresenterImpl;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.util.ActivityLauncher;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Login screen: password login with mobile number, guest login, and the ways to register and to
 * reset the password. A successful login is posted on the bus as a LoginEvent (MainActivity acts
 * on it) and closes the screen with RESULT_OK and the extras it was opened with
 * (KEY_OP_EXCUTE, NO_CHECK_TOKEN). A login heard on the bus (the register screen's) closes it too.
 * However it finishes, it posts the LoginRetryEvent that LoginRetryHandler waits for: the login, or
 * LOGIN_CANCEL when it closes without one.
 */
public class LoginActivity extends BaseActivity implements LoginViewContract.View2 {

    private EditText etAccount;
    private EditText etPassword;
    private View layoutLogin;
    private View btnLogin;
    private AccountPresenterImpl presenter;
    /**
     * Whichever of the bus subscription or finish() posts the LoginRetryEvent first sets this
     * flag. Both check it, so a second LoginEvent or a later finish() posts nothing more.
     */
    private boolean retryPosted;
    /**
     * Kept so onDestroy can unregister the listener; without that the bus would keep calling into
     * a destroyed activity.
     */
    private Disposable loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        layoutLogin = findViewById(R.id.layoutLogin);
        btnLogin = findViewById(R.id.btnLogin);
        etAccount.setText(SessionManager.getInstance(this).getLoginName());
        // Events are delivered on the main thread because the consumer changes the activity's
        // result and finishes it.
        loginSubscription = RxBus.getDefault().register(LoginEvent.class, AndroidSchedulers.mainThread(), new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                // Only LOGIN and USER_CHANGE close the screen; any other type, LOGIN_CANCEL
                // included, is ignored here.
                if (!retryPosted && (event.eventType == LoginEvent.EventType.LOGIN
                        || event.eventType == LoginEvent.EventType.USER_CHANGE)) {
                    retryPosted = true;
                    RxBus.getDefault().post(new LoginRetryEvent(event));
                    Intent data = new Intent();
                    if (getIntent().getExtras() != null) {
                        data.putExtras(getIntent().getExtras());
                    }
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked before the password, so only one error toast appears, for
                // the first field that fails.
                if (!isValidAccount(getAccount())) {
                    showToast(getString(R.string.input_error_hint_mobile));
                } else if (!isValidPassword(getPassword())) {
                    showToast(getString(R.string.input_error_hint_pwd));
                } else {
                    hideKeyboard();
                    presenter.onLoginClick();
                }
            }
        });
        findViewById(R.id.tvGuestLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                presenter.onForgotClick();
            }
        });
        findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited from the register screen; its outcome arrives only as a bus
                // event.
                new ActivityLauncher.Builder(LoginActivity.this)
                        .setTargetClass(RegisterActivity.class)
                        .build()
                        .start();
            }
        });
        findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivityLauncher.Builder(LoginActivity.this)
                        .setTargetClass(RetakePwdActivity.class)
                        .build()
                        .start();
            }
        });
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(presenter = new AccountPresenterImpl(this));
    }

    @Override
    public View getLogoView() {
        return layoutLogin;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks are needed because with no focused view there is no window token to pass.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void animateTransition(int startOffset, int duration, Animator.AnimatorListener animatorListener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // ValueAnimator rejects a negative duration, so both values are clamped at zero. For
        // example, (-50, 300) starts at once and runs for 300 ms.
        animator.setStartDelay(Math.max(startOffset, 0));
        animator.setDuration(Math.max(duration, 0));
        animator.addListener(animatorListener);
        animator.start();
    }

    @Override
    public boolean isValidPassword(String password) {
        // Accepts six to sixteen ASCII letters or digits, and matches() anchors the whole string.
        // For example, "abc123" passes, while "abc12" (five characters) and "abc 123" (a space)
        // fail.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    @Override
    public boolean isValidAccount(String account) {
        // Accepts eleven digits starting with 1, such as 12345678901. getAccount trims outer
        // spaces, but inner spaces still fail.
        return account != null && account.matches("1\\d{10}");
    }

    @Override
    public String getAccount() {
        return etAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Unlike the account, the password is not trimmed, so leading or trailing spaces make it
        // fail validation.
        return etPassword.getText().toString();
    }

    /**
     * The presenter's result is not acted on directly; reposting it lets a single path, the
     * subscription, handle logins from here and from other screens alike.
     */
    @Override
    public void showLoginEvent(LoginEvent loginEvent) {
        // the bus subscription above closes the screen
        RxBus.getDefault().post(loginEvent);
    }

    @Override
    public void finish() {
        // This guard keeps a finish triggered by the successful-login path from also reporting a
        // cancel.
        if (!retryPosted) {
            retryPosted = true;
            RxBus.getDefault().post(new LoginRetryEvent(new LoginEvent(LoginEvent.EventType.LOGIN_CANCEL)));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unsubscribe(loginSubscription);
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        btnLogin.setEnabled(loading);
    }

    @Override
    public void clearInput() {
        // Only the password is cleared; the account stays for another try.
        etPassword.setText("");
    }
}
