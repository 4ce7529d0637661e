/*
 * Checks that RNModule.startRNActivity opens RNActivity with the given route and params, that the
 * page's content holds a ReactRootView, and that the module's status bar call changes the page's
 * window; tearing the page down resets the route.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melsanor.qbank.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** React Native page: RNModule.startRNActivity opens RNActivity on its route, showing its root view; the module sets its status bar. */
@RunWith(AppTestRunner.class)
public class RNActivityTest {

    @Test
    public void startRNActivityOpensThePageWithItsRootView() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Route and params are kept in static fields on RNModule, which the assertions read back
        // after the page is built.
        RNModule.startRNActivity(host, "MyQAList", "{id:199}");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RNActivity> page = Robolectric.buildActivity(RNActivity.class, intent).setup();
        ViewGroup content = page.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        assertEquals("MyReactNativeApp", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("MyQAList", RNModule.route);
        assertEquals("{id:199}", RNModule.params);
        // the page's call to set the status bar colour reaches the window
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        context.attachActivity(page.get());
        new RNModule(context).setStatusBarColor("#2E7D32");
        // Idles the main looper so work posted by the call has run before the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        // "#2E7D32" parsed with full alpha gives 0xFF2E7D32.
        assertEquals(0xFF2E7D32, page.get().getWindow().getStatusBarColor());

        // Walking the page through pause, stop and destroy clears the static route back to an
        // empty string.
        page.pause().stop().destroy();
        assertEquals("", RNModule.route);
    }
}
