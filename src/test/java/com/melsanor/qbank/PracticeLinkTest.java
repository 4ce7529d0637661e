package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** LoadingActivity's links that are not quizzes (QuizLinkTest has those): news, web pages, study plans. */
@RunWith(AppTestRunner.class)
public class PracticeLinkTest {

    /** The link as the system hands it on: resolved through the manifest's filters, then started. */
    private static LoadingActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoadingActivity.class.getName(), PracticeTesting.app().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(LoadingActivity.class, view).setup().get();
    }

    @Test
    public void newsWebAndStudyLinksOpenTheirScreens() {
        LoadingActivity news = open("ntce://news?infoId=8001");
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(QbankConstants.newsUrl("8001"), detail.getData().toString());
        assertTrue(news.isFinishing());

        LoadingActivity web = open("https://qbank.example/ntce-c/apply.html");
        assertEquals("https://qbank.example/ntce-c/apply.html", shadowOf(web).getNextStartedActivity().getData().toString());

        LoadingActivity plan = open("ntce://study/plan/user/list?userPlanId=5");
        Intent list = shadowOf(plan).getNextStartedActivity();
        assertEquals(TrainingListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("5", list.getData().getQueryParameter("userPlanId"));

        LoadingActivity noPlan = open("ntce://study/plan/user/list");
        assertNull(shadowOf(noPlan).getNextStartedActivity());
        assertTrue(noPlan.isFinishing());
    }
}
