/*
 * Drives the interview home screen, and a rehearsal from subject choice through to the recorded
 * talk. Each screen is built from the intent the previous one started, so the tests check both the
 * started class and the extras passed along. Home rows are reached by adapter position after run
 * lets them bind: 0 is the banner, 1 struct, 2 rehearse and 3 favourites. The talk is checked
 * through the mode passed to the next screen and a single saved file named after the user and
 * question.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.InterviewTesting.*;
import static com.melsanor.qbank.MineTestAccess.onScreen;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.ui.SpeechRecorder;
import com.welbefen.common.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Interview home: its rows, and a rehearsal run from choosing the subject to the recorded talk. */
@RunWith(AppTestRunner.class)
public class InterviewRehearseTest {

    @Test
    public void homeShowsRowsAndTipFlag() throws Exception {
        login();
        ActivityController<InterviewIndexActivity> home = Robolectric.buildActivity(InterviewIndexActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup();
        RecyclerView rows = home.get().findViewById(R.id.rvMain);
        // Lets the rows bind first, because findViewHolderForAdapterPosition returns null for a
        // position with no bound view.
        run(200);
        assertEquals(app().getString(R.string.title_interview), ((TextView) onScreen(home.get().findViewById(R.id.tvTitle))).getText().toString());
        assertEquals(4, rows.getAdapter().getItemCount()); // banner + struct, rehearse, favourites
        // Opening the home screen records that the interview tip has been shown.
        assertTrue(new PreferenceHelper(app()).getFlag("PREF_HAD_SHOW_INTERVIEW_TIP"));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(InterviewStructIndexActivity.class.getName(), waitForStart(home.get()).getComponent().getClassName());
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(InterviewFavoriteActivity.class.getName(), waitForStart(home.get()).getComponent().getClassName());
    }

    /** The banner shows the interview flow, and opens the flow's article. */
    @Test
    public void bannerOpensTheFlowArticle() throws Exception {
        login();
        ActivityController<InterviewIndexActivity> home = Robolectric.buildActivity(InterviewIndexActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup();
        RecyclerView rows = home.get().findViewById(R.id.rvMain);
        run(200);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = waitForStart(home.get());
        assertEquals(NewsBrowserActivity.class.getName(), article.getComponent().getClassName());
        // The banner's article is the news page built by newsUrl from id 9002.
        assertEquals(QbankConstants.newsUrl("9002"), article.getData().toString());
    }

    @Test
    public void chooseSubjectAndRecordRehearsal() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        // Microphone input must be supplied before the talk is recorded.
        feedMicrophone();
        ActivityController<InterviewIndexActivity> home = Robolectric.buildActivity(InterviewIndexActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup();
        RecyclerView rows = home.get().findViewById(R.id.rvMain);
        run(200);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = waitForStart(home.get());
        assertEquals(InterviewSubjectChooserActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<InterviewSubjectChooserActivity> chooser = Robolectric.buildActivity(InterviewSubjectChooserActivity.class, next).setup();
        RecyclerView subjects = chooser.get().findViewById(R.id.rvSubjects);
        // A longer wait, for the subject list to load and bind before position 1 is read.
        run(500);
        TextView second = subjects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle);
        assertEquals("小学数学", second.getText().toString());
        second.performClick();
        next = waitForStart(chooser.get());
        assertEquals(InterviewRehearseIndexActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<InterviewRehearseIndexActivity> index = Robolectric.buildActivity(InterviewRehearseIndexActivity.class, next).setup();
        TextView subject = index.get().findViewById(R.id.tvSubject);
        waitUntil(() -> subject.getText().toString().contains("小学数学"), "the chosen subject on the rehearsal page");
        onScreen(index.get().findViewById(R.id.btnStart)).performClick();
        next = waitForStart(index.get());

        ActivityController<InterviewQuestionActivity> talk = Robolectric.buildActivity(InterviewQuestionActivity.class, next).setup();
        SpeechRecorder recorder = talk.get().findViewById(R.id.speechRecorder);
        // Gives the question screen time to settle before its record button is pressed.
        run(1200);
        recorder.getButton().performClick(); // start speech
        waitUntil(recorder::isRecording, "recording the talk");
        run(1500);
        recorder.getButton().performClick(); // finish speech
        next = waitForStart(talk.get());
        // Finishing the talk opens the next screen in mode 2; the default of 1 makes a missing
        // extra fail.
        assertEquals(2, next.getIntExtra("KEY_QUESTION_MODE", 1));
        // Exactly one cache file whose name starts with the user id, 2 and question 70003 shows
        // the talk was saved once.
        String[] pcm = new java.io.File(com.melsanor.qbank.utils.FileUtils.getCacheDir(app())).list((d, n) -> n.startsWith(uid + "_2_70003_"));
        assertEquals(1, pcm.length);
    }
}
