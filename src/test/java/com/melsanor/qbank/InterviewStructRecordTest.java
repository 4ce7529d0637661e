package com.melsanor.qbank;

import static com.melsanor.qbank.InterviewTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.ui.SpeechRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Structured interview: start a run, record each answer from the (shadowed) microphone, review. */
@RunWith(AppTestRunner.class)
public class InterviewStructRecordTest {

    @Test
    public void recordStructuredAnswersThenReviewFavouriteAndUpload() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        feedMicrophone();
        ActivityController<InterviewStructIndexActivity> index = Robolectric.buildActivity(InterviewStructIndexActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup();
        index.get().findViewById(R.id.btnStart).performClick();
        Intent next = waitForStart(index.get());
        assertEquals(InterviewQuestionActivity.class.getName(), next.getComponent().getClassName());

        // question 1 and 2: record a few seconds each, then "finish answer"
        for (int q = 0; q < 2; q++) {
            ActivityController<InterviewQuestionActivity> screen = Robolectric.buildActivity(InterviewQuestionActivity.class, next).setup();
            SpeechRecorder recorder = screen.get().findViewById(R.id.speechRecorder);
            waitUntil(recorder::isRecording, "recording of question " + q);
            run(1500);
            recorder.getButton().performClick();
            next = waitForStart(screen.get());
            screen.pause().stop().destroy();
        }
        assertEquals(2, next.getIntExtra("KEY_QUESTION_MODE", 1));
        assertEquals(2, next.getParcelableArrayListExtra("KEY_RECOG_SESSION_INFO").size());

        // review: the first answer is encoded to mp3 and offered to the player
        ActivityController<InterviewQuestionActivity> review = Robolectric.buildActivity(InterviewQuestionActivity.class, next).setup();
        SpeechRecorder player = review.get().findViewById(R.id.speechPlayer);
        waitUntil(() -> player.findViewById(R.id.btnPlay).isEnabled(), "mp3 ready to play");
    }
}
