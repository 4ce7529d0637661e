/*
 * Builds a login conflict. A guest favourites one item, a freshly registered account favourites
 * another through direct HTTP calls, and the device then logs in to that account through the login
 * screen. Once the conflict check flags the account, choosing to keep local data on
 * LoginConflictActivity must leave the user logged in to the registered account, with both
 * favourites on the server.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.LoginActivityTest.startLogin;
import static com.melsanor.qbank.LoginActivityTest.typeAndLogin;
import static com.melsanor.qbank.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.repository.LoginRepository;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.rx.callback.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Login after a guest history: the conflict is found, and the data the user keeps stays. */
@RunWith(AppTestRunner.class)
public class LoginConflictActivityTest {

    /** The stand-in's reply to a direct call (the practice the test needs beside the app's own). */
    static JsonObject call(String method, String path, String token, String... form) throws Exception {
        // form holds alternating names and values. An odd count makes form[i + 1] run past the end
        // and throw.
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(TestEnv.server().url() + path);
        if (token != null) {
            request.header("token", token);
        }
        // GET is sent without a body because OkHttp refuses a body on GET. Every other method
        // sends the form, even when it is empty.
        String reply = new OkHttpClient().newCall(request.method(method, "GET".equals(method) ? null : body.build()).build()).execute().body().string();
        return new JsonParser().parse(reply).getAsJsonObject();
    }

    @Test
    public void keepLocalDataMergesTheGuestHistoryIntoTheAccount() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        LoginActivity guestLogin = startLogin(null);
        guestLogin.findViewById(R.id.tvGuestLogin).performClick();
        waitUntil(guestLogin::isFinishing);
        call("POST", "/ntce-c/favorites/50001/collect", session.getToken());

        // A random 11-digit number from 13610000000 up to 13699999998, so repeated runs are
        // unlikely to reuse a number that is already registered.
        String mobile = "136" + (10000000 + (int) (Math.random() * 89999999));
        call("GET", "/ntce-c/user/smsCode?mobile=" + mobile, null);
        call("POST", "/ntce-c/user/register?mobile=" + mobile + "&smsCode=" + TestEnv.server().smsCode(mobile), null, "password", "abc123");
        // Logs in directly to obtain the account's token, so the account's own favourite exists on
        // the server before the app logs in.
        String token = call("POST", "/exam-c/user/login?mobile=" + mobile, null, "password", "abc123")
                .getAsJsonObject("data").get("token").getAsString();
        call("POST", "/ntce-c/favorites/50002/collect", token);

        // The login screen runs while the guest session is still stored, so the guest history and
        // the account's data meet here.
        typeAndLogin(startLogin(null), mobile, "abc123");
        waitUntil(() -> session.getRole() == LoginInfo.ROLE.USER);
        // the check MainActivity runs on the USER_CHANGE of this login (LoginPresenterImpl.fetchLoginInfo)
        new LoginRepository(RuntimeEnvironment.getApplication()).fetchLoginInfo(new ResponseCallback<LoginInfo>() {
            @Override
            public void onCancel() {
            }
        });
        waitUntil(() -> session.getAccountInfo().isConflict());

        LoginConflictActivity activity = Robolectric.buildActivity(LoginConflictActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginConflictActivity.class)
                        .putExtra("KEY_CONTENT", session.getAccountInfo())).setup().get();
        // Keeping local data must clear the conflict flag. The merge must also leave the account
        // holding the guest's 50001 as well as its own 50002.
        activity.findViewById(R.id.btnKeepLocal).performClick();
        waitUntil(activity::isFinishing);

        assertFalse(session.getAccountInfo().isConflict());
        assertTrue(session.isLoggedIn());
        String uid = session.getAccountInfo().getUid();
        assertEquals(String.valueOf(TestEnv.server().account(mobile).get("uid")), uid);
        List<?> favorites = (List<?>) TestEnv.server().userData(uid).get("favorites");
        assertTrue(favorites.containsAll(Arrays.asList(50001L, 50002L)));
    }
}
