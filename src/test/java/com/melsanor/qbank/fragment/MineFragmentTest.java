/*
 * Robolectric tests of MineFragment in a plain FragmentActivity. They check that the header name
 * and the credit subtitle match the account, and that each menu row opens its screen. They also
 * check that bus events update the city row and reset the header after logout, and that after a
 * share result a later result shows no new dialog. showMine must run first: it sets the fields
 * that row, subTitle and click read, and those helpers find rows by title in the adapter's data,
 * not by position.
 */
package com.melsanor.qbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.AccountRewardPointActivity;
import com.melsanor.qbank.AreaSelectActivity;
import com.melsanor.qbank.MineTestAccess;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.RNActivity;
import com.melsanor.qbank.RNModule;
import com.melsanor.qbank.RewardListActivity;
import com.melsanor.qbank.SettingsActivity;
import com.melsanor.qbank.TargetChooserNewActivity;
import com.melsanor.qbank.UserReportDetailActivity;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.event.AreaSelectEvent;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** MineFragment: header, menu from MineMenuLoader routed by title, bus refreshes, rating prompt after sharing. */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {
    /**
     * These three fields stay null until showMine sets them.
     */
    private FragmentActivity host;
    private MineFragment fragment;
    private RecyclerView list;

    private void showMine() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = MineFragment.newInstance();
        // commitNow attaches the fragment synchronously, so the recycler view exists for the
        // lookup on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = host.findViewById(R.id.recyclerView);
    }

    @Test
    public void menuShowsAccountAndRoutesByTitle() {
        LoginInfo info = MineTestAccess.login(RuntimeEnvironment.getApplication());
        showMine();
        // The credits row appears only once the menu data is in, so the wait below works as a
        // readiness check.
        MineTestAccess.waitFor(() -> row(R.string.mine_menu_title_8) >= 0);
        assertEquals(info.getLoginName(), ((TextView) host.findViewById(R.id.tvUserName)).getText().toString());
        // The subtitle must equal the server account's credit value as text.
        assertEquals(String.valueOf(TestEnv.server().account(info.getUid()).get("credit")), subTitle(R.string.mine_menu_title_8));

        // Each pair is a menu title and the activity its click must start. Titles 0, 4 and 8 are
        // left out and tested separately.
        Object[][] routes = {{R.string.mine_menu_title_1, TargetChooserNewActivity.class},
                {R.string.mine_menu_title_2, AreaSelectActivity.class}, {R.string.mine_menu_title_3, NewsBrowserActivity.class},
                {R.string.mine_menu_title_5, SettingsActivity.class}, {R.string.mine_menu_title_6, RewardListActivity.class},
                {R.string.mine_menu_title_7, NewsBrowserActivity.class}, {R.string.mine_menu_title_9, NewsBrowserActivity.class},
                {R.string.mine_menu_title_10, RNActivity.class}};
        for (Object[] route : routes) {
            click((Integer) route[0]);
            // Each get removes the intent it checks, so every round sees only the start caused by
            // its own click.
            assertEquals(((Class<?>) route[1]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        // RNModule.route is a static field that must read MyQAList after the clicks. The
        // RNActivity row is the last one in the table.
        assertEquals("MyQAList", RNModule.route);
        click(R.string.mine_menu_title_8);
        // The credits row starts its screen for a result, so the check reads the for-result queue
        // and asserts the exact request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult credits = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AccountRewardPointActivity.class.getName(), credits.intent.getComponent().getClassName());
        assertEquals(10002, credits.requestCode);
        // The report opens from the row's containerReport child, not from a click on the whole
        // row.
        MineTestAccess.row(list, row(R.string.mine_menu_title_0)).findViewById(R.id.containerReport).performClick();
        assertEquals(UserReportDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busEventsRefreshCityRowAndHeader() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        showMine();
        MineTestAccess.waitFor(() -> row(R.string.mine_menu_title_8) >= 0);
        City city = new City();
        city.setProvinceId(11L);
        city.setCityId(1101L);
        city.setCityName("北京市");
        // The wait ends only when the city row's subtitle shows the posted city's name.
        RxBus.getDefault().post(new AreaSelectEvent(city));
        MineTestAccess.waitFor(() -> "北京市".equals(subTitle(R.string.mine_menu_title_2)));

        // The session is cleared before LOGOUT is posted, so the header re-read after the event
        // finds no login and shows the default name.
        SessionManager.getInstance(host).clear();
        RxBus.getDefault().post(new LoginEvent(LoginEvent.EventType.LOGOUT));
        MineTestAccess.waitFor(() -> true);
        assertEquals(host.getString(R.string.tip_mine_username_default),
                ((TextView) host.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void ratingPromptOncePerVersionAfterShare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // This test does not log in; the share row is reached without an account.
        showMine();
        MineTestAccess.waitFor(() -> row(R.string.mine_menu_title_4) >= 0);
        click(R.string.mine_menu_title_4);
        MineTestAccess.waitFor(() -> true);
        // the QQ share returns to the host, which hands the result on (as MainActivity does)
        fragment.onActivityResult(10103, Activity.RESULT_OK, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        prompt.dismiss();
        // The second result has a different request code and must not create a dialog: the latest
        // dialog stays the same object that was dismissed above.
        fragment.onActivityResult(10104, Activity.RESULT_OK, null);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /**
     * Linear scan of the adapter's data comparing each MenuInfo title with the resolved string; it
     * returns -1 when the data is null or no title matches, and the waits use it as their
     * readiness test.
     */
    private int row(int title) {
        List<?> data = ((BaseRecyclerAdapter<?>) list.getAdapter()).getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            if (host.getString(title).equals(((MenuInfo) data.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for a missing row, so a wait comparing a name against it keeps waiting.
     */
    private String subTitle(int title) {
        int i = row(title);
        return i < 0 ? null : ((TextView) MineTestAccess.row(list, i).findViewById(R.id.tvSubTitle)).getText().toString();
    }

    /**
     * Does not check for -1, so callers wait for the row first.
     */
    private void click(int title) {
        MineTestAccess.row(list, row(title)).performClick();
        MineTestAccess.waitFor(() -> true);
    }
}
