/*
 * Robolectric tests that log in and open the user report screen, then check its chart bridge and
 * value row, follow its consult link and open the share sheet from it. Further tests check the
 * chart data for a report without daily rates, and the share sheet's save-to-gallery path. The
 * tests share no fields: each builds its own objects and uses MineTestAccess.waitFor to hold until
 * the loaded or saved state it checks is present.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsanor.qbank.bean.DailyReport;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.repository.ConfigRepository;
import com.melsanor.qbank.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** UserReportDetailActivity (chart, consult link, share) and ShareActivity2 (screenshot or picture, share or save). */
@RunWith(AppTestRunner.class)
public class UserReportShareTest {

    @Test
    public void reportChartConsultAndShare() {
        // The login comes before the screen is built, because setup() runs the screen's whole
        // start-up lifecycle in one call.
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        // the main screen has fetched the remote config (the consult link's switch) before
        new ConfigRepository(RuntimeEnvironment.getApplication()).observeDefaults().blockingFirst();
        UserReportDetailActivity report = Robolectric.buildActivity(UserReportDetailActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.recyclerView);
        // the chart page reads its data from the "qbank" bridge once the report is in
        MineTestAccess.waitFor(() -> MineTestAccess.row(list, 0).findViewById(R.id.webView).getTag(R.id.OBJECT) != null);
        JsBridge bridge = (JsBridge) MineTestAccess.row(list, 0).findViewById(R.id.webView).getTag(R.id.OBJECT);
        // Only the first character is checked: the chart values must be a JSON array.
        assertTrue(bridge.getChartValueJson().startsWith("["));
        assertTrue(((TextView) MineTestAccess.row(list, 1).findViewById(R.id.tvValue)).getText().length() > 0);

        MineTestAccess.waitFor(() -> report.findViewById(R.id.layoutAzd).getTag() != null);
        MineTestAccess.onScreen(report.findViewById(R.id.layoutAzd)).performClick();
        // getNextStartedActivity removes the intent it returns, so the peek at the share step
        // cannot see the consult start left over.
        Intent consult = shadowOf(report).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), consult.getComponent().getClassName());

        MineTestAccess.onScreen(report.findViewById(R.id.btnShare)).performClick();
        // peekNextStartedActivity leaves the intent queued for the get on the next line.
        MineTestAccess.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent share = shadowOf(report).getNextStartedActivity();
        assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
        // The sheet is built from the very intent the report started, with its extras, and must
        // not finish itself during setup.
        ShareActivity2 sheet = Robolectric.buildActivity(ShareActivity2.class, share).setup().get();
        assertFalse(sheet.isFinishing());
        assertNotNull(sheet.findViewById(R.id.target));
    }

    @Test
    public void chartOfAReportWithoutDailyRatesKeepsItsAxisInOrder() {
        // first without a daily list at all, then with an empty one
        UserReport report = new UserReport();
        // Pass 0 runs on a report whose daily list was never set; the call at the end of the pass
        // sets an empty list for pass 1.
        for (int i = 0; i < 2; i++) {
            String[] chart = report.genChartLabelAndValue(RuntimeEnvironment.getApplication());
            assertEquals("[]", chart[1]);
            // Entries 2 and 3, parsed as floats, must be strictly increasing even when there are
            // no values.
            assertTrue(Float.parseFloat(chart[2]) < Float.parseFloat(chart[3]));
            report.setCorrectArray(new ArrayList<DailyReport>());
        }
    }

    @Test
    public void pictureSavedToGalleryThenRatingPrompt() throws Exception {
        // Granted up front, so the sheet's permission checks report these permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
        // A real 40 by 40 PNG, so the copy the sheet saves has a length above zero to assert.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareInfo info = new ShareInfo("training_plan_7", "第7天", "坚持", null, card.getAbsolutePath(), "picture");
        // The cast picks the Parcelable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity2.class).putExtra("KEY_CONTENT", (android.os.Parcelable) info);
        ShareActivity2 sheet = Robolectric.buildActivity(ShareActivity2.class, intent).setup().get();
        MineTestAccess.onScreen(sheet.findViewById(R.id.btnSave)).performClick();
        MineTestAccess.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(sheet.getString(R.string.save_success)));
        // The toast reads save_success, then two characters, then the saved path. For example, if
        // save_success were "S", the text "S: /a/b.png" would give "/a/b.png".
        String saved = ShadowToast.getTextOfLatestToast().substring(sheet.getString(R.string.save_success).length() + 2);
        assertTrue(new File(saved).length() > 0);
        // After the save a dialog must be showing: the rating prompt that the test name refers to.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
