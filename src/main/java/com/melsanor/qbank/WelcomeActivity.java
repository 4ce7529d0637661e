package com.melsanor.qbank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welbefen.util.ActivityLauncher;

/**
 * Intro screen of a first start (SplashActivity.goToWelcome). The app ships no intro pages, so it
 * passes straight on to the main screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityLauncher.Builder(this)
                .setTargetClass(MainActivity.class)
                .setAnimations(0, 0)
                .setFinish(true)
                .build().start();
    }
}
