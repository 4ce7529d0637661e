package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.welbefen.common.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher intent -> SplashActivity -> (exam target) -> MainActivity and its tabs. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainWithPracticeAndMineContent() throws Exception {
        TestEnv.assumeObjectBox();
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppStart.launchToMain(app).get();
        String[] titles = app.getResources().getStringArray(R.array.qbank_tabs);

        AppStart.showTab(main, 0, titles[0]);
        assertTrue(AppStart.dump(main), AppStart.dump(main).contains("\"MyReactNativeApp\""));

        // Practice: the chosen exam and its subjects, as the server stand-in's seed holds them
        AppStart.showTab(main, 1, titles[1]);
        String practice = AppStart.dump(main);
        assertTrue(practice, practice.contains("#tvTitle \"小学教师资格\""));
        assertTrue(practice, practice.contains("\"综合素质\"") && practice.contains("\"教育教学知识与能力\""));
        // and its React Native page, started in its (hidden) container
        ViewGroup reactPage = (ViewGroup) ((ViewGroup) main.findViewById(R.id.rn)).getChildAt(0);
        assertEquals("MyReactNativeApp", ((TextView) reactPage.getChildAt(0)).getText().toString());

        // Mine: the guest header, the study report row and the menu rows
        AppStart.showTab(main, 2, titles[2]);
        String mine = AppStart.dump(main);
        assertTrue(mine, mine.contains("#tvUserName \"" + app.getString(R.string.tip_mine_username_default) + "\""));
        assertTrue(mine, mine.contains("#tvReport1 \"0天\"") && mine.contains("#tvTitle \""));

        // the main screen was reached: this version's first start is over, so the next start may show a splash ad
        assertEquals("2.3.0_23", new PreferenceHelper(app).getString("isFirstIn"));
    }
}
