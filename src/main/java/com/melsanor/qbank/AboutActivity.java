/*
 * Shows the about screen with the version line filled from a format string, using the app name and
 * the installed version name. The toolbar's back button closes the screen, and no presenter is
 * registered.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.util.DeviceInfo;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import java.util.List;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        ToolbarMenuHelper helper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        helper.setTitle(getString(R.string.title_about));
        helper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The about_version format takes two arguments in this order: the app name first, then the
        // version name read through DeviceInfo.
        tvVersion.setText(getString(R.string.about_version, getString(R.string.app_name), DeviceInfo.getVersionName(this)));
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    }
}
