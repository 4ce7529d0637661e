package com.welbefen.common.util;

import android.app.Activity;

/**
 * Created for a screen by ChapterListActivity, which calls nothing on it.
 */
public class LoadingHelper {
    private final Activity activity;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }
}
