package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.testing.AppTestRunner;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PromoActivity joins the 21-day plan; TrainingListActivity shows its days (by KEY_CONTENT or deep link) and opens a day's quiz. */
@RunWith(AppTestRunner.class)
public class TrainingPlanTest {

    @Test
    public void joinPlanThenOpenDayPractice() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        TrainingPlan plan = new TrainingPlan();
        plan.setPlanId(1L);
        plan.setPlanName("综合素质7天冲刺");
        plan.setSubjectId("101");
        Intent promoIntent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class).putExtra("KEY_CONTENT", plan);
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, promoIntent).setup().get();
        promo.findViewById(R.id.btnJoin).performClick();
        MineTestAccess.waitFor(promo::isFinishing);
        Intent listIntent = shadowOf(promo).getNextStartedActivity();
        assertEquals(TrainingListActivity.class.getName(), listIntent.getComponent().getClassName());
        Long userPlanId = ((TrainingPlan) listIntent.getSerializableExtra("KEY_CONTENT")).getUserPlan().getUserPlanId();

        ActivityController<TrainingListActivity> listScreen = Robolectric.buildActivity(TrainingListActivity.class, listIntent).setup();
        TrainingListActivity list = listScreen.get();
        RecyclerView days = ((UltimateRecyclerView) list.findViewById(R.id.ultimateRecyclerView)).getRefreshableView();
        // day 1's group opens on a tap (unless open already); its practice row starts the plan quiz
        MineTestAccess.waitFor(() -> row(days, R.id.tvDayDesc) != null);
        if (row(days, R.id.container) == null) {
            row(days, R.id.tvDayDesc).performClick();
        }
        MineTestAccess.waitFor(() -> row(days, R.id.container) != null);
        MineTestAccess.onScreen(row(days, R.id.container)).performClick();
        MineTestAccess.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent quiz = shadowOf(list).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(7, quiz.getIntExtra("KEY_QUIZ_TYPE", 0));

        // the same plan by its deep link; a link without the id is refused
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ntce://study/plan/user/list?userPlanId=" + userPlanId));
        ActivityController<TrainingListActivity> linkedScreen = Robolectric.buildActivity(TrainingListActivity.class, link).setup();
        TrainingListActivity linked = linkedScreen.get();
        RecyclerView linkedDays = ((UltimateRecyclerView) linked.findViewById(R.id.ultimateRecyclerView)).getRefreshableView();
        MineTestAccess.waitFor(() -> row(linkedDays, R.id.tvDayDesc) != null);
        ActivityController<TrainingListActivity> badScreen = Robolectric.buildActivity(TrainingListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ntce://study/plan/user/list"))).setup();
        TrainingListActivity bad = badScreen.get();
        assertTrue(bad.isFinishing());
        assertEquals(bad.getString(R.string.error_data), ShadowToast.getTextOfLatestToast());
        // ended, or their bus subscriptions reload this account's plan on a later test's login, which
        // fails for that account, logs in again and posts another login: a loop that runs out of threads
        for (ActivityController<TrainingListActivity> screen : java.util.Arrays.asList(listScreen, linkedScreen, badScreen)) {
            screen.pause().stop().destroy();
        }
    }

    /** Once the plan's last day is done its milestone card unlocks: a tap shows the share card (FakeChart), whose share opens the share sheet. */
    @Test
    public void milestoneCardSharesAfterTheLastDay() {
        MineTestAccess.login(RuntimeEnvironment.getApplication());
        QbankApi api = ApiServiceFactory.INSTANCE.create(RuntimeEnvironment.getApplication(), "https://qbank.example/ntce-c/", QbankApi.class);
        Long userPlanId = api.createStudyPlan(1L, 10).blockingFirst().data.get("userPlanId");
        for (int day = 1; day <= 2; day++) { // the seeded plan's two days, each quiz handed in
            api.submitQuiz(api.createPlanQuiz(userPlanId + "-" + day).blockingFirst().data.getQuizId()).blockingFirst();
        }
        ActivityController<TrainingListActivity> screen = Robolectric.buildActivity(TrainingListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ntce://study/plan/user/list?userPlanId=" + userPlanId))).setup();
        TrainingListActivity list = screen.get();
        RecyclerView days = ((UltimateRecyclerView) list.findViewById(R.id.ultimateRecyclerView)).getRefreshableView();
        MineTestAccess.waitFor(() -> row(days, R.id.btnGo) != null);
        ((View) row(days, R.id.btnGo).getParent()).performClick();
        // the share card (not the progress dialog shown while its data loads)
        MineTestAccess.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.chart) != null);
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("掌握义务教育法要点", ((android.widget.TextView) card.findViewById(R.id.tvMessage)).getText().toString());
        card.findViewById(R.id.btnOk).performClick();
        MineTestAccess.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ShareActivity2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy(); // as above
    }

    /** The first row holding a view with this id (a day group: tvDayDesc; a day's practice row: container), or null. */
    private static View row(RecyclerView list, int viewId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View view = MineTestAccess.row(list, i).findViewById(viewId);
            if (view != null) {
                return viewId == R.id.tvDayDesc ? MineTestAccess.row(list, i) : view;
            }
        }
        return null;
    }
}
