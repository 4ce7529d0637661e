package com.melsanor.qbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.melsanor.qbank.NewsBrowserActivityTest;
import com.melsanor.qbank.R;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** WebFragment's toolbar page load goes to this machine's server setting, never to the fixed IP the code names. */
@RunWith(AppTestRunner.class)
public class WebFragmentTest {
    @Test
    public void moreButtonLoadsThePageFromTheServerSetting() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        WebFragment web = WebFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(WebFragment.KEY_URL, "file:///android_asset/index.html");
        args.putBoolean(WebFragment.KEY_TOOLBAR_VISIBLE, true);
        web.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        host.findViewById(R.id.btnMore).performClick();
        WebView page = NewsBrowserActivityTest.systemView(host);
        assertEquals(TestEnv.server().url() + "/", shadowOf(page).getLastLoadedUrl());
    }
}
