/*
 * Writes a 2048-byte file into a subfolder of the app's cache and a 1024-byte file into a download
 * folder under the files directory, checks the reported size, then clears and checks that both
 * files are gone while the cache directory itself remains.
 */
package com.welbefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Settings' "clear cache" job: the cache size is reported, then the cache is emptied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheCleanerTest {
    @Test
    public void clearCacheEmptiesTheCacheAndTheGivenPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File nested = new File(context.getCacheDir(), "img/a.bin");
        nested.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(nested)) {
            out.write(new byte[2048]);
        }
        File extra = new File(context.getFilesDir(), "download/b.bin");
        extra.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(extra)) {
            out.write(new byte[1024]);
        }
        // The two files hold 2048 + 1024 = 3072 bytes, and 3072 / 1024 = 3.00, so the expected
        // text counts the extra folder's file as well as the cache's.
        assertEquals("3.00", CacheCleaner.getCacheSize(context, extra.getParent()));

        CacheCleaner.clearCache(context, extra.getParent());

        assertFalse(nested.exists());
        assertFalse(extra.exists());
        assertTrue(context.getCacheDir().exists());
    }
}
