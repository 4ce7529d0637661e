/*
 * Checks the two ways a push command reaches MainActivity. message builds the push payload JSON
 * with msg_id "m1", carrying the command's type and content as a JSON string inside extra.data. In
 * the first test, the vendor click screen given that body starts MainActivity, and a MainActivity
 * built from that Intent then opens the web address through ACTION_VIEW. In the second, a CREDIT
 * command passed to handlePushCommand starts nothing when no task runs MainActivity. Once a
 * running task is faked, it starts no new MainActivity and shows a score toast instead.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.qbank.bean.PushCommand;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.melsanor.qbank.teacher.UmengPushActivity;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Push: a command reaches MainActivity when it is not running (started with KEY_PUSH) and when it runs (RxBus). */
@RunWith(AppTestRunner.class)
public class PushCommandTest {
    private final CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.assumeObjectBox();
        // Each test starts with exam target 1 set through ExamPresenter.
        new ExamPresenter<>(app).setTarget(new Gson().fromJson("{\"examId\":\"1\",\"examName\":\"小学教师资格\"}", Target.class));
    }

    private static String message(String type, String content) throws Exception {
        // data is turned into a string before being put under extra, so extra.data is a JSON
        // string, not a nested object.
        JSONObject data = new JSONObject().put("type", type).put("content", content);
        return new JSONObject().put("msg_id", "m1").put("body", new JSONObject().put("title", "t"))
                .put("extra", new JSONObject().put("data", data.toString())).toString();
    }

    @Test
    public void vendorClickStartsMainActivityThatOpensTheWebPage() throws Exception {
        Robolectric.buildActivity(UmengPushActivity.class,
                new Intent().putExtra("body", message("WEB", "https://qbank.example/news/7"))).setup();
        // getNextStartedActivity takes the Intent off the shadow's queue, so each call sees the
        // next start.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The first start after MainActivity's setup is the web view, so the screen handles the
        // pushed command as it comes up.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://qbank.example/news/7", web.getDataString());
    }

    @Test
    public void creditCommandReachesRunningMainActivityOverTheBus() throws Exception {
        // The content's score=5 is what later appears as "+5" in the toast.
        UMessage credit = new UMessage(new JSONObject(message("CREDIT", "ntce://credit?score=5&msg=ok")));
        PushCommand command = app.parsePushCommand(credit, false);
        // not running: a credit notice is dropped
        app.handlePushCommand(app, command, credit);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The command's id comes from the payload's msg_id.
        assertEquals("m1", command.getId());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every start MainActivity made during setup, so the loop after handling sees only
        // what the push starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen itself opened
        }
        // A task whose base activity is MainActivity is what makes the app treat the main screen
        // as running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.handlePushCommand(app, app.parsePushCommand(credit, false), credit);

        // Every start queued by the handling is checked, and none of them may be MainActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
        assertNotNull(ShadowToast.getLatestToast());
        // The toast uses a custom view; its tvScore shows the score from the command's content
        // with a plus sign.
        assertEquals("+5", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvScore)).getText().toString());
    }
}
