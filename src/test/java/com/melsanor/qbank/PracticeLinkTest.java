/*
 * Opens deep links as the system would and checks where LoadingActivity sends each one. open first
 * resolves a VIEW intent with the BROWSABLE category through the package manager, so a link the
 * manifest doesn't accept fails there before any activity is built. Each test then reads the next
 * intent the loading screen started, which is null with the screen finishing when the link gives
 * nothing to open. The plan-day test creates a study plan through the API for a signed-in user,
 * waits for the quiz screen's start, checks the stored UserAnswers rows, and loads the quiz page
 * through its JsBridge.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LoadingActivity's links that QuizLinkTest leaves: news, web pages, study plans, a plan day's quiz. */
@RunWith(AppTestRunner.class)
public class PracticeLinkTest {

    /** The link as the system hands it on: resolved through the manifest's filters, then started. */
    private static LoadingActivity open(String link) {
        // Links followed from a browser carry the BROWSABLE category, and an intent filter only
        // matches such an intent if it lists that category too.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoadingActivity.class.getName(), PracticeTesting.app().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // The same intent is then given to LoadingActivity directly, as the system would after
        // resolving it.
        return Robolectric.buildActivity(LoadingActivity.class, view).setup().get();
    }

    @Test
    public void newsWebAndStudyLinksOpenTheirScreens() {
        LoadingActivity news = open("ntce://news?infoId=8001");
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), detail.getComponent().getClassName());
        // The article URL, built from infoId 8001 by QbankConstants.newsUrl, travels as the
        // started intent's data.
        assertEquals(QbankConstants.newsUrl("8001"), detail.getData().toString());
        assertTrue(news.isFinishing());

        LoadingActivity web = open("https://qbank.example/ntce-c/apply.html");
        // An https link is passed on unchanged as the data of the next started intent.
        assertEquals("https://qbank.example/ntce-c/apply.html", shadowOf(web).getNextStartedActivity().getData().toString());

        LoadingActivity plan = open("ntce://study/plan/user/list?userPlanId=5");
        Intent list = shadowOf(plan).getNextStartedActivity();
        assertEquals(TrainingListActivity.class.getName(), list.getComponent().getClassName());
        // userPlanId stays a query parameter of the started intent's data and is read back as the
        // text 5.
        assertEquals("5", list.getData().getQueryParameter("userPlanId"));

        LoadingActivity noPlan = open("ntce://study/plan/user/list");
        // Without userPlanId nothing is started and the screen only finishes.
        assertNull(shadowOf(noPlan).getNextStartedActivity());
        assertTrue(noPlan.isFinishing());
    }

    /** A link that names nothing to open, or a quiz id that is no number, closes the loading screen. */
    @Test
    public void unusableLinksCloseTheScreen() {
        LoadingActivity news = open("ntce://news");
        assertNull(shadowOf(news).getNextStartedActivity());
        assertTrue(news.isFinishing());

        // quizId is present but empty, so no number can be read from it and nothing starts,
        // although subjectId is given.
        LoadingActivity quiz = open("ntce://quiz/chapter?quizId=&subjectId=101");
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertTrue(quiz.isFinishing());
    }

    /** ntce://quiz/trainning: a day of the user's study plan, as a plan quiz (type 7) stored for the quiz screen. */
    @Test
    public void trainingLinkOpensThePlanDaysQuiz() throws Exception {
        TestEnv.assumeObjectBox();
        PracticeTesting.login();
        // The new plan's id comes back in the response data under userPlanId.
        Long userPlanId = PracticeTesting.api("ntce-c").createStudyPlan(1L, 2).blockingFirst().data.get("userPlanId");
        // The id parameter joins the plan id and the day number with a dash; for plan 5 it would
        // read 5-1, day 1.
        Intent quiz = PracticeTesting.waitForStart(open("ntce://quiz/trainning?id=" + userPlanId + "-1&subjectId=101"));
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // A plan quiz is type 7; the default of 0 makes a missing extra fail the check.
        assertEquals(7, quiz.getIntExtra("KEY_QUIZ_TYPE", 0));
        long quizId = (Long) quiz.getSerializableExtra("KEY_QUIZ_ID");
        List<Long> questions = new ArrayList<>();
        // Collects the question ids of the UserAnswers rows stored under the started quiz's id, in
        // the order the query returns them.
        for (UserAnswers answer : ((CustomApplication) PracticeTesting.app()).getUserAnswersBox().query()
                .equal(UserAnswers_.quizId, quizId).build().find()) {
            questions.add(answer.getQuestionId());
        }
        assertEquals(Arrays.asList(50001L, 50002L), questions); // day 1 of the seed's plan
        QuizActivity screen = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        PracticeTesting.run(100);
        JsBridge page = PracticeQuizTest.bridge(screen, R.id.layoutContent);
        // The page is told it has loaded; the index 1/2 then means the first of the day's two
        // questions is shown.
        page.loaded();
        PracticeTesting.waitUntil(() -> "1/2".equals(page.getIndex()), "the day's first question");
    }
}
