package com.melsanor.qbank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Shared steps of the app tests: a fresh signed-in account, waiting for io-thread calls, a control on screen. */
public final class MineTestAccess {
    private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 100000000L);

    private MineTestAccess() {
    }

    /** Registers a new account on the stand-in and signs in through the app's QbankApi, as LoginActivity does. */
    public static LoginInfo login(Context context) {
        String mobile = "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
        QbankApi api = ApiServiceFactory.INSTANCE.create(context, "https://qbank-api.example/ntce-c/", QbankApi.class);
        api.getSmsCode(mobile).blockingFirst();
        api.register(mobile, "secret1", TestEnv.server().smsCode(mobile), null).blockingFirst();
        LoginInfo info = ApiServiceFactory.INSTANCE.create(context, "https://qbank-api.example/exam-c/", QbankApi.class)
                .login(mobile, "secret1").blockingFirst().data;
        info.setLoginName(mobile);
        info.setRole(LoginInfo.ROLE.USER);
        SessionManager.getInstance(context).setAccountInfo(info);
        return info;
    }

    /** Lays every row of the list out at once (a tall list, as a scroll to the row would) and returns row i's view. */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Runs the main looper until the condition holds (server calls answer on io threads), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fails unless the view, laid out as its screen shows it, is on screen with a size (a user sees and taps it); returns it. */
    public static View onScreen(View view) {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        Rect rect = new Rect();
        assertTrue(view + " is not on screen", view.isShown() && view.getGlobalVisibleRect(rect) && !rect.isEmpty());
        return view;
    }
}
