/*
 * Checks that both network-change paths end in an UploadCheckEvent on the RxBus: a connectivity
 * broadcast sent to the application, and a direct onStartJob call on NetworkChangeListenService.
 * MainActivity is started first, after an exam target is stored, and must leave job 1 pending for
 * that service. The test then subscribes to UploadCheckEvent, and for each path awaitCheck spins
 * the main looper until the recorded list grows. The subscription is disposed in finally, so later
 * tests don't keep adding events to this list.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.UploadCheckEvent;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Network change: the manifest's NetworkChangeReceiver and MainActivity's network job
 * (NetworkChangeListenService) post the event MainActivity answers with an upload check.
 */
@RunWith(AppTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void networkChangeReachesMainActivity() throws Exception {
        TestEnv.assumeObjectBox();
        Context app = RuntimeEnvironment.getApplication();
        // The exam target is stored before MainActivity is built, so one is already set when the
        // activity starts.
        new ExamPresenter<>(app).setTarget(new Gson().fromJson("{\"examId\":\"1\",\"examName\":\"小学教师资格\"}", Target.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        // getPendingJob returns null if MainActivity scheduled no job with id 1, and the next line
        // would then throw a NullPointerException instead of failing an assertion.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(NetworkChangeListenService.class.getName(), job.getService().getClassName());
        AppStart.run(10);

        // Copy-on-write because events are delivered from RxJava's scheduler while awaitCheck
        // reads the size on the test thread.
        List<Object> checks = new CopyOnWriteArrayList<>();
        Disposable subscription = RxBus.getDefault().toObservable(UploadCheckEvent.class).subscribe(checks::add);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            awaitCheck(checks);

            NetworkChangeListenService service = Robolectric.buildService(NetworkChangeListenService.class).create().get();
            // True from onStartJob means the job keeps running until it calls jobFinished, which
            // the shadow's finished flag confirms once the event has arrived.
            assertTrue(service.onStartJob(null));
            awaitCheck(checks);
            assertTrue(shadowOf(service).getIsJobFinished());
        } finally {
            subscription.dispose();
        }
    }

    /** MainActivity debounces network events for 3 s (RxJava's clock) before the upload check. */
    private static void awaitCheck(List<Object> checks) throws InterruptedException {
        int before = checks.size();
        // Up to 100 rounds of about 100 ms, roughly 10 s in all, well past the 3 s debounce; the
        // assertion after the loop fails if the list never grew.
        for (int i = 0; i < 100 && checks.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(checks.size() > before);
        Thread.sleep(300); // the same event's checks from other subscribers
    }
}
