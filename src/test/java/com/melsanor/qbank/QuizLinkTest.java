package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserAnswers_;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.factorys.QuizFactory;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.List;

import io.objectbox.Box;

/**
 * The quiz links (ntce://quiz/..., LoadingActivity) load a quiz through QuizPresenter and QuizLoader
 * from the server stand-in (ApiServiceFactory, the token header, the {code,msg,data} envelope) into
 * the ObjectBox store, then open QuizActivity; a refusal goes to the screen's showApiError.
 */
@RunWith(AppTestRunner.class)
public class QuizLinkTest {
    /**
     * Set in loginAsGuest before each test; its quiz, question and answer boxes are read and
     * written directly.
     */
    private CustomApplication app;

    @Before
    public void loginAsGuest() throws Exception {
        TestEnv.assumeObjectBox();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Pressing the guest button on a real LoginActivity gets a session the way a user would;
        // waitFor then polls until SessionManager reports it, since the click alone doesn't
        // complete the login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvGuestLogin).performClick();
        MineTestAccess.waitFor(() -> SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void eachQuizTypeIsCreatedStoredAndOpened() throws Exception {
        // Paths in quiz-type order: index i must give KEY_QUIZ_TYPE i + 1, so chapter is 1, smart
        // 2, real 3, mock 4. Smart has no id, hence the bare '?' before the appended subjectId.
        String[] links = {"chapter?id=1011", "smart?", "real?id=r101", "mock?id=m101"};
        for (int i = 0; i < links.length; i++) {
            Intent quiz = open("ntce://quiz/" + links[i] + "&subjectId=101");
            // The id travels as a Serializable Long, so it is cast and unboxed.
            long quizId = (Long) quiz.getSerializableExtra("KEY_QUIZ_ID");
            assertEquals(links[i], i + 1, quiz.getIntExtra("KEY_QUIZ_TYPE", 0));
            // The stored bean must agree with the intent on the type and carry a creation time.
            QuizBean bean = app.getQuizBox().get(quizId);
            assertEquals(Integer.valueOf(i + 1), bean.getQuizType());
            assertNotNull(bean.getCreateTime());
            List<UserAnswers> answers = answersOf(quizId);
            // A quiz with no answer rows would mean no questions were linked to it, and each row's
            // question has to be in the question box too.
            assertTrue(links[i], !answers.isEmpty());
            for (UserAnswers answer : answers) {
                assertNotNull(app.getQuestionBox().get(answer.getQuestionId()));
            }
        }
    }

    @Test
    public void storedQuizServesForHalfAnHourAndKeepsLocalAnswers() throws Exception {
        // The first load goes by id and creates a quiz; later loads pass quizId to reopen this
        // stored one.
        long quizId = (Long) open("ntce://quiz/chapter?id=1011&subjectId=101").getSerializableExtra("KEY_QUIZ_ID");
        Box<QuizBean> quizBox = app.getQuizBox();
        QuizBean bean = quizBox.get(quizId);
        // Round-trips the bean through QuizFactory to rename it locally, so a later load shows
        // whether the stored copy or a fresh server copy was used.
        Quiz stored = new QuizFactory().create(bean);
        String serverName = stored.getName();
        stored.setName("stored copy");
        QuizBean changed = new QuizFactory().createBean(stored);
        quizBox.put(changed);
        // Marks the first answer locally as C with status 1; the reload after expiry must keep
        // both.
        UserAnswers answered = answersOf(quizId).get(0);
        answered.setAnswer("C");
        answered.setStatus(1);
        app.getUserAnswersBox().put(answered);
        // A row under another quiz id (quizId + 1000) on the same question; reloading this quiz
        // must leave it alone.
        UserAnswers otherQuiz = new UserAnswers();
        otherQuiz.setQuizId(quizId + 1000);
        otherQuiz.setQuestionId(answered.getQuestionId());
        otherQuiz.setAnswer("D");
        app.getUserAnswersBox().put(otherQuiz);

        // Opened right after creation, inside the half hour, the stored copy is used and the local
        // name survives.
        open("ntce://quiz/chapter?quizId=" + quizId + "&subjectId=101");
        assertEquals("stored copy", new QuizFactory().create(quizBox.get(quizId)).getName());

        // Backdates createTime by 31 minutes (31 × 60 × 1000 ms), just past the half-hour window,
        // in Timestamp's string form, so the next open brings back the server's name.
        changed.setCreateTime(new Timestamp(System.currentTimeMillis() - 31 * 60 * 1000L).toString());
        quizBox.put(changed);
        open("ntce://quiz/chapter?quizId=" + quizId + "&subjectId=101");
        assertEquals(serverName, new QuizFactory().create(quizBox.get(quizId)).getName());

        // The refetch replaced the quiz but not the answer given on the shared question.
        for (UserAnswers answer : answersOf(quizId)) {
            if (answer.getQuestionId().equals(answered.getQuestionId())) {
                assertEquals("C", answer.getAnswer());
                assertEquals(1, answer.getStatus());
            }
        }
        assertEquals("D", answersOf(quizId + 1000).get(0).getAnswer());
    }

    @Test
    public void refusedQuizShowsTheServersMessage() throws Exception {
        // A 'wrong' link for this subject is refused; the screen finishes and its toast carries
        // the server's message.
        LoadingActivity screen = start("ntce://quiz/wrong?id=1011&subjectId=101");
        MineTestAccess.waitFor(screen::isFinishing);
        assertEquals("暂无错题", ShadowToast.getTextOfLatestToast());
    }

    /** A token the server no longer takes (1004) makes LoginRetryHandler log the guest in again, then retry. */
    @Test
    public void staleGuestTokenIsRenewedAndTheRequestRetried() throws Exception {
        // Replaces only the token in the stored account, so the next request goes out with a value
        // the server no longer takes.
        SessionManager session = SessionManager.getInstance(app);
        LoginInfo info = session.getAccountInfo();
        info.setToken("stale");
        session.setAccountInfo(info);

        // open() returns only once QuizActivity is started, so reaching the checks below means the
        // retried request went through.
        open("ntce://quiz/smart?subjectId=101");

        assertEquals(LoginInfo.ROLE.GUEST, session.getRole());
        assertNotEquals("stale", session.getToken());
        assertTrue(session.isLoggedIn());
    }

    /** BaseActivity detaches its presenters and BasePresenter disposes their requests when the screen goes. */
    @Test
    public void leavingTheScreenCancelsItsRequest() throws Exception {
        // Builds the screen by hand rather than through start(), because setup() would run it to
        // the resumed state.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ntce://quiz/smart?subjectId=101"), app, LoadingActivity.class);
        // create() and destroy() leave the main looper alone: no answer can reach the screen in between
        ActivityController<LoadingActivity> screen = Robolectric.buildActivity(LoadingActivity.class, intent).create();
        screen.destroy();
        // Gives a late answer about a second (50 × 20 ms) of looper turns; any started activity
        // would mean the destroyed screen still got its result.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    private Intent open(String link) throws Exception {
        LoadingActivity screen = start(link);
        // Peeking leaves the queued start in place; getNextStartedActivity then takes it.
        MineTestAccess.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private LoadingActivity start(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, LoadingActivity.class);
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    private List<UserAnswers> answersOf(long quizId) {
        // Empty list when no row has this quizId.
        return app.getUserAnswersBox().query().equal(UserAnswers_.quizId, quizId).build().find();
    }
}
