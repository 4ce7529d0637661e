/*
 * Checks both exam choosers. A choice in the first-run chooser must be stored, posted on RxBus as
 * a TargetChangeEvent, and followed by MainActivity. A choice in TargetChooserNewActivity must
 * appear on the matching row of MineFragment's menu. Both tests wait for the chooser list to have
 * items before clicking a row. typeRow() finds the menu row by its title string instead of a fixed
 * position.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.fragment.MineFragment;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.melsanor.qbank.testing.AppTestRunner;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** TargetChooserActivity (first run) and TargetChooserNewActivity (from Mine): the chosen exam is stored and posted. */
@RunWith(AppTestRunner.class)
public class TargetChooserTest {

    @Test
    public void firstRunChoiceIsStoredAndOpensMain() {
        // Subscribed before the chooser is built, so the event posted by the click is caught.
        List<TargetChangeEvent> posted = new ArrayList<>();
        RxBus.getDefault().toObservable(TargetChangeEvent.class).subscribe(posted::add);
        TargetChooserActivity chooser = Robolectric.buildActivity(TargetChooserActivity.class).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerTarget);
        MineTestAccess.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The name is read from row 1 before the click and compared with what was stored and
        // posted.
        String name = ((TextView) MineTestAccess.row(list, 1).findViewById(R.id.btn)).getText().toString();
        MineTestAccess.row(list, 1).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        // A fresh ExamPresenter reads the stored target back.
        assertEquals(name, new ExamPresenter<>(chooser).getTarget().getExamName());
        assertEquals(name, posted.get(0).target.getExamName());
    }

    @Test
    public void changedTypeShowsOnMineRow() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches MineFragment at once, so its menu exists before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        RecyclerView menu = host.findViewById(R.id.recyclerView);
        MineTestAccess.waitFor(() -> typeRow(menu) >= 0);

        TargetChooserNewActivity chooser = Robolectric.buildActivity(TargetChooserNewActivity.class).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerTarget);
        MineTestAccess.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first row's name is what the menu's type row must show afterwards.
        String miniName = ((TextView) MineTestAccess.row(list, 0).findViewById(R.id.btn)).getText().toString();
        MineTestAccess.row(list, 0).performClick();
        assertTrue(chooser.isFinishing());
        MineTestAccess.waitFor(() -> true);
        // The fragment still in place picks up the change, and its type row shows the chosen name
        // as the subtitle.
        assertEquals(miniName, ((TextView) MineTestAccess.row(menu, typeRow(menu)).findViewById(R.id.tvSubTitle)).getText().toString());
    }

    private static int typeRow(RecyclerView menu) {
        // The data is null before the menu loads; -1 is returned then, or when no title matches.
        List<?> data = ((BaseRecyclerAdapter<?>) menu.getAdapter()).getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            if (menu.getContext().getString(R.string.mine_menu_title_1).equals(((MenuInfo) data.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }
}
