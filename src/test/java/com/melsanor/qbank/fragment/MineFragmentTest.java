package com.melsanor.qbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsanor.qbank.MineTestAccess;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.testing.AppTestRunner;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MineFragmentTest {

    @Test
    public void menuShowsAccountAndRoutesByTitle() {
        LoginInfo info = MineTestAccess.login(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = MineFragment.initPresenters();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerView);
        try {
        MineTestAccess.waitFor(() -> rowIndex(list, host.getString(R.string.mine_menu_title_8)) >= 0);
        } finally {
            System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " data=" + titles(list));
        }
        assertEquals(info.getLoginName(), ((TextView) host.findViewById(R.id.tvUserName)).getText().toString());

        int[] titles = {R.string.mine_menu_title_1, R.string.mine_menu_title_2, R.string.mine_menu_title_3,
                R.string.mine_menu_title_5, R.string.mine_menu_title_6, R.string.mine_menu_title_7,
                R.string.mine_menu_title_8, R.string.mine_menu_title_9, R.string.mine_menu_title_10};
        for (int t : titles) {
            click(list, host.getString(t));
            Intent next = shadowOf(host).getNextStartedActivity();
            System.out.println("DBG " + host.getString(t) + " -> " + (next == null ? null : next.getComponent() + " " + next.getData() + " " + next.getExtras()));
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.containerReport).performClick();
        System.out.println("DBG report -> " + shadowOf(host).getNextStartedActivity());
    }

    static String titles(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (Object o : ((BaseRecyclerAdapter<?>) list.getAdapter()).getData()) b.append(((MenuInfo) o).title).append(',');
        return b.toString();
    }

    static int rowIndex(RecyclerView list, String title) {
        List<?> data = ((BaseRecyclerAdapter<?>) list.getAdapter()).getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i) instanceof MenuInfo && title.equals(((MenuInfo) data.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    static void click(RecyclerView list, String title) {
        int i = rowIndex(list, title);
        // lays every row out at once (a tall list), as a scroll to the row would
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
