/*
 * Drives the account screen end to end against the test server from TestEnv. It registers a fresh
 * random mobile number, logs in, edits nickname and gender, picks an avatar through the image
 * picker, saves, then logs out. The checks read both the local session and the server's stored
 * account. row() finds list items by their visible title, and polling uses LoginActivityTest's
 * waitUntil.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.LoginActivityTest.startLogin;
import static com.melsanor.qbank.LoginActivityTest.typeAndLogin;
import static com.melsanor.qbank.LoginActivityTest.waitUntil;
import static com.melsanor.qbank.LoginConflictActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.bean.LoginEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Profile: nickname, gender and a picked avatar saved to the server; log out. Native graphics decode the avatar. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    static View row(AccountActivity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Walks only the attached children of the RecyclerView, not adapter positions, so a row
        // that is not laid out is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvTitle = (TextView) list.getChildAt(i).findViewById(R.id.tvTitle);
            if (tvTitle != null && title.equals(tvTitle.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing title rather than returning null.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void profileChangesAreSavedAndLogoutClearsTheSession() throws Exception {
        // Builds an 11-digit number: "135" followed by 8 digits from 10000000 to 99999998, since
        // the random factor stays below 1. Repeated runs therefore rarely register the same
        // number.
        String mobile = "135" + (10000000 + (int) (Math.random() * 89999999));
        call("GET", "/ntce-c/user/smsCode?mobile=" + mobile, null);
        // Registration needs the SMS code the server issued for this number in the previous call,
        // read back through TestEnv.
        call("POST", "/ntce-c/user/register?mobile=" + mobile + "&smsCode=" + TestEnv.server().smsCode(mobile), null, "password", "abc123");
        LoginActivity login = startLogin(null);
        typeAndLogin(login, mobile, "abc123");
        // LoginActivity finishes once login succeeds, which marks the session as set.
        waitUntil(login::isFinishing);
        // The avatar steps need camera and storage permissions, so they are granted before the
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // the profile reload on idle rebuilds the menu (dropping edits): edit after it
        waitUntil(() -> SessionManager.getInstance(activity).getAccountInfo().getUserReport() != null);
        // Five laid-out rows mark the rebuilt menu; row() below needs them attached.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() == 5);
        ((EditText) row(activity, "昵称").findViewById(R.id.edSubTitle)).setText("小明");
        row(activity, "性别").performClick();
        // The gender dialog's second option must read 男; choosing it should store sex 1 on the
        // server, which is checked below.
        TextView male = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSecond);
        assertEquals("男", male.getText().toString());
        male.performClick();

        // avatar: the picker stand-in asks the system for an image, which the test hands back
        activity.findViewById(R.id.imgUserAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecond).performClick();
        // The pick request starts asynchronously, so the test peeks until it appears before taking
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        File image = new File(activity.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker receives the test's file URI as the answer to its own request. Its result is
        // then fed back to the account screen under the original pick Intent.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Clicking headerMenu2 triggers the save. The nickname reaching the session shows that the
        // round trip has completed.
        activity.findViewById(R.id.headerMenu2).performClick();
        waitUntil(() -> "小明".equals(SessionManager.getInstance(activity).getAccountInfo().getNickname()));
        Map<String, Object> account = TestEnv.server().account(mobile);
        assertEquals(1, ((Number) account.get("sex")).intValue());
        // The server stores the uploaded avatar as a URL, so only its http prefix is checked.
        assertTrue(String.valueOf(account.get("avatarUrl")).startsWith("http"));
        assertEquals("小明", account.get("nickname"));

        // A CopyOnWriteArrayList lets the subscriber add events from any thread while the test
        // reads the list.
        List<LoginEvent> events = new CopyOnWriteArrayList<>();
        RxBus.getDefault().subscribe(LoginEvent.class, events::add);
        row(activity, "退出登录").performClick();
        // the dialog's left button (tvCancel) carries "确定" here
        TextView confirm = (TextView) activity.getAlertDialog().findViewById(R.id.tvCancel);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Logout finishes the activity. After that the session must be logged out, and the first
        // event on the bus must be LOGOUT.
        waitUntil(activity::isFinishing);
        assertFalse(SessionManager.getInstance(activity).isLoggedIn());
        assertEquals(LoginEvent.EventType.LOGOUT, events.get(0).eventType);
    }
}
