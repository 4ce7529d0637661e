package com.melsanor.qbank;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the interview tests share: the login, the target, a microphone that speaks, waiting. */
final class InterviewTesting {
    private InterviewTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded account in through the app's own API and session store; returns its uid. */
    static String login() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        LoginInfo info = ApiServiceFactory.INSTANCE.create(app(), "https://qbank-api.example/exam-c/", QbankApi.class)
                .login("13800000000", "123456").blockingFirst().data;
        info.setRole(LoginInfo.ROLE.USER); // as AccountRepository.loginRequest does
        SessionManager.getInstance(app()).setAccountInfo(info);
        return info.getUid();
    }

    static Target target() {
        Target target = new Target();
        target.setExamId("1");
        target.setExamName("小学教师资格");
        target.setInterviewFlowInfoId(9002);
        target.setBibleInfoId(9001);
        return target;
    }

    /** The microphone hands out a 440 Hz tone in real time (16 kHz, 16 bit mono). */
    static void feedMicrophone() {
        feedMicrophone(100);
    }

    /** The same tone, 100 ms of it every pauseMillis (under 100: faster than real time). */
    static void feedMicrophone(long pauseMillis) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // recordings move there
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, 1600);
                try {
                    Thread.sleep(pauseMillis);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < n; i++, sample++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                return n;
            }
        });
    }

    /** Lets SpeechRecorder bind MediaPlayService, and MediaPlayer play any file for 3 s. */
    static void playerService() {
        MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaPlayService.class),
                service.onBind(new Intent(app(), MediaPlayService.class)));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock runs as on a device
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock runs as on a device
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the screen starts (waiting for its server calls). */
    static Intent waitForStart(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, "a screen started by " + screen);
        return next[0];
    }
}
