/*
 * Tests the ad screens with Robolectric against the test server. A signed-in session and a stored
 * exam target let MainActivity start and fetch the splash ad into preferences, and a later launch
 * through SplashActivity shows that ad. The home ad screen is built from the server's ad detail.
 * The public static helpers are shared setup: waitFor and nextStarted poll by idling the main
 * looper and sleeping, because network results arrive from other threads. Ad views are checked as
 * a change in the server's counter, read before and after each screen.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.common.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The ads: MainActivity fetches the splash ad (stored under PREF_AZD_SPLASH) and the home pop-up ad
 * (AzdActivity); on the next launch SplashActivity shows the stored ad in AzdSplahActivity.
 */
@RunWith(AppTestRunner.class)
public class AzdTest {
    /**
     * The Robolectric application, used for the helpers' shadows and for building every intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in the seed's user through the server stand-in, as the login screen leaves it. */
    public static void signIn(Application app) throws Exception {
        // Posts the seed account's mobile and password as a form to the login endpoint. It unwraps
        // the "data" member of the JSON reply into LoginInfo and stores that as the session, so
        // later screens see a signed-in user.
        Request login = new Request.Builder().url(TestEnv.server().url() + "/exam-c/user/login")
                .post(new FormBody.Builder().add("mobile", "13800000000").add("password", "123456").build()).build();
        String json = new OkHttpClient().newCall(login).execute().body().string();
        LoginInfo info = new Gson().fromJson(new Gson().fromJson(json, com.google.gson.JsonObject.class).get("data"), LoginInfo.class);
        SessionManager.getInstance(app).setAccountInfo(info);
    }

    /** The exam target the first start's chooser leaves (MainActivity finishes for the chooser without one). */
    public static void chooseTarget(Application app) {
        // Stores the target as JSON under TARGET_ID, with exam id 1 and its name, so MainActivity
        // starts with an exam target already chosen.
        new PreferenceHelper(app).putString("TARGET_ID", "{\"examId\":\"1\",\"examName\":\"小学教师资格\"}");
    }

    /**
     * The condition is checked before the deadline, so one that is already true returns without
     * idling. Otherwise each pass idles the main looper and sleeps 50 ms, so background results
     * can post back. An AssertionError naming "what" is thrown once the deadline passes; seconds =
     * 10 puts that deadline 10 000 ms after the call.
     */
    public static void waitFor(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Follows started activities until one of the given class starts; returns its intent. */
    public static Intent nextStarted(Application app, Class<? extends Activity> type, long seconds) throws InterruptedException {
        // A one-element array lets the lambda hand the matching intent back out.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), seconds, () -> {
            // Moves the main looper's clock 100 ms on each poll, so delayed posts such as
            // countdown ticks can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every queued started intent and keeps the last one of the wanted class.
            // Intents of other classes are dropped, so a later call cannot see them.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Before
    public void setUp() {
        TestEnv.assumeObjectBox();
        // Grants all these permissions before each test, so screens that check them find them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @Test
    public void splashAdIsStoredAndShownOnTheNextLaunchWhereItsLinkOpensTheBrowser() throws Exception {
        signIn(app);
        chooseTarget(app);
        // Reads ad 1's view count before the flow; the end of the test expects exactly one more.
        int views = TestEnv.server().adViews(1);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        PreferenceHelper prefs = new PreferenceHelper(app);
        // The splash ad is fetched in the background after MainActivity starts, and a non-empty
        // PREF_AZD_SPLASH shows it has been stored.
        waitFor("splash ad stored", 30, () -> !TextUtils.isEmpty(prefs.getString("PREF_AZD_SPLASH")));

        // next launch: the launcher's SplashActivity opens the stored splash ad
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent splash = nextStarted(app, AzdSplahActivity.class, 10);
        // The stored ad reaches the ad screen as the KEY_CONTENT extra, and it must be ad 1.
        assertEquals(1, ((Azd) splash.getSerializableExtra("KEY_CONTENT")).getId());
        AzdSplahActivity adScreen = Robolectric.buildActivity(AzdSplahActivity.class, splash).setup().get();
        assertNull(adScreen.getSupportActionBar());
        // Tapping the ad itself asks MainActivity to open the link, which KEY_OPEN_URL set to true
        // marks.
        adScreen.findViewById(R.id.target).performClick();
        Intent toMain = nextStarted(app, MainActivity.class, 5);
        assertTrue(toMain.getBooleanExtra("KEY_OPEN_URL", false));

        // MainActivity opens the ad's link in the browser and logs the view
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent link = nextStarted(app, NewsBrowserActivity.class, 5);
        assertEquals("https://ntce.example/ntce-c/promo.html", link.getDataString());
        // The server's count for ad 1 rises by one only after MainActivity has handled the opened
        // ad.
        waitFor("splash ad view logged", 10, () -> TestEnv.server().adViews(1) == views + 1);
    }

    @Test
    public void homeAdLogsItsViewOpensItsLinkAndCloses() throws Exception {
        // Reads the home ad straight from the server's detail endpoint and unwraps "data" into
        // Azd, so the screen gets the server's own ad and id.
        String json = new OkHttpClient().newCall(new Request.Builder().url(TestEnv.server().url() + "/ntce-c/ad/app/in/detail").build())
                .execute().body().string();
        Azd ad = new Gson().fromJson(new Gson().fromJson(json, com.google.gson.JsonObject.class).get("data"), Azd.class);
        int views = TestEnv.server().adViews(ad.getId());
        AzdActivity home = Robolectric.buildActivity(AzdActivity.class, new Intent(app, AzdActivity.class).putExtra("KEY_CONTENT", ad)).setup().get();
        assertNull(home.getSupportActionBar());
        // The view is logged just from opening the screen, before any tap.
        waitFor("home ad view logged", 10, () -> TestEnv.server().adViews(ad.getId()) == views + 1);
        home.findViewById(R.id.target).performClick();
        Intent detail = nextStarted(app, NewsBrowserActivity.class, 5);
        assertEquals("https://ntce.example/ntce-c/course.html", detail.getDataString());
        // Tapping opened the link in NewsBrowserActivity and also finished the ad screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void splashAdCountsDownAndOpensMainWithoutTheLink() throws Exception {
        // A hand-built ad whose image is a path on the test server. No tap happens here, so its
        // link must not be opened.
        Azd ad = new Gson().fromJson("{\"id\":1,\"showType\":1,\"adContent\":\"" + TestEnv.server().url()
                + "/files/none.png\",\"adUrl\":\"https://ntce.example/ntce-c/promo.html\"}", Azd.class);
        Intent intent = new Intent(app, AzdSplahActivity.class).putExtra("KEY_CONTENT", ad);
        long start = System.currentTimeMillis();
        AzdSplahActivity screen = Robolectric.buildActivity(AzdSplahActivity.class, intent).setup().get();
        // The skip button carries the countdown label as soon as the screen is set up.
        assertTrue(((TextView) screen.findViewById(R.id.btnClose)).getText().toString().startsWith("跳过 "));
        // Allowing 6 s lets the countdown run out, and the elapsed check requires at least 2 900
        // ms, which is about three seconds with slack.
        Intent toMain = nextStarted(app, MainActivity.class, 6);
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertTrue(screen.isFinishing());
        assertNotNull(toMain.getSerializableExtra("KEY_CONTENT"));
        // The default of true makes this fail if the extra is missing, so the countdown path must
        // set KEY_OPEN_URL to false explicitly.
        assertEquals(false, toMain.getBooleanExtra("KEY_OPEN_URL", true));
    }
}
