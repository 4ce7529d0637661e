package com.melsanor.qbank;

import static com.melsanor.qbank.PracticeTesting.login;
import static com.melsanor.qbank.PracticeTesting.run;
import static com.melsanor.qbank.PracticeTesting.subject;
import static com.melsanor.qbank.PracticeTesting.waitForStart;
import static com.melsanor.qbank.PracticeTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Practice jobs: a paper from the chapter list, answered in the quiz screen, submitted on the sheet, scored;
 * the paper list's network error; a chapter quiz with a material question to its report;
 * the sheet's jump, a wrong question deleted, the one-question viewer. */
@RunWith(AppTestRunner.class)
public class PracticeQuizTest {

    /** The JsBridge the question page of a WebFragment calls (the page's part is played by the test). */
    static JsBridge bridge(FragmentActivity screen, int containerId) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(containerId);
        WebView web = findWebView(fragment.getView());
        return (JsBridge) shadowOf(web).getJavascriptInterface("qbank");
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the list row that shows this text, and clicks it. */
    static void clickRow(RecyclerView list, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        waitUntil(() -> {
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, "a row showing " + text);
        View row = found.get(0);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
    }

    /** Clicks the view under root that shows this text (or the row or button that holds it). */
    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view != root) view = (View) view.getParent();
        view.performClick();
    }

    /** The page's answer: the given choice, judged against the question's key as qbank.js does. */
    static void answer(JsBridge page, String choice) {
        JsonObject question = new JsonParser().parse(page.getQuestion()).getAsJsonObject();
        JsonObject answer = new JsonParser().parse(page.getAnswer()).getAsJsonObject();
        answer.addProperty("answer", choice);
        answer.addProperty("isCorrect", choice.equals(question.get("answer").getAsString()) ? 1 : 0);
        page.setAnswer(answer.toString());
    }

    /** The child page's answer to child i of the material question, as qbank.js sends it: the whole parent answer,
     * the child judged against its key, the parent right when every child is. */
    static void answerChild(JsBridge page, int i, String choice) {
        JsonObject key = new JsonParser().parse(page.getQuestion()).getAsJsonObject().getAsJsonArray("children").get(i).getAsJsonObject();
        JsonObject answer = new JsonParser().parse(page.getAnswer()).getAsJsonObject();
        JsonObject child = answer.getAsJsonArray("children").get(i).getAsJsonObject();
        child.addProperty("answer", choice);
        child.addProperty("isCorrect", choice.equals(key.get("answer").getAsString()) ? 1 : 0);
        int right = 1;
        for (JsonElement c : answer.getAsJsonArray("children")) {
            right &= c.getAsJsonObject().has("isCorrect") ? c.getAsJsonObject().get("isCorrect").getAsInt() : 0;
        }
        answer.addProperty("isCorrect", right);
        page.setAnswer(answer.toString());
    }

    /** Whether a view on the screen shows this text. */
    static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) return true;
        }
        return false;
    }

    /** Opens the chapter from the chapter list, as a user does, and waits for the quiz's first question. */
    static QuizActivity startChapterQuiz(String chapter) throws InterruptedException {
        Intent list = new Intent(PracticeTesting.app(), ChapterListActivity.class)
                .putExtra("KEY_SUBJECT", subject()).putExtra("KEY_TITLE", "章节练习").putExtra("KEY_QUIZ_TYPE", 1);
        ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, list).setup().get();
        clickRow(((UltimateRecyclerView) chapters.findViewById(R.id.rvChapterList)).getRefreshableView(), chapter);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, waitForStart(chapters)).setup().get();
        run(100);
        JsBridge page = bridge(quiz, R.id.layoutContent);
        page.loaded();
        waitUntil(() -> page.getQuestion() != null, "the first question");
        return quiz;
    }

    @Test
    public void mockPaperAnsweredSubmittedAndScored() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        Intent list = new Intent(PracticeTesting.app(), ChapterListActivity.class)
                .putExtra("KEY_SUBJECT", subject()).putExtra("KEY_TITLE", "模拟考试").putExtra("KEY_QUIZ_TYPE", 4);
        ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, list).setup().get();
        RecyclerView papers = ((UltimateRecyclerView) chapters.findViewById(R.id.rvChapterList)).getRefreshableView();
        clickRow(papers, "综合素质模拟卷一");
        assertFalse("no network-error view over the rows", shows(chapters, chapters.getString(R.string.error_tip_newwork)));
        Intent quizIntent = waitForStart(chapters);
        assertEquals(QuizActivity.class.getName(), quizIntent.getComponent().getClassName());

        ActivityController<QuizActivity> quizScreen = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup();
        QuizActivity quiz = quizScreen.get();
        run(100);
        JsBridge page = bridge(quiz, R.id.layoutContent);
        page.loaded();
        waitUntil(() -> page.getQuestion() != null, "the first question");
        answer(page, "A");  // 50001: right
        page.gotoNext();
        waitUntil(() -> page.getIndex().startsWith("2/"), "the second question");
        answer(page, "D");  // 50002: wrong (B)
        run(300);

        quiz.findViewById(R.id.layoutAnswerSheet).performClick();
        Intent sheetIntent = waitForStart(quiz);
        AnswerSheetActivity sheet = Robolectric.buildActivity(AnswerSheetActivity.class, sheetIntent).setup().get();
        sheet.findViewById(R.id.btnCommit).performClick();
        run(100);
        // two of four unanswered: the confirm dialog's cancel button closes it, its commit button submits
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), sheet.getString(R.string.cancel));
        assertFalse(confirm.isShowing());
        run(1100); // past the button's 1 s throttle
        sheet.findViewById(R.id.btnCommit).performClick();
        run(100);
        confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), sheet.getString(R.string.commit));
        assertFalse(confirm.isShowing());
        Intent reportIntent = waitForStart(quiz);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().get();
        run(3000);
        assertEquals("25%", ((TextView) report.findViewById(R.id.tvAccuracy)).getText().toString());
        MineTestAccess.onScreen(report.findViewById(R.id.btnShare));
        Map<Long, Integer> stored = TestEnv.server().quizAnswers(quizIntent.getLongExtra("KEY_QUIZ_ID", -1));
        assertEquals(2, stored.size());
        assertEquals(Integer.valueOf(1), stored.get(50001L));
        assertEquals(Integer.valueOf(0), stored.get(50002L));

        // the report's analysis: the same quiz, read-only (mode 1)
        report.findViewById(R.id.btnShowAnalysis).performClick();
        Intent analysis = waitForStart(report);
        assertEquals(quizIntent.getLongExtra("KEY_QUIZ_ID", -1), analysis.getLongExtra("KEY_QUIZ_ID", -2));
        assertEquals(1, analysis.getIntExtra("KEY_QUIZ_ANALYSIS", -1));
        // practise again: a new quiz of the same paper, answered afresh (mode 3)
        report.findViewById(R.id.btnPracticeAgain).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), report.getString(R.string.practice_again));
        Intent again = waitForStart(report);
        assertEquals(3, again.getIntExtra("KEY_QUIZ_ANALYSIS", -1));
        assertTrue(again.getLongExtra("KEY_QUIZ_ID", -1) != analysis.getLongExtra("KEY_QUIZ_ID", -1));
        // 只看错题 lists the wrong and unanswered questions (the stored answers, through RxQuery); 全部解析 all four
        quizScreen.pause().stop().destroy();
        QuizActivity review = Robolectric.buildActivity(QuizActivity.class, analysis).setup().get();
        run(100);
        JsBridge reviewPage = bridge(review, R.id.layoutContent);
        reviewPage.loaded();
        waitUntil(() -> "1/4".equals(reviewPage.getIndex()), "the analysis of all questions");
        run(400);  // the screen takes one question load per 300 ms
        review.findViewById(R.id.layoutAnalysisOnlyWrong).performClick();
        waitUntil(() -> "1/3".equals(reviewPage.getIndex()), "only the wrong questions");
        run(1000);  // and one tap of these buttons a second
        review.findViewById(R.id.layoutAnalysisAll).performClick();
        waitUntil(() -> "1/4".equals(reviewPage.getIndex()), "all questions again");
    }

    @Test
    public void chapterQuizFavouriteAnalysisAndExit() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        QuizActivity quiz = startChapterQuiz("职业理念");
        JsBridge page = bridge(quiz, R.id.layoutContent);
        View favourite = quiz.findViewById(R.id.layoutFavorite);

        favourite.performClick();
        waitUntil(() -> favourite.isSelected(), "the favourite mark");
        assertTrue(((java.util.List<?>) TestEnv.server().userData(uid).get("favorites")).contains(50001L));
        run(1100);
        favourite.performClick();
        waitUntil(() -> !favourite.isSelected(), "the favourite mark removed");
        assertTrue(((java.util.List<?>) TestEnv.server().userData(uid).get("favorites")).isEmpty());
        // away and back: the question stays un-favoured
        quiz.findViewById(R.id.layoutNext).performClick();
        waitUntil(() -> page.getIndex().startsWith("2/"), "the second question");
        run(400);
        quiz.findViewById(R.id.layoutPre).performClick();
        waitUntil(() -> page.getIndex().startsWith("1/"), "the first question again");
        assertTrue(!favourite.isSelected());
        // the answer sheet: a tap on number 3 shows the third question
        quiz.findViewById(R.id.layoutAnswerSheet).performClick();
        AnswerSheetActivity sheet = Robolectric.buildActivity(AnswerSheetActivity.class, waitForStart(quiz)).setup().get();
        run(400); // past the screen's 300 ms window for question loads
        clickRow(sheet.findViewById(R.id.rvAnswerStatus), "3");
        waitUntil(() -> page.getIndex().startsWith("3/"), "the third question");
        assertTrue(sheet.isFinishing());

        quiz.findViewById(R.id.layoutAnalysis).performClick();
        WebView web = findWebView(quiz.findViewById(R.id.layoutContent));
        assertEquals("javascript:showAnalysis('true')", shadowOf(web).getLastLoadedUrl());

        for (int button : new int[]{R.string.dialog_btn_keep_on, R.string.dialog_btn_continue_next_time}) {
            quiz.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
            android.app.Dialog exit = ShadowDialog.getLatestDialog();
            clickText(exit.getWindow().getDecorView(), quiz.getString(button));
            assertFalse(exit.isShowing());
            assertEquals(button == R.string.dialog_btn_continue_next_time, quiz.isFinishing());
        }
    }

    /** 历年真题 with the server out of reach: the list shows the network-error view. */
    @Test
    public void paperListShowsTheNetworkErrorWhenTheServerIsOutOfReach() throws Exception {
        TestEnv.assumeObjectBox();
        login();
        String server = System.getProperty(ApiServiceFactory.SERVER_PROPERTY);
        System.setProperty(ApiServiceFactory.SERVER_PROPERTY, TestEnv.unreachableServer());
        try {
            Intent list = new Intent(PracticeTesting.app(), ChapterListActivity.class)
                    .putExtra("KEY_SUBJECT", subject()).putExtra("KEY_TITLE", "历年真题").putExtra("KEY_QUIZ_TYPE", 3);
            ChapterListActivity papers = Robolectric.buildActivity(ChapterListActivity.class, list).setup().get();
            waitUntil(() -> shows(papers, papers.getString(R.string.error_tip_newwork)), "the network-error view");
        } finally {
            System.setProperty(ApiServiceFactory.SERVER_PROPERTY, server);
        }
    }

    /** A chapter quiz with a material question: its children answered on the child page, the quiz goes to its report. */
    @Test
    public void chapterQuizWithMaterialQuestionAnsweredToItsReport() throws Exception {
        TestEnv.assumeObjectBox();
        login();
        new ExamPresenter<>(PracticeTesting.app()).setTarget(new Gson().fromJson("{\"examId\":\"1\",\"examName\":\"小学教师资格\"}", Target.class));
        Robolectric.buildActivity(MainActivity.class).setup(); // its sync sends a finished chapter quiz and posts the report
        QuizActivity quiz = startChapterQuiz("教育法律法规");
        JsBridge page = bridge(quiz, R.id.layoutContent);
        answer(page, "B");  // 50003
        run(400); // one answer a 300 ms window
        page.gotoNext();
        waitUntil(() -> page.getIndex().startsWith("2/"), "the second question");
        answer(page, "C");  // 50004
        run(400);
        page.gotoNext();
        waitUntil(() -> page.getIndex().equals("3/3"), "the material question");
        JsBridge child = bridge(quiz, R.id.layoutContent2);
        answerChild(child, 0, "A");
        run(400);
        answerChild(child, 1, "B");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, waitForStart(quiz)).setup().get();
        run(3000);
        assertEquals("100%", ((TextView) report.findViewById(R.id.tvAccuracy)).getText().toString());
    }

    /** The wrong questions of a chapter: the delete action takes the shown one out at the server and out of the quiz. */
    @Test
    public void wrongQuestionDeletedFromTheWrongSetQuiz() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        // two wrong answers in chapter 1011, as a practised chapter leaves them at the server
        QbankApi api = PracticeTesting.api("ntce-c");
        Long practised = api.createChapterQuiz("1011", "101").blockingFirst().data.getQuizId();
        api.submitQuizAnswers(practised, RequestBody.create(MediaType.parse("application/json"),
                "{\"answer\":[{\"questionId\":50001,\"answer\":\"D\"},{\"questionId\":50002,\"answer\":\"D\"}]}")).blockingFirst();
        Intent list = new Intent(PracticeTesting.app(), ChapterListActivity.class)
                .putExtra("KEY_SUBJECT", subject()).putExtra("KEY_TITLE", "错题练习").putExtra("KEY_QUIZ_TYPE", 5);
        ChapterListActivity wrongSets = Robolectric.buildActivity(ChapterListActivity.class, list).setup().get();
        clickRow(((UltimateRecyclerView) wrongSets.findViewById(R.id.rvChapterList)).getRefreshableView(), "职业理念");
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, waitForStart(wrongSets)).setup().get();
        run(100);
        JsBridge page = bridge(quiz, R.id.layoutContent);
        page.loaded();
        waitUntil(() -> page.getQuestion() != null, "the first wrong question");
        String count = page.getIndex().split("/")[1];
        long qid = new JsonParser().parse(page.getQuestion()).getAsJsonObject().get("qid").getAsLong();

        run(400); // past the screen's 300 ms window for question loads
        View delete = quiz.findViewById(R.id.layoutDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitUntil(() -> !((java.util.List<?>) TestEnv.server().userData(uid).get("wrong")).contains(qid), "the question out of the wrong set");
        waitUntil(() -> page.getIndex().equals("1/" + (Integer.parseInt(count) - 1)), "the quiz one question shorter");
        assertTrue(qid != new JsonParser().parse(page.getQuestion()).getAsJsonObject().get("qid").getAsLong());
    }

    /** QuestionActivity (from a note or a link): the page gets the question, read-only with its analysis. */
    @Test
    public void quizScreenWithoutItsQuizClosesWithAMessage() {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        assertTrue(quiz.isFinishing());
        assertEquals(quiz.getString(R.string.error_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionViewerHandsItsQuestionToThePage() throws Exception {
        login();
        Question question = PracticeTesting.api("api-c").getSharedQuestion(50006L).blockingFirst().data;
        QuestionActivity viewer = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(PracticeTesting.app(), QuestionActivity.class).putExtra("KEY_QUESTION", question)).setup().get();
        run(100);
        assertEquals(viewer.getString(R.string.question_type_comprehensive), ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layoutContent2).getVisibility()); // the children's pane
        WebView web = findWebView(viewer.findViewById(R.id.layoutContent));
        assertEquals("file:///android_asset/question.html", shadowOf(web).getLastLoadedUrl());
        JsBridge page = (JsBridge) shadowOf(web).getJavascriptInterface("qbank");
        // the page has loaded (the WebView's part)
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/question.html");
        assertEquals("javascript:load()", shadowOf(web).getLastLoadedUrl());
        JsonObject shown = new JsonParser().parse(page.getQuestion()).getAsJsonObject();
        assertEquals(50006L, shown.get("qid").getAsLong());
        assertEquals(question.getTitle(), shown.get("title").getAsString());
        assertEquals(1, page.isAnalysisMode());
        assertEquals(Integer.valueOf(1), new Gson().fromJson(page.getAnswer(), UserAnswers.class).getIsCorrect());
    }
}
