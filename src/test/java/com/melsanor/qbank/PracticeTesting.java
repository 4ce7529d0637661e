package com.melsanor.qbank;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.repository.SubjectImpl;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the practice tests share: the login, the subject, waiting for the screens. */
final class PracticeTesting {
    private PracticeTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's service at a base path: "exam-c" (accounts) or "ntce-c" (the rest). */
    static QbankApi api(String base) {
        return ApiServiceFactory.INSTANCE.create(app(), "https://qbank-api.example/" + base + "/", QbankApi.class);
    }

    /** What the splash screen does first (CustomApplication.initApp), then logs the seeded account in
     * through the app's own API and session store, with subject 101 chosen; returns its uid. */
    static String login() {
        ((CustomApplication) app()).initApp(app());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LoginInfo info = api("exam-c").login("13800000000", "123456").blockingFirst().data;
        info.setRole(LoginInfo.ROLE.USER); // as AccountRepository.login does
        SessionManager.getInstance(app()).setAccountInfo(info);
        new SubjectImpl(app()).saveSubject(subject()); // the subject the target chooser stores
        return info.getUid();
    }

    /** Subject 101 of the seed (its chapters 1011 and 1012, papers m101 and r101). */
    static Subject subject() {
        Subject subject = new Subject();
        subject.setSubjectId("101");
        subject.setSubjectName("综合素质");
        return subject;
    }

    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the screen starts (waiting for its server calls). */
    static Intent waitForStart(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, "a screen started by " + screen);
        return next[0];
    }
}
