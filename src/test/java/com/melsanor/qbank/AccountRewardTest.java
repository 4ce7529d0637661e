/*
 * Checks the credit and reward screens against the test server. The first test posts credit
 * records through the app's own API client and copies the server's credit into the session. It
 * then opens the credit screen, follows the mall link, and walks the rules page and the history
 * page. Finally it presses a study rule's button and expects the screen to finish with RESULT_OK.
 * The second test opens the reward list, clicks the first row that has a title, and expects
 * LoadingActivity with a non-empty name parameter.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.repository.ConfigRepository;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.HeaderFooterWrapperAdapter;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** AccountRewardPointActivity (credit header, rules, history, credit mall) and RewardListActivity (rewards open through LoadingActivity). */
@RunWith(AppTestRunner.class)
public class AccountRewardTest {

    @Test
    public void creditHeaderRulesHistoryAndMall() {
        // The returned LoginInfo's uid keys the server account lookups below.
        LoginInfo info = MineTestAccess.login(RuntimeEnvironment.getApplication());
        // the main screen has fetched the remote config (the mall link's switch) before
        new ConfigRepository(RuntimeEnvironment.getApplication()).observeDefaults().blockingFirst();
        // a share's credit, as the app reports it (credit/record/add)
        ApiServiceFactory.INSTANCE.create(RuntimeEnvironment.getApplication(), "https://api.qbank.example/ntce-c/", QbankApi.class)
                .addCreditRecord(2).blockingFirst();
        // Copies the server's credit into the session, so the header should show the same number
        // the assertion reads from the server.
        info.setCredit(String.valueOf(TestEnv.server().account(info.getUid()).get("credit"))); // the app's user-info refresh
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAccountInfo(info);
        AccountRewardPointActivity credits = Robolectric.buildActivity(AccountRewardPointActivity.class).setup().get();
        // Waits for the mall link to show, which depends on the remote config loaded above.
        MineTestAccess.waitFor(() -> credits.findViewById(R.id.tvRewardPointMall).getVisibility() == View.VISIBLE);
        // The header must show the server's credit, as text, including the record added above.
        assertEquals(String.valueOf(TestEnv.server().account(info.getUid()).get("credit")),
                ((TextView) credits.findViewById(R.id.tvScore)).getText().toString());
        credits.findViewById(R.id.tvRewardPointMall).performClick();
        MineTestAccess.waitFor(() -> shadowOf(credits).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the Intent off the queue, so it does not linger for later
        // peeks.
        assertEquals(NewsBrowserActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = credits.findViewById(R.id.viewPager);
        // Page 0 holds the rules; UltimateRecyclerView wraps the RecyclerView that holds the rows.
        UltimateRecyclerView rulesList = pager.getChildAt(0).findViewById(R.id.rvList);
        RecyclerView rules = rulesList.getRefreshableView();
        // studyRule returns -1 until the adapter is set and holds a type-2 rule, so this waits for
        // the rules to load.
        MineTestAccess.waitFor(() -> studyRule(rules) >= 0);
        assertFalse("the rules stop refreshing", rulesList.isRefreshing());
        // Page 1 is the history; selecting it starts its first load.
        pager.setCurrentItem(1);
        UltimateRecyclerView history = pager.getChildAt(1).findViewById(R.id.rvList);
        MineTestAccess.waitFor(() -> !history.isRefreshing()); // the first load ends
        // one more credit record (the daily login rule), then the user pulls the history down
        ApiServiceFactory.INSTANCE.create(RuntimeEnvironment.getApplication(), "https://qbank-api.example/ntce-c/", QbankApi.class)
                .addCreditRecord(1).blockingFirst();
        // setRefreshing acts as the user's pull and reloads the history, so the second record
        // appears.
        history.setRefreshing();
        RecyclerView records = history.getRefreshableView();
        // Requires at least two records (the share and the login) and an ended refresh. The inner
        // adapter's count excludes header and footer rows.
        MineTestAccess.waitFor(() -> ((HeaderFooterWrapperAdapter<?>) records.getAdapter()).getInnerAdapter().getItemCount() >= 2
                && !history.isRefreshing());
        // the newest record's source and rule, and the day it was earned
        View record = MineTestAccess.row(records, ((HeaderFooterWrapperAdapter<?>) records.getAdapter()).getHeaderCount());
        // The row at the header count is the first data item, expected to be the newest record.
        assertEquals("每日任务：每日登录", ((TextView) record.findViewById(R.id.tvTitle)).getText().toString());
        // The expected day is formatted now in the default zone, so the check assumes the record
        // was earned today in that zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ((TextView) record.findViewById(R.id.tvSubTitle)).getText().toString());
        // a study rule's button sends the user back to practise: RESULT_OK for MainActivity's 10002
        int header = ((HeaderFooterWrapperAdapter<?>) rules.getAdapter()).getHeaderCount();
        // studyRule gives an index into the data, so the header count is added to reach the
        // laid-out row.
        MineTestAccess.row(rules, header + studyRule(rules)).findViewById(R.id.tvSubTitle).performClick();
        MineTestAccess.waitFor(credits::isFinishing);
        // The button ends the screen with RESULT_OK instead of opening another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(credits).getResultCode());
    }

    @Test
    public void rewardsPageAndOpenThroughLoading() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RewardListActivity rewards = Robolectric.buildActivity(RewardListActivity.class).setup().get();
        RecyclerView list = ((UltimateRecyclerView) rewards.findViewById(R.id.rvList)).getRefreshableView();
        // Waits on the adapter's item count, so data has arrived before rows are searched.
        MineTestAccess.waitFor(() -> rewards.adapter.getItemCount() > 0);
        int first = 0;
        // Skips leading rows that have no tvTitle to reach the first reward item.
        while (MineTestAccess.row(list, first).findViewById(R.id.tvTitle) == null) {
            first++;
        }
        MineTestAccess.row(list, first).performClick();
        MineTestAccess.waitFor(() -> shadowOf(rewards).peekNextStartedActivity() != null);
        android.content.Intent open = shadowOf(rewards).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
        // The reward opens through a URI that carries its name as a query parameter; only that the
        // name is non-empty is checked.
        assertTrue(open.getData().getQueryParameter("name").length() > 0);
    }

    private static int studyRule(RecyclerView rules) {
        // Returns -1 before the adapter is attached, so waiting callers keep polling.
        if (rules.getAdapter() == null) {
            return -1;
        }
        List<?> data = ((BaseRecyclerAdapter<?>) ((HeaderFooterWrapperAdapter<?>) rules.getAdapter()).getInnerAdapter()).getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            // Type 2 marks a study rule; the returned index is into the inner adapter's data,
            // without header rows.
            if (data.get(i) instanceof MenuInfo && ((MenuInfo) data.get(i)).getType() == 2) {
                return i;
            }
        }
        return -1;
    }
}
