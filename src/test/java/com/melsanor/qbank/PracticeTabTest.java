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

/** The practice tab (QBankFragment in MainActivity): title, grid (chapters, smart practice), and the smart countdown. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // the grid is laid out below the progress cards of earlier practice
public class PracticeTabTest {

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
        target.setSubjects(Arrays.asList(PracticeTesting.subject(), other));
        new TargetRepository(PracticeTesting.app()).saveTarget(target);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> QBankFragment.instance != null && QBankFragment.instance.getView() != null, "the practice tab");
        View tab = QBankFragment.instance.getView();
        String chapters = main.getString(R.string.qbank_menu_title_2);
        waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            tab.findViewsWithText(found, chapters, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, "the practice grid");
        View grid = tab.findViewById(R.id.rvMenu); // not the progress cards above it, which name their quiz types too

        tab.findViewById(R.id.layoutTitle).performClick();
        assertEquals(TargetChooserNewActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        clickText(grid, chapters);
        Intent list = waitForStart(main);
        assertEquals(ChapterListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("KEY_QUIZ_TYPE", -1));
        assertEquals("101", ((Subject) list.getSerializableExtra("KEY_SUBJECT")).getSubjectId());

        clickText(grid, main.getString(R.string.qbank_menu_title_1));
        Intent smart = waitForStart(main);
        assertEquals(2, smart.getIntExtra("KEY_QUIZ_TYPE", -1));
        assertEquals(3, smart.getIntExtra("KEY_QUIZ_ANALYSIS", -1));
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, smart).setup().get();
        Intent countdown = waitForStart(quiz);
        assertEquals(SmartPracticeActivity.class.getName(), countdown.getComponent().getClassName());
        SmartPracticeActivity three = Robolectric.buildActivity(SmartPracticeActivity.class, countdown).setup().get();
        for (int i = 0; i < 100 && !three.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the animation clock
            Thread.sleep(10);
        }
        assertTrue("the 3-2-1 countdown ends", three.isFinishing());
    }
}
