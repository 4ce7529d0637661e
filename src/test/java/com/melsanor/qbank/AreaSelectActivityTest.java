/*
 * Drives the area chooser end to end against the test server. A Mine fragment hosted in a plain
 * FragmentActivity supplies the menu row that should show the city. Two steps on one chooser pick
 * the first province and then its first city. The saved city is checked three ways: the success
 * toast, the subtitle of the Mine row, and a fresh login's account data. A second chooser instance
 * checks that provinces are already present right after setup, and that the back key returns from
 * cities to provinces.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.fragment.MineFragment;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** AreaSelectActivity: province then city, cached in ObjectBox, saved on the server and shown on the Mine row. */
@RunWith(AppTestRunner.class)
public class AreaSelectActivityTest {

    @Test
    public void provinceThenCityIsSavedAndShownOnMine() {
        // The province and city cache lives in ObjectBox boxes on the application, so the test is
        // skipped where ObjectBox cannot run.
        TestEnv.assumeObjectBox();
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        LoginInfo info = MineTestAccess.login(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        RecyclerView menu = host.findViewById(R.id.recyclerView);
        // The Mine menu fills asynchronously; waiting until the city row exists lets its subtitle
        // be read by index after the save.
        MineTestAccess.waitFor(() -> cityRow(menu) >= 0);

        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        RecyclerView list = area.findViewById(R.id.rvArea);
        MineTestAccess.waitFor(() -> list.getAdapter().getItemCount() > 0);
        String province = ((TextView) MineTestAccess.row(list, 0).findViewById(R.id.tvTitle)).getText().toString();
        assertEquals("北京", province);
        MineTestAccess.row(list, 0).performClick();
        // The click loads the chosen province's cities. Rows appearing in the city box mark the
        // switch, and from then on row 0 of the same list is a city.
        MineTestAccess.waitFor(() -> app.getCityBox().count() > 0);
        String city = ((TextView) MineTestAccess.row(list, 0).findViewById(R.id.tvTitle)).getText().toString();
        MineTestAccess.row(list, 0).performClick();
        // Picking a city saves it and finishes the chooser, so finishing marks the end of the save
        // before the toast is checked.
        MineTestAccess.waitFor(area::isFinishing);
        assertEquals(area.getString(R.string.tip_city_save_success), ShadowToast.getTextOfLatestToast());

        assertEquals(city, ((TextView) MineTestAccess.row(menu, cityRow(menu)).findViewById(R.id.tvSubTitle)).getText().toString());
        // Logs in again through a new API client, so the city is read from the server's account
        // record rather than from the app's session.
        LoginInfo again = ApiServiceFactory.INSTANCE.create(app, "https://qbank-api.example/exam-c/", QbankApi.class)
                .login(info.getLoginName(), "secret1").blockingFirst().data;
        assertEquals(city, again.getExamCityName());

        // the provinces now come from the store (no request), and back from the city list returns to them
        AreaSelectActivity second = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
        RecyclerView list2 = second.findViewById(R.id.rvArea);
        // There is no wait here. The adapter already has rows right after setup, which shows the
        // provinces came from the store and not from a request.
        assertTrue(list2.getAdapter().getItemCount() > 0);
        MineTestAccess.row(list2, 0).performClick();
        MineTestAccess.waitFor(() -> true);
        assertEquals(city, ((TextView) MineTestAccess.row(list2, 0).findViewById(R.id.tvTitle)).getText().toString());
        // Sends the back key straight to onKeyDown. On the city list it steps back to the
        // provinces instead of closing, so row 0 shows the province again.
        second.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(province, ((TextView) MineTestAccess.row(list2, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Returns the adapter index of the menu item whose title equals mine_menu_title_2, or -1 while
     * the data is null or no item matches. For example, a menu whose third item carries that title
     * gives 2.
     */
    private static int cityRow(RecyclerView menu) {
        List<?> data = ((BaseRecyclerAdapter<?>) menu.getAdapter()).getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            if (menu.getContext().getString(R.string.mine_menu_title_2).equals(((MenuInfo) data.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }
}
