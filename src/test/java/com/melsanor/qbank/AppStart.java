package com.melsanor.qbank;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command (README "Start"), not a test of the normal run (surefire excludes it):
 * with the server stand-in running (AppTestRunner), launches the app by the manifest's launcher
 * intent, runs the main looper and follows the activities it starts until MainActivity shows, then
 * selects each of MainActivity's three tabs and writes what it shows to target/start/tab-N.txt
 * (visible views: class, id name, text) and target/start/tab-N.png (native graphics screenshot).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final String MAIN = "com.melsanor.qbank.MainActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(System.getProperty("basedir", "."), "target/start");

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + TestEnv.server().url());
        Activity main = launchToMain(app).get();
        String[] titles = app.getResources().getStringArray(R.array.qbank_tabs);
        out.mkdirs();
        for (int i = 0; i < 3; i++) {
            File png = new File(out, "tab-" + (i + 1) + ".png");
            try (OutputStream stream = new FileOutputStream(png)) {
                showTab(main, i, titles[i]).compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            File text = new File(out, "tab-" + (i + 1) + ".txt");
            Files.write(text.toPath(), dump(main).getBytes(StandardCharsets.UTF_8));
            System.out.println("tab " + (i + 1) + " (" + titles[i] + "): " + text + ", " + png);
        }
    }

    /**
     * Grants the splash's permissions, launches the app by its launcher intent and follows the
     * activities it starts (picking the first exam target when asked) until MainActivity shows.
     */
    static ActivityController<? extends Activity> launchToMain(Application app) throws Exception {
        grantPermissions(app);
        ActivityController<? extends Activity> screen =
                launch(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int step = 0; !screen.get().getClass().getName().equals(MAIN) || screen.get().isFinishing(); step++) {
            if (step == 600) {
                throw new AssertionError("MainActivity did not show within 60 s; showing "
                        + screen.get().getClass().getName() + ":\n" + dump(screen.get()));
            }
            run(1);
            chooseFirstTarget(screen.get());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                } else {
                    screen.pause().stop();
                }
                screen = launch(app, next);
            }
        }
        run(20);
        return screen;
    }

    /** On the first start MainActivity asks for an exam target: pick the first listed, as a user does. */
    static void chooseFirstTarget(Activity screen) {
        if (screen instanceof TargetChooserActivity && !screen.isFinishing()) {
            ViewGroup list = screen.findViewById(R.id.recyclerTarget);
            if (list.getChildCount() > 0) {
                list.getChildAt(0).performClick();
            }
        }
    }

    /** The permissions SplashActivity asks for, granted first as a user does. */
    static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private static ActivityController<? extends Activity> launch(Application app, Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        System.out.println("starting " + name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the main looper for steps x 100 ms of its clock, letting worker threads (server calls) post back. */
    static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Presses the tab showing the title, as a user does; the pager's own item where no such view shows. */
    static void selectTab(Activity main, int index, String title) {
        View tab = findText(main.findViewById(R.id.ctlTabController), title);
        while (tab != null && !tab.isClickable() && tab.getParent() instanceof View) {
            tab = (View) tab.getParent();
        }
        if (tab != null && tab.isClickable()) {
            tab.performClick();
        } else {
            ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(index);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One line a view on screen: class, id name, text; indented by depth. */
    static String dump(Activity activity) {
        StringBuilder sb = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    private static void dump(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /**
     * Presses the tab and runs the looper, then draws the window (a ViewPager moves to the
     * selected page in computeScroll(), called by draw()) and returns the picture.
     */
    static Bitmap showTab(Activity main, int index, String title) throws InterruptedException {
        selectTab(main, index, title);
        run(20);
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
