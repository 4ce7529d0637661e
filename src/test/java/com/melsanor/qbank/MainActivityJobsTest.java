/*
 * Tests the jobs MainActivity starts on its own against the test server. These are the update
 * offer with its download, install and refused-permission paths, the config poll, the credit deep
 * link's pop-up, the Mine tab's red dot, the heartbeat and debounced answer sync under an RxJava
 * TestScheduler, and the rating prompt. Each test builds the activity through launch, which keeps
 * the controller so tearDown can end it. Dialog buttons and labels are found by their text with
 * withText. setUp grants storage permissions and picks a target through AzdTest before any launch.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.AzdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.VersionResult;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** MainActivity's background jobs: update offer and download, config poll, credit pop-up, rating prompt, red dot, heartbeat and answer sync. */
@RunWith(AppTestRunner.class)
public class MainActivityJobsTest {
    /**
     * These fields are per test: launch fills main and controller, and tearDown acts only when a
     * launch happened.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestEnv.assumeObjectBox();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AzdTest.chooseTarget(app);
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /** Ends the screen and its timers (heartbeat, bus subscriptions), which would otherwise run on into later tests. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the given string.
     * Only ViewGroups are descended into, and null means there is no match anywhere in the tree.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void updateOfferDownloadsThePackageFromTheServerAndInstallsIt() throws Exception {
        launch(new Intent(app, MainActivity.class));
        String update = app.getString(R.string.dialog_btn_update_now);
        waitFor("update offer", 10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), update) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(withText(offer.getWindow().getDecorView(), "修复已知问题") != null);
        withText(offer.getWindow().getDecorView(), update).performClick();
        // Runs the work the click posted, so the offer is dismissed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request enqueued = null;
        // The id the shadow gave the request is not known here, so ids 0 to 9 are tried until one
        // returns a request. The single-request assertion above means the first hit is the offer's
        // download.
        for (long id = 0; enqueued == null && id < 10; id++) {
            enqueued = shadow.getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        assertTrue(request.getUri().toString(), request.getUri().toString().startsWith(TestEnv.server().url() + "/files/"));

        // the system's download service (inert here) fetches the file to the request's destination
        byte[] apk = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build()).execute().body().bytes();
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        // Marks the shadowed request successful before the completion broadcast is sent.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // the shared storage root that holds the public Download directory, as on a device
        ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        // After the completion broadcast, the app starts a package-install view of the downloaded
        // file, whose name carries the offered version.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("_2.6.0_26.apk"));
    }

    @Test
    public void updateOfferClosesAndARefusedStorageAsksToOpenTheSettings() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(new Intent(app, MainActivity.class));
        String close = app.getString(R.string.dialog_btn_close);
        waitFor("update offer", 10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), close) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        withText(offer.getWindow().getDecorView(), close).performClick();
        assertFalse(offer.isShowing());

        VersionResult version = new VersionResult();
        version.latestVer = "2.6.0_26";
        // Two rounds through the same refusal. The first answers the storage prompt with cancel
        // and the second with open settings, so only the second may start the settings screen.
        for (int button : new int[]{R.string.cancel, R.string.open_setting}) { // the storage prompt's two buttons
            main.showVersion("发现新版本 V2.6.0", version);
            offer = ShadowDialog.getLatestDialog();
            withText(offer.getWindow().getDecorView(), app.getString(R.string.dialog_btn_update_now)).performClick();
            assertFalse(offer.isShowing());
            // Asking for the permission starts the system's request activity for a result.
            // Answering it with a PERMISSION_DENIED result makes the app show its storage prompt.
            Intent asked = shadowOf(main).getNextStartedActivityForResult().intent; // the system's request: refused
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog prompt = ShadowDialog.getLatestDialog();
            withText(prompt.getWindow().getDecorView(), app.getString(button)).performClick();
            assertFalse(prompt.isShowing());
        }
        // After the open-settings choice, the app starts the application details settings for a
        // result, and no download was ever queued in either round.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void configPollStoresTheMergedConfigAndFlagsNewNews() throws Exception {
        launch(new Intent(app, MainActivity.class));
        PreferenceHelper prefs = new PreferenceHelper(app);
        // The poll's result lands in PREF_CONFIG, and once the merged config is written, the keys
        // College_url, teacher_url and updateTime must all be present.
        waitFor("config stored", 10, () -> prefs.getString("PREF_CONFIG") != null && prefs.getString("PREF_CONFIG").contains("College_url"));
        String config = prefs.getString("PREF_CONFIG");
        assertTrue(config, config.contains("teacher_url") && config.contains("updateTime"));
        waitFor("news flagged", 5, () -> main.isNewsPageVisible());
    }

    @Test
    public void creditLinkShowsThePopupWithTheScore() {
        // The credit deep link carries the score and the message as query parameters. With
        // score=5, the pop-up, shown as a toast's custom view, reads +5 and the decoded message.
        launch(new Intent(app, MainActivity.class).setData(Uri.parse("ntce://credit?score=5&msg=" + Uri.encode("每日签到"))));
        View popup = ShadowToast.getLatestToast().getView();
        assertEquals("+5", ((TextView) popup.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("每日签到", ((TextView) popup.findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void creditLinkWithoutAScoreShowsNoPopup() {
        launch(new Intent(app, MainActivity.class).setData(Uri.parse("ntce://credit?msg=" + Uri.encode("每日签到"))));
        // Without a score, either no toast appears or the latest toast is not the credit pop-up,
        // which is recognised by its tvScore view.
        assertTrue(ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView().findViewById(R.id.tvScore) == null);
    }

    @Test
    public void redDotShowsOnTheMineTabUntilTheQaIsRead() throws Exception {
        String uid = MineTestAccess.login(app).getUid();
        launch(new Intent(app, MainActivity.class));
        ViewGroup tabs = main.findViewById(R.id.ctlTabController);
        // The dot is the second child of the first child of the third tab, the Mine tab.
        View dot = ((ViewGroup) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0)).getChildAt(1);
        tabs.getChildAt(2).performClick(); // two checks at once: both find the unread item
        waitFor("red dot", 10, () -> dot.getVisibility() == View.VISIBLE);

        long end = System.nanoTime() + 1_500_000_000L; // MainActivity takes one red-dot answer a second
        waitFor("the Mine tab's answers", 5, () -> System.nanoTime() > end);
        TestEnv.server().readQa(uid); // the Q&A page (React Native) loads the account's Q&A
        // Switching tabs makes MainActivity check again, and with the Q&A read the dot must hide.
        tabs.getChildAt(1).performClick();
        waitFor("red dot cleared", 10, () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void heartbeatAndAnswerSyncRunOnTheirTimers() throws Exception {
        TestScheduler clock = new TestScheduler(); // RxJava's computation timers (interval, debounce)
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            String uid = MineTestAccess.login(app).getUid();
            launch(new Intent(app, MainActivity.class));
            shadowOf(Looper.getMainLooper()).idle();
            // No heartbeat exists before any virtual time passes, and advancing the scheduler by
            // 10 s must fire the first one.
            assertEquals(0, TestEnv.server().heartbeats(uid));
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            waitFor("heartbeat", 10, () -> TestEnv.server().heartbeats(uid) > 0);

            // an answer stored on the device, then the quiz screen's sync event: sent once the 10 s debounce runs out
            Quiz quiz = ApiServiceFactory.INSTANCE.create(app, "https://qbank.example/ntce-c/", QbankApi.class)
                    .createChapterQuiz("1011", "101").blockingFirst().data;
            UserAnswers answer = quiz.getUserAnswers().get(0);
            answer.setQuizId(quiz.getQuizId());
            answer.setAnswer("A");
            answer.setStatus(1);
            ((CustomApplication) app).getUserAnswersBox().put(answer);
            RxBus.getDefault().post(new AnswerSyncEvent(quiz));
            // Nine seconds is one short of the 10 s debounce, so nothing may reach the server yet.
            // The extra second completes it, and the answer for that question arrives.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(TestEnv.server().quizAnswers(quiz.getQuizId()).isEmpty());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor("answers synced", 10, () -> TestEnv.server().quizAnswers(quiz.getQuizId()).containsKey(answer.getQuestionId()));
        } finally {
            // Restores RxJava's own computation scheduler so that later tests do not run on this
            // virtual clock.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void ratingPromptShowsOnTheFifthVisitOfThePracticeTab() {
        launch(new Intent(app, MainActivity.class));
        ViewGroup tabs = main.findViewById(R.id.ctlTabController);
        // Five rounds of visiting the practice tab and returning to the first tab. The prompt must
        // show on the fifth visit and on no earlier one.
        for (int visit = 1; visit <= 5; visit++) {
            tabs.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            boolean prompt = false;
            // Every dialog shown so far is scanned, because the prompt need not be the latest
            // dialog.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                prompt |= shown.isShowing() && withText(shown.getWindow().getDecorView(), "给我们评个分吧") != null;
            }
            assertEquals("visit " + visit, visit == 5, prompt);
            // Going back to the first tab makes the next click a fresh visit to the practice tab.
            tabs.getChildAt(0).performClick();
        }
    }
}
