/*
 * Exercises SettingsActivity's rows for a logged-in account. Row 0 is a switch, and row 1 is the
 * plan reminder, whose TrainingPlanState sits in its checkbox tag. Row 2 clears the cache, and
 * rows 3 to 5 open password reset, the store page and About. open() waits until the reminder's
 * state is tagged and the row 0 switch is enabled, so tests act only after the screen's loads have
 * settled. Switch changes are checked on a second screen built afterwards, which reads them back
 * from the server.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;


import com.melsanor.qbank.bean.TrainingPlanState;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingsActivity: the two switches (stored on the server, read back by the next screen), clear cache, the other rows. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call builds a new screen.
     */
    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rvSetting);
        // A TrainingPlanState in tag R.id.OBJECT marks the reminder as loaded.
        MineTestAccess.waitFor(() -> MineTestAccess.row(list, 1).findViewById(R.id.cbNoteNotice).getTag(R.id.OBJECT) != null
                && MineTestAccess.row(list, 0).findViewById(R.id.cbNoteNotice).isEnabled());
        return settings;
    }

    private static View row(SettingsActivity settings, int i) {
        return MineTestAccess.row(settings.findViewById(R.id.rvSetting), i);
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        SettingsActivity settings = open();
        CheckBox notice = row(settings, 0).findViewById(R.id.cbNoteNotice);
        // Flips whatever the account currently holds rather than assuming a starting state.
        boolean noticeWas = notice.isChecked();
        notice.performClick();
        // the reminder is on: the closing dialog asks first, its cancel turns it off
        View remind = row(settings, 1).findViewById(R.id.cbNoteNotice);
        assertEquals(1, ((TrainingPlanState) remind.getTag(R.id.OBJECT)).getConfig());
        remind.performClick();
        // Cancel in the closing dialog turns the reminder off; the wait covers the server write
        // updating the tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        MineTestAccess.waitFor(() -> ((TrainingPlanState) remind.getTag(R.id.OBJECT)).getConfig() != 1);

        SettingsActivity next = open();
        // A separate screen must show the flipped switch, so the change was stored rather than
        // only kept on the first screen.
        assertEquals(!noticeWas, ((CheckBox) row(next, 0).findViewById(R.id.cbNoteNotice)).isChecked());
        View remind2 = row(next, 1).findViewById(R.id.cbNoteNotice);
        assertNotEquals(1, ((TrainingPlanState) remind2.getTag(R.id.OBJECT)).getConfig());
        // off: a tap turns it on without asking
        remind2.performClick();
        MineTestAccess.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((TrainingPlanState) remind2.getTag(R.id.OBJECT)).getConfig());
    }

    @Test
    public void clearCacheAndOtherRows() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        SettingsActivity settings = open();
        row(settings, 2).performClick();
        // The clean button is found by its text anywhere in the dialog's view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.dialog_btn_clean));
        assertEquals(settings.getString(R.string.tip_clean_cache_success), ShadowToast.getTextOfLatestToast());

        row(settings, 3).performClick();
        assertEquals(RetakePwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        row(settings, 4).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        row(settings, 5).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) aboutScreen.findViewById(R.id.tvVersion)).getText().toString().contains("2.3.0"));
    }

    /** Opened with the server out of reach: the plan reminder switch is usable again once its load fails. */
    @Test
    public void planReminderSwitchIsEnabledAgainAfterAFailedLoad() throws Exception {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        // Saves the server address and restores it in finally, so later tests reach the server
        // again.
        String server = System.getProperty(ApiServiceFactory.SERVER_PROPERTY);
        System.setProperty(ApiServiceFactory.SERVER_PROPERTY, TestEnv.unreachableServer());
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The wait ends once the failed load has set the tag, and the switch must then be
            // enabled.
            MineTestAccess.waitFor(() -> row(settings, 1).findViewById(R.id.cbNoteNotice).getTag(R.id.OBJECT) != null);
            assertTrue(row(settings, 1).findViewById(R.id.cbNoteNotice).isEnabled());
        } finally {
            System.setProperty(ApiServiceFactory.SERVER_PROPERTY, server);
        }
    }

    /**
     * Depth-first over the tree; it clicks every TextView with matching text, not just the first.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
