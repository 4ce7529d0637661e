/*
 * Exercises LoginActivity against the test server. It covers a wrong and then a right password on
 * one screen, a guest login, and a request that meets a stale token and waits on the login screen.
 * The helpers here (waiting, starting the screen with optional extras, typing credentials) are
 * also imported by other login tests. Results are checked through SessionManager, the RxBus
 * LoginEvent stream, the activity's result code, and a ResponseCallback that records what arrives.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.repository.AccountImpl;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login screen: password login, guest login, and the 1004 re-login that LoginRetryHandler waits for. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * Polls for up to 15 s of wall time, draining the main looper each round. On timeout, fail
     * throws, and the latest toast text is reported because the screen shows the server's message
     * as a toast, as the wrong-password step relies on.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs only what is already due and does not move the looper clock forward,
            // unlike the interview helpers' idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /**
     * extras may be null. The stale-token test passes the bundle a LoginEvent carried, so the
     * screen is tied to the waiting request.
     */
    static LoginActivity startLogin(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void typeAndLogin(LoginActivity activity, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.etAccount)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void passwordLoginStoresSessionAndPostsLogin_wrongPasswordShowsServerMessage() throws Exception {
        // The bus subscriber appends while the test thread reads, so a copy-on-write list is used.
        List<LoginEvent> events = new CopyOnWriteArrayList<>();
        RxBus.getDefault().subscribe(LoginEvent.class, events::add);
        LoginActivity activity = startLogin(null);

        typeAndLogin(activity, "13800000000", "654321");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves the screen open and the session logged out, which is why the
        // same activity is reused for the correct attempt.
        assertFalse(activity.isFinishing());
        assertFalse(SessionManager.getInstance(activity).isLoggedIn());

        typeAndLogin(activity, "13800000000", "123456");
        waitUntil(activity::isFinishing);
        SessionManager session = SessionManager.getInstance(activity);
        assertTrue(session.isLoggedIn());
        assertEquals(LoginInfo.ROLE.USER, session.getRole());
        assertEquals(uidOf("13800000000"), session.getAccountInfo().getUid());
        assertEquals(LoginEvent.EventType.LOGIN, events.get(events.size() - 1).eventType);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void guestLoginRegistersTemporaryAccount() throws Exception {
        LoginActivity activity = startLogin(null);
        activity.findViewById(R.id.tvGuestLogin).performClick();
        waitUntil(activity::isFinishing);
        SessionManager session = SessionManager.getInstance(activity);
        assertTrue(session.isLoggedIn());
        assertEquals(LoginInfo.ROLE.GUEST, session.getRole());
        assertFalse(session.getAccountId().isEmpty());
    }

    /** A request answered 1004 waits for the login screen: closing it fails the request, logging in retries it. */
    @Test
    public void staleTokenRetriesAfterReLogin() throws Exception {
        List<Bundle> loginRequests = new CopyOnWriteArrayList<>();
        RxBus.getDefault().subscribe(LoginEvent.class, e -> {
            if (e.eventType == LoginEvent.EventType.NONE) {
                loginRequests.add((Bundle) e.data);
            }
        });
        // Stores a session with a made-up uid and token. The account request is then answered 1004
        // and, instead of failing at once, posts a NONE LoginEvent carrying a bundle for the login
        // screen.
        LoginInfo stale = new LoginInfo();
        stale.setUid("stale");
        stale.setToken("stale-token");
        stale.setRole(LoginInfo.ROLE.USER);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAccountInfo(stale);

        Result cancelled = new Result();
        new AccountImpl(RuntimeEnvironment.getApplication()).fetchAccountInfo(cancelled);
        waitUntil(() -> loginRequests.size() == 1);
        // Closing the login screen opened with the first bundle makes the waiting request fail
        // with code 1007.
        startLogin(loginRequests.get(0)).findViewById(R.id.btnClose).performClick();
        waitUntil(() -> cancelled.error != null);
        assertEquals("1007", cancelled.error.getCode());

        // A second request on the same stale session waits again. Logging in through its own
        // bundle replaces the session, and the request is retried and returns the real account.
        Result retried = new Result();
        new AccountImpl(RuntimeEnvironment.getApplication()).fetchAccountInfo(retried);
        waitUntil(() -> loginRequests.size() == 2);
        typeAndLogin(startLogin(loginRequests.get(1)), "13800000000", "123456");
        waitUntil(() -> retried.info != null);
        assertEquals(uidOf("13800000000"), retried.info.getUid());
    }

    /**
     * The callbacks write these fields while waitUntil reads them in its polling, hence volatile.
     * onCancel is ignored because neither outcome the test waits for uses it.
     */
    static class Result implements ResponseCallback<AccountInfo> {
        volatile AccountInfo info;
        volatile ApiException error;

        @Override
        public void onNext(AccountInfo result) {
            info = result;
        }

        @Override
        public void onError(ApiException e) {
            error = e;
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Looks up the seeded account for a mobile number on the server and returns its uid as a
     * string, the form the session stores.
     */
    static String uidOf(String mobile) {
        return String.valueOf(TestEnv.server().account(mobile).get("uid"));
    }
}
