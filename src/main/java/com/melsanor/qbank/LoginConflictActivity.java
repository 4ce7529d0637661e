package com.melsanor.qbank;

import android.os.Bundle;
import android.view.View;

import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginEventContract;
import com.melsanor.qbank.presenter.LoginPresenterImpl;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;

import java.util.List;

/**
 * Shown when the account that just logged in and the data learned on this device before (as a
 * guest) disagree (LoginInfo.isConflict, extra KEY_CONTENT): the user keeps either the account's
 * cloud data or this device's data. The choice goes to the server; the screen closes once the
 * stored account is no longer in conflict.
 */
public class LoginConflictActivity extends BaseActivity implements LoginEventContract.Listener {

    private LoginPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_conflict);
        findViewById(R.id.btnKeepCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.fetchLoginEvent(LoginEventContract.StorageMode.CLOUD);
            }
        });
        findViewById(R.id.btnKeepLocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.fetchLoginEvent(LoginEventContract.StorageMode.LOCAL);
            }
        });
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(presenter = new LoginPresenterImpl(this));
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        if (loginInfo == null || !loginInfo.isConflict()) {
            finish();
        }
    }
}
