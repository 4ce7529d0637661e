/*
 * Drives the practice tab of a Robolectric MainActivity after a login and a stored exam target,
 * and checks the screen each entry starts. The menu helper polls the grid until a row showing the
 * wanted text is laid out and bound, because the tab rebinds its rows as data arrives. The test
 * then taps the toolbar's interview entry, the title, 章节练习 and 智能练习 in turn, and reads each
 * started Intent through waitForStart. The smart-practice Intent is fed to a QuizActivity, which
 * starts the countdown screen; the test advances the main looper's clock until that screen
 * finishes.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.PracticeQuizTest.clickText;
import static com.melsanor.qbank.PracticeTesting.api;
import static com.melsanor.qbank.PracticeTesting.login;
import static com.melsanor.qbank.PracticeTesting.run;
import static com.melsanor.qbank.PracticeTesting.waitForStart;
import static com.melsanor.qbank.PracticeTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.repository.TargetRepository;
import com.melsanor.qbank.fragment.QBankFragment;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The practice tab (QBankFragment in MainActivity): title, interview entry, grid (labels, chapters, smart practice), and the smart countdown. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // the grid is laid out below the progress cards of earlier practice
public class PracticeTabTest {

    /** Waits until the grid on screen (not the progress cards above it, which name their quiz types too) shows
     * the text at a bound row of non-zero size (the tab rebinds its rows as data arrives). */
    private static View menu(View tab, String text) throws InterruptedException {
        // findViewsWithText only adds to this list, so it is cleared on each poll; otherwise a
        // view found under an earlier binding would pass the check.
        ArrayList<View> found = new ArrayList<>();
        waitUntil(() -> {
            // The grid is looked up on every poll, and null is allowed, because the tab's view may
            // not hold it yet.
            RecyclerView grid = tab.findViewById(R.id.rvMenu);
            found.clear();
            if (grid != null) grid.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // The three checks must all hold: the text was found, the view has been laid out with
            // a height, and its holder is bound to an adapter position (-1 while a row is being
            // removed or rebound).
            return !found.isEmpty() && found.get(0).getHeight() > 0 && grid.findContainingViewHolder(found.get(0)).getAdapterPosition() >= 0;
        }, text + " in the practice grid");
        // Returns the grid rather than the row, so clickText can walk up from the text to a
        // clickable ancestor inside the grid.
        return tab.findViewById(R.id.rvMenu);
    }

    @Test
    public void gridOpensChaptersAndSmartPracticeWithCountdown() throws Exception {
        TestEnv.assumeObjectBox();
        login();
        // the exam target as the target chooser leaves it: at the server and stored
        api("ntce-c").setExamTarget("1", "101").blockingFirst();
        Target target = new Target();
        target.setExamId("1");
        target.setExamName("小学教师资格");
        Subject other = new Subject();
        other.setSubjectId("102");
        other.setSubjectName("教育教学知识与能力");
        // Subject 101 is listed first; the chapter-list Intent checked below is expected to carry
        // 101, the subject login also saved.
        target.setSubjects(Arrays.asList(PracticeTesting.subject(), other));
        new TargetRepository(PracticeTesting.app()).saveTarget(target);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both checks are needed: the static instance can be set before the fragment has created
        // its view.
        waitUntil(() -> QBankFragment.instance != null && QBankFragment.instance.getView() != null, "the practice tab");
        View tab = QBankFragment.instance.getView();
        menu(tab, "我的题本"); // the header above 错题集 / 我的收藏
        ArrayList<View> interview = new ArrayList<>();
        tab.findViewById(R.id.toolbar).findViewsWithText(interview, "面试", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the toolbar may show 面试, so the click below is not ambiguous.
        assertEquals(1, interview.size());
        interview.get(0).performClick();
        assertEquals(InterviewIndexActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        tab.findViewById(R.id.layoutTitle).performClick();
        assertEquals(TargetChooserNewActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        clickText(menu(tab, "章节练习"), "章节练习");
        Intent list = waitForStart(main);
        assertEquals(ChapterListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("KEY_QUIZ_TYPE", -1));
        assertEquals("101", ((Subject) list.getSerializableExtra("KEY_SUBJECT")).getSubjectId());

        clickText(menu(tab, "智能练习"), "智能练习");
        Intent smart = waitForStart(main);
        assertEquals(2, smart.getIntExtra("KEY_QUIZ_TYPE", -1));
        // Mode 3 means the quiz is answered afresh rather than shown read-only.
        assertEquals(3, smart.getIntExtra("KEY_QUIZ_ANALYSIS", -1));
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, smart).setup().get();
        // The QuizActivity, once set up with the smart-practice Intent, starts the countdown
        // screen itself.
        Intent countdown = waitForStart(quiz);
        assertEquals(SmartPracticeActivity.class.getName(), countdown.getComponent().getClassName());
        SmartPracticeActivity three = Robolectric.buildActivity(SmartPracticeActivity.class, countdown).setup().get();
        // At most 100 rounds, each moving the looper clock 100 ms (about 10 s of animation time in
        // all); the short sleep lets work on other threads progress.
        for (int i = 0; i < 100 && !three.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the animation clock
            Thread.sleep(10);
        }
        assertTrue("the 3-2-1 countdown ends", three.isFinishing());
    }
}
