/*
 * Deletes and measures app storage: the internal and external cache directories, the databases and
 * shared_prefs folders under the package's data path, the files directory, and any extra paths the
 * caller supplies. clearCache covers only the caches plus extra paths, while clearAll also empties
 * databases, preferences and files. getCacheSize and getTotalCacheSize sum the same two sets of
 * locations with getFileSize and turn the byte count into a number string with formatSize.
 * External storage is only touched when it reports as mounted.
 */
package com.welbefen.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheCleaner {

    public static void clearInternalCache(Context context) {
        deleteRecursive(context.getCacheDir());
    }

    public static void clearDatabases(Context context) {
        // Builds the path from the package name, so it depends on the app living under /data/data
        // on the device.
        deleteRecursive(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    public static void clearSharedPrefs(Context context) {
        deleteRecursive(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    public static void deleteDatabase(Context context, String database) {
        context.deleteDatabase(database);
    }

    public static void clearFilesDir(Context context) {
        deleteRecursive(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        // Skipping unmounted external storage avoids touching a directory that is not available.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            deleteRecursive(context.getExternalCacheDir());
    }

    public static void clearPath(String path) {
        deleteRecursive(new File(path));
    }

    public static void clearAll(Context context, String... paths) {
        clearInternalCache(context);
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFilesDir(context);

        for (String path : paths) {
            clearPath(path);
        }
    }

    public static void clearCache(Context context, String... paths) {
        clearInternalCache(context);
        clearExternalCache(context);

        for (String path : paths) {
            clearPath(path);
        }
    }

    /**
     * Removes every file in the tree but leaves the directories themselves in place; a plain file
     * passed in is deleted directly, and null or missing paths are ignored.
     */
    private static void deleteRecursive(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // listFiles can return null when the directory cannot be read, which would throw
                // here.
                for (File child : file.listFiles()) {
                    if (child.isFile())
                        child.delete();
                    else if (child.isDirectory())
                        deleteRecursive(child);
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Byte total covers only the internal cache, the external cache when mounted, and the extra
     * paths, matching what clearCache deletes.
     */
    public static String getCacheSize(Context context, String... paths) throws Exception {
        long size = 0;
        size += getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            size += getFileSize(context.getExternalCacheDir());
        }
        for (String path : paths) {
            size += getFileSize(new File(path));
        }
        return formatSize(size);
    }

    /**
     * Byte total matches what clearAll deletes: both caches, databases, shared_prefs, files and
     * the extra paths.
     */
    public static String getTotalCacheSize(Context context, String... paths) throws Exception {
        long cacheSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        cacheSize += getFileSize(new File("/data/data/" + context.getPackageName() + "/databases"))+
                getFileSize(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
        cacheSize +=getFileSize(context.getFilesDir());
        for (String path : paths) {
            cacheSize += getFileSize(new File(path));
        }
        return formatSize(cacheSize);
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * Sums file lengths recursively under a directory; for a path that is not a readable directory
     * listFiles yields null, the resulting exception is caught and printed, and 0 is returned.
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        try {
            File flist[] = file.listFiles();//目录下的文件和文件夹
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Picks the largest unit below 1024 and returns just the number, with no unit text; bytes are
     * rounded to 0 decimals and larger units to 2 with half-up rounding.
     */
    public static String formatSize(double size) {
        String result = "";
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Example: 500 bytes gives 500/1024 < 1, so "500" is returned.
            result = new BigDecimal(Double.toString(size))
                    .setScale(0,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+
                    "";
            return result;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Example: 1536 bytes gives 1.5 KB, returned as "1.50".
            result = new BigDecimal(Double.toString(kiloByte))
                    .setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+
                    "";
            return result;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            result = new BigDecimal(Double.toString(megaByte))
                    .setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+
                    "";
            return result;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            result = new BigDecimal(Double.toString(gigaByte))
                    .setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+
                    "";
            return result;
        }
        // Values of 1024 GB and above are shown in terabytes with no higher unit.
        BigDecimal result4 = new BigDecimal(teraBytes);
        result =  result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()+
                "";
        return result;
    }
}
