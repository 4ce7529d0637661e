/*
 * Drives a structured interview end to end under Robolectric. A logged-in user starts a run from
 * the index screen. Each of two question screens records from a microphone that produces a
 * synthetic tone, and the intent each screen starts is handed to the next one. The final intent
 * opens the review, where the first answer's mp3 plays through the bound player service.
 * Favouriting then queues the answer's upload, which the test pushes with FileUploadManager until
 * the server holds bytes identical to the local mp3 and lists the question among the user's
 * favourites.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.InterviewTesting.*;
import static com.melsanor.qbank.MineTestAccess.onScreen;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsanor.qbank.utils.FileUploadManager;
import com.melsanor.qbank.utils.FileUtils;

import java.io.File;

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
        feedMicrophone(5); // 20 times real time: the first answer's mp3 takes two upload chunks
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
            if (q == 0) { // about 32 s of speech: a 1 MB pcm, a 125 KB mp3 at 32 kbps
                // Waits on bytes, not time. At 16 kHz, 16-bit mono, the pcm grows by 32,000 bytes
                // per second of audio, so more than 1,000,000 bytes is about 31 s of tone, which
                // the 20-times microphone delivers in roughly 1.6 s of wall time.
                waitUntil(() -> java.util.Arrays.stream(new File(FileUtils.getCacheDir(app())).listFiles((d, n) -> n.endsWith(".pcm"))).mapToLong(File::length).sum() > 1_000_000, "a long first answer");
            } else {
                run(1500);
            }
            // The recorder's button ends the answer, and the screen then starts the next screen,
            // whose intent feeds the next pass or the review.
            recorder.getButton().performClick();
            next = waitForStart(screen.get());
            // Runs this screen to the end of its lifecycle before the next question's screen is
            // built.
            screen.pause().stop().destroy();
        }
        assertEquals(2, next.getIntExtra("KEY_QUESTION_MODE", 1));
        assertEquals(2, next.getParcelableArrayListExtra("KEY_RECOG_SESSION_INFO").size());

        // review: the first answer is encoded to mp3 and played through MediaPlayService
        playerService();
        ActivityController<InterviewQuestionActivity> review = Robolectric.buildActivity(InterviewQuestionActivity.class, next).setup();
        SpeechRecorder player = review.get().findViewById(R.id.speechPlayer);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // playerService makes every source report 3000 ms, so a max of 3 shows that the review has
        // loaded the mp3 into the player.
        waitUntil(() -> seekBar.getMax() == 3, "the mp3 set as the player's source");
        File mp3 = onlyFile(".mp3");
        byte[] mp3Bytes = java.nio.file.Files.readAllBytes(mp3.toPath());
        assertTrue(mp3Bytes.length > 102400);
        player.findViewById(R.id.btnPlay).performClick();
        waitUntil(() -> seekBar.getProgress() > 0, "playback progress");

        // favourite it: the answer's upload is offered, accepted, and its chunks reach the server in order
        onScreen(review.get().findViewById(R.id.layoutFavorite)).performClick();
        waitUntil(() -> review.get().getAlertDialog() != null && review.get().getAlertDialog().isShowing(), "the upload prompt");
        review.get().getAlertDialog().findViewById(R.id.tvCancel).performClick();
        long qid = 60001;
        assertEquals("取消收藏", ((TextView) review.get().findViewById(R.id.tvFavorite)).getText().toString());
        review.pause().stop().destroy();
        FileUploadManager uploads = FileUploadManager.getInstance(app());
        uploads.setUserId(uid);
        // Each poll calls uploadNext, so the queued upload advances once per 20 ms tick. It stops
        // when the server has audio for this uid, section and question, or when waitUntil's 750
        // rounds run out.
        waitUntil(() -> { uploads.uploadNext(); return TestEnv.server().uploadedAudio(uid, "struct", qid) != null; }, "the uploaded answer");
        assertArrayEquals(mp3Bytes, TestEnv.server().uploadedAudio(uid, "struct", qid));
        assertTrue(((java.util.List<?>) TestEnv.server().userData(uid).get("structFavorites")).contains(qid));
    }

    /**
     * Fails unless the cache directory holds exactly one file with the suffix, so both a leftover
     * recording and a missing one are caught here.
     */
    private static File onlyFile(String suffix) {
        File[] files = new File(FileUtils.getCacheDir(app())).listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }
}
