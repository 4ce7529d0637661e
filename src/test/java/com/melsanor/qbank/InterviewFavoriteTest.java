/*
 * Exercises the interview favourites list and the question screen it opens, against the test
 * server. One question is favourited through the API for each tab, and then the list is switched
 * between tabs. Opening the struct favourite starts InterviewQuestionActivity in mode 3, where
 * sharing, picture zoom, the answer editor and re-recording are each driven and checked.
 * InterviewTesting supplies login, target, run, waitUntil, waitForStart, playerService and
 * feedMicrophone. A second test checks the empty state with a new account.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.InterviewTesting.*;
import static com.melsanor.qbank.MineTestAccess.onScreen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.ui.SpeechRecorder;
import com.melsanor.qbank.utils.FileUtils;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** My favourites: both tabs, a favourite opened (shared, its picture zoomed, played and re-recorded), its typed answer edited. */
@RunWith(AppTestRunner.class)
public class InterviewFavoriteTest {

    @Test
    public void favouritesOpenInModeThreeAndAnswerIsEdited() throws Exception {
        TestEnv.assumeObjectBox();
        String uid = login();
        QbankApi api = ApiServiceFactory.INSTANCE.create(app(), "https://qbank.example/ntce-c/", QbankApi.class);
        // The struct favourite goes through the ntce-c base URL and the rehearse favourite through
        // the exam-c base, each to its own service.
        api.collectStructQuestion(60002L).blockingFirst();
        ApiServiceFactory.INSTANCE.create(app(), "https://qbank-api.example/exam-c/", QbankApi.class).collectRehearseQuestion(70001L).blockingFirst();

        ActivityController<InterviewFavoriteActivity> favourites = Robolectric.buildActivity(InterviewFavoriteActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup();
        RecyclerView list = ((UltimateRecyclerView) favourites.get().findViewById(R.id.rvList)).getRefreshableView();
        waitUntil(() -> row(list, "顶撞") != null, "the struct favourite");
        // Only the struct tab shows at first, so the rehearse favourite must be absent.
        assertNull(row(list, "小蝌蚪"));
        assertEquals("【处理学生问题类】", ((TextView) row(list, "顶撞").findViewById(R.id.tvTitle)).getText().toString());
        run(400); // the tabs take one change per 300 ms
        favourites.get().findViewById(R.id.rbRehearse).performClick();
        // After the switch the list holds only the rehearse favourite.
        waitUntil(() -> row(list, "小蝌蚪") != null && row(list, "顶撞") == null, "the rehearse favourite");
        run(400); // the tabs take one change per 300 ms
        favourites.get().findViewById(R.id.rbStructrue).performClick();
        waitUntil(() -> row(list, "顶撞") != null, "the struct tab again");
        row(list, "顶撞").performClick();
        Intent next = waitForStart(favourites.get());
        // A favourite opens the question in mode 3; the default of 1 makes a missing extra fail.
        assertEquals(3, next.getIntExtra("KEY_QUESTION_MODE", 1));

        playerService();
        ActivityController<InterviewQuestionActivity> question = Robolectric.buildActivity(InterviewQuestionActivity.class, next).setup();
        // share: the server's share content for the question opens the share sheet
        question.get().findViewById(R.id.headerMenu3).performClick();
        Intent share = waitForStart(question.get());
        assertEquals(ShareActivity2.class.getName(), share.getComponent().getClassName());
        // The share sheet gets the server's share content, whose key for a struct question is
        // ShareStruct.
        assertEquals("ShareStruct", ((ShareInfo) share.getParcelableExtra("KEY_CONTENT")).getKey());
        // zoom: the page's image tap (qbank.preview) opens the picture in the zoom popup
        File picture = new File(app().getCacheDir(), "figure.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Calls the page's JavaScript bridge directly, as a tap on an image in the page would,
        // with the PNG's absolute path.
        PracticeQuizTest.bridge(question.get(), R.id.layoutContent).preview(picture.getAbsolutePath());
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing(), "the zoom popup");
        SubsamplingScaleImageView zoom = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ssivPreview);
        waitUntil(zoom::hasImage, "the picture in the zoom view");
        zoom.performClick();
        // A tap on the zoomed picture dismisses the popup.
        waitUntil(() -> !shadowOf(app()).getLatestPopupWindow().isShowing(), "the zoom popup closed by a tap");

        onScreen(question.get().findViewById(R.id.tvEdit)).performClick();
        next = waitForStart(question.get());
        ActivityController<AnswerEditorActivity> editor = Robolectric.buildActivity(AnswerEditorActivity.class, next).setup();
        ((EditText) editor.get().findViewById(R.id.editor)).setText("先冷静，课后与学生沟通。");
        editor.get().findViewById(R.id.headerMenu2).performClick();
        waitUntil(() -> editor.get().isFinishing(), "the editor closing after the save");
        // The save reached the server: the user's structText map, keyed by question id 60002,
        // holds the new text.
        assertEquals("先冷静，课后与学生沟通。", ((Map<?, ?>) TestEnv.server().userData(uid).get("structText")).get(60002L));
        // Gives the question page a moment to show the saved text.
        run(100);
        assertEquals("先冷静，课后与学生沟通。", ((TextView) question.get().findViewById(R.id.tvAnswerText)).getText().toString());

        // record the answer again: the new take is encoded and offered to the player
        feedMicrophone();
        SpeechRecorder player = question.get().findViewById(R.id.speechPlayer);
        onScreen(question.get().findViewById(R.id.tvRecordAgain)).performClick();
        waitUntil(player::isRecording, "recording again");
        run(1500);
        player.getButton().performClick();
        waitUntil(() -> player.getFace() == SpeechRecorder.Face.PLAYER && !player.isRecording(), "the player face again");
        // Exactly one mp3 whose name starts with the user id, 1 and question 60002 shows that one
        // new take was encoded.
        waitUntil(() -> new File(FileUtils.getCacheDir(app())).list((d, n) -> n.startsWith(uid + "_1_60002_") && n.endsWith(".mp3")).length == 1, "the new take's mp3");
    }

    @Test
    public void withoutFavouritesTheTipTakesTheListsPlaceAboveTheTabs() throws Exception {
        MineTestAccess.login(app()); // a new account, without favourites
        InterviewFavoriteActivity favourites = Robolectric.buildActivity(InterviewFavoriteActivity.class,
                new Intent().putExtra("KEY_TARGET", target())).setup().get();
        View tabs = favourites.findViewById(R.id.rgType);
        ViewGroup root = (ViewGroup) tabs.getParent();
        View list = favourites.findViewById(R.id.rvList);
        // The empty tip takes the list's place by giving the list a new parent, so a change of
        // parent signals the tip is shown. The next check puts that parent directly above the
        // tabs.
        waitUntil(() -> list.getParent() != root, "the tip over the list");
        assertEquals(root.indexOfChild((View) list.getParent()) + 1, root.indexOfChild(tabs));
    }

    /** The shown row whose subtitle contains the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only attached child views are scanned, so rows scrolled off screen are not found. The
        // subtitle is matched by substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.tvSubTitle);
            if (subtitle != null && subtitle.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
