/*
 * Builds and manages file paths for recorded audio, screenshots and external-storage folders, and
 * moves or inspects files. Recordings live in the app cache folder and in the primary
 * external-storage folder, named userId_type_qid_millis with a .pcm or .mp3 extension.
 * createPcmFilePath writes that layout. deleteStaleRecords and findRecordPath match files by the
 * prefix up to the last underscore, and findBestRecord picks the newest match by its trailing
 * millis. The external-storage getters all follow one pattern: they return a subfolder of the
 * storage root, created on demand, or null when storage is not writable. moveFile copies a file
 * and then deletes the source, and the move helpers wrap it with folder creation.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.util.ByteStringCodec;
import com.welbefen.util.StoragePaths;
import com.melsanor.qbank.constant.QbankConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;

/**
 * 文件操作通用类
 */
public class FileUtils {

    /**
     * File-type names returned by detectImageExtension; EXT_UNKNOWN means the header was read but
     * matched none of the four signatures.
     */
    public static final String EXT_JPG = "jpg";
    public static final String EXT_GIF = "gif";
    public static final String EXT_PNG = "png";
    public static final String EXT_BMP = "bmp";
    public static final String EXT_UNKNOWN = "unknown";

    /**
     * Returns null on bad arguments or if the folder cannot be created. The name is
     * userId_type_qid_millis.pcm, e.g. "u1_3_42_<13-digit millis>.pcm".
     * deleteStaleRecords, findRecordPath and parseTimestamp all rely on this layout.
     */
    public static String createPcmFilePath(Context context, String userId, int type, Long qid) {
        // Rejects a blank user id, a non-positive type or a null qid, so every generated name
        // carries all the fields that the prefix matchers depend on.
        if (TextUtils.isEmpty(userId) || type <= 0 || qid == null) {
            return null;
        }
        String dir = getCacheDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir);
        // Only a failed mkdirs on a missing folder aborts; an existing folder is reused.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(userId).append("_").append(type).append("_").append(qid).append("_").append(System.currentTimeMillis()).append(".pcm");
        String fileName = builder.toString();
        // The builder is cleared and reused to join the folder and the file name with the platform
        // separator.
        builder.delete(0, builder.length());
        builder.append(dir).append(File.separator).append(fileName);
        return builder.toString();
    }

    /**
     * Every cache-side helper goes through here, so recordings are written to and searched in the
     * same folder.
     */
    public static String getCacheDir(Context context) {
        return StoragePaths.getCachePath(context);
    }

    /**
     * Puts the current millis directly in front of fileName with no separator, so "a.jpg" becomes
     * "<millis>a.jpg"; returns null if the cache folder is unavailable.
     */
    public static String createTimestampedPath(Context context, String fileName) {
        String dir = getCacheDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis()).append(fileName);
        fileName = builder.toString();
        builder.delete(0, builder.length());
        builder.append(dir).append(File.separator).append(fileName);
        return builder.toString();
    }

    /**
     * Joins fileName onto the screenshot folder after creating that folder; returns null if the
     * folder cannot be created.
     */
    public static String getScreenshotPath(String fileName) {
        String dir = getScreenshotDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(dir).append(File.separator).append(fileName);
        return builder.toString();
    }

    public static String getScreenshotDir() {
        // Appends "Screenshots" directly to the DCIM path; no separator is inserted here.
        return StoragePaths.getDcimPath() + "Screenshots";
    }

    /**
     * The result of mkdirs is ignored, so the storage getters that call this return their path
     * whether or not creation succeeded.
     */
    private static void ensureDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {
            return;
        }
        folder.mkdirs();
    }
    /**
     * 手机储存卡主目录
     */

    public static String getPrimaryStorageDir() {
        String dir = null;

        // Requires storage that is mounted read-write, otherwise the result is null. The three
        // getters below use the same guard and differ only in the QbankConstants subfolder they
        // append.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();

            if (root.exists()) {
                dir = root.getAbsolutePath() + File.separator + QbankConstants.TEACHER_DIR;

                ensureDir(dir);
            }
        }

        return dir;
    }


    public static String getMediaStorageDir() {
        String dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();

            if (root.exists()) {
                dir = root.getAbsolutePath() + File.separator + QbankConstants.TEACHER_AUDIO_DIR;

                ensureDir(dir);
            }
        }

        return dir;
    }

    public static String getCacheStorageDir() {
        String dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();
            if (root.exists()) {
                dir = root.getAbsolutePath() + File.separator +QbankConstants.TEACHER_FILE_DIR;
                ensureDir(dir);
            }
        }

        return dir;
    }

    public static String getExportStorageDir() {
        String dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();

            if (root.exists()) {
                dir = root.getAbsolutePath() + File.separator + QbankConstants.TEACHER_ROOT_DIR;

                ensureDir(dir);
            }
        }

        return dir;
    }

    /**
     * Deletes the given file together with its twin under the other audio extension, so an .mp3
     * and its .pcm are removed as a pair; delete results are ignored.
     */
    public static void deleteAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File current = new File(path);
        current.delete();
        if (path.endsWith(".mp3")) {
            File pcm = new File(path.replace(".mp3", ".pcm"));
            pcm.delete();
        } else if (path.endsWith(".pcm")) {
            File mp3 = new File(path.replace(".pcm", ".mp3"));
            mp3.delete();
        }
    }

    /**
     * 清除本题的音频文件
     * @param excludePaths 保留的文件路径
     */
    public static void deleteStaleRecords(Context context, final String userCode, final int courseId, Long topicId, String... excludePaths) {
        // Uses the same argument rules as createPcmFilePath; invalid input deletes nothing.
        if (TextUtils.isEmpty(userCode) || courseId <= 0 || topicId == null) {
            return;
        }
        // Reserved entries are compared with each file's absolute path, so an entry in
        // excludePaths protects a file only if it is written as an absolute path.
        final HashSet<String> reservedSet = new HashSet<>();
        if (excludePaths != null && excludePaths.length > 0) {
            for (int i = 0; i < excludePaths.length; i++) {
                reservedSet.add(excludePaths[i]);
            }
        }
        StringBuilder builder = new StringBuilder();
        // The trailing underscore stops topic 42 from matching files of topic 421; for example the
        // prefix is "u1_3_42_".
        builder.append(userCode).append("_").append(courseId).append("_").append(topicId).append("_");
        final String recordPrefix = builder.toString();

        String dir = getCacheDir(context);


        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);
            if (folder.exists() && folder.isDirectory()) {
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String fileName) {
                        return !TextUtils.isEmpty(fileName) && fileName.startsWith(recordPrefix);
                    }
                };
                // Every matching file in the cache folder is deleted, whatever its extension,
                // unless its path is reserved.
                File[] files = folder.listFiles(filter);
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!reservedSet.contains(files[i].getAbsolutePath())) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
        //手机储存卡主目录
        dir = getPrimaryStorageDir();
        // The primary storage folder is cleaned the same way, because findRecordPath searches both
        // folders.
        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);
            if (folder.exists() && folder.isDirectory()) {
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String fileName) {
                        return !TextUtils.isEmpty(fileName) && fileName.startsWith(recordPrefix);
                    }
                };
                File[] files = folder.listFiles(filter);
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!reservedSet.contains(files[i].getAbsolutePath())) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * @param userCode ,courseId,topicId 要获取音频文件的
     */
    public static String findRecordPath(Context context, String userCode, int courseId, Long topicId) {
        String recordPath = null;
        // Returns null for a blank user code or a null topic; unlike deleteStaleRecords, courseId
        // is not validated here.
        if (!TextUtils.isEmpty(userCode) && topicId != null) {
            String dir = getPrimaryStorageDir();

            StringBuilder builder = new StringBuilder();
            builder.append(userCode).append("_").append(courseId).append("_").append(topicId).append("_");
            final String recordPrefix = builder.toString();

            //主文件夹是否有录音
            recordPath = findBestRecord(dir, recordPrefix);

            // cache文件夹是否有录音
            if (TextUtils.isEmpty(recordPath)) {
                // The cache folder is searched only when the primary folder had no match, so a
                // primary-folder record wins even when a cache record is newer.
                recordPath = findBestRecord(getCacheDir(context), recordPrefix);
            }
        }
        return recordPath;
    }

    /**
     * Returns the newest .mp3 with the prefix if any exists, else the newest .pcm, else null;
     * other extensions are ignored. Any .mp3 beats a newer .pcm.
     */
    private static String findBestRecord(String dir, final String recordPrefix) {
        String bestMp3 = null;
        String bestPcm = null;
        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);

            // A path that is not a listable directory makes listFiles return null, which the null
            // check below handles.
            if (folder.exists() && !folder.isFile()) {
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String fileName) {
                        return !TextUtils.isEmpty(fileName) && fileName.startsWith(recordPrefix);
                    }
                };
                File[] files = folder.listFiles(filter);
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().endsWith(".mp3")) {
                            bestMp3 = newerPath(bestMp3, files[i].getAbsolutePath());
                        } else if (files[i].getName().endsWith(".pcm")) {
                            bestPcm = newerPath(bestPcm, files[i].getAbsolutePath());
                        }

                    }
                }
            }
        }
        return !TextUtils.isEmpty(bestMp3) ? bestMp3 : bestPcm;
    }

    /**
     * Keeps the path with the larger timestamp; on a tie the pending path wins.
     */
    private static String newerPath(String current, String pending) {
        if (TextUtils.isEmpty(current)) {
            return pending;
        }
        long currentTimeStamp = parseTimestamp(current);
        long pendingTimeStamp = parseTimestamp(pending);
        return currentTimeStamp > pendingTimeStamp ? current : pending;
    }

    /**
     * Reads the 13 characters after the last underscore as millis, matching the currentTimeMillis
     * field written by createPcmFilePath. Returns -1 for an empty path or when no underscore
     * appears after the first character.
     */
    private static long parseTimestamp(String path) {
        long time = -1;
        if (TextUtils.isEmpty(path)) {
            return time;
        }
        int position = path.lastIndexOf("_");
        if (position > 0) {
            time = Long.parseLong(path.substring(position + 1, position + 14));
        }
        return time;
    }


    /**
     * Reads the first four bytes and compares their hex form with the usual JPEG, PNG, GIF and BMP
     * signatures. The stream is always closed here, so the caller cannot reuse it; an IOException
     * gives null rather than EXT_UNKNOWN.
     */
    public static String detectImageExtension(FileInputStream inputStream) {
        byte[] buffer = new byte[4];
        try {
            inputStream.read(buffer, 0, buffer.length);
            String head = ByteStringCodec.bytesToHex(buffer).toUpperCase();
            if (head.startsWith("FFD8FF")) {
                return EXT_JPG;
            } else if (head.startsWith("89504E47")) {
                return EXT_PNG;
            } else if (head.startsWith("47494638")) {
                return EXT_GIF;
            } else if (head.startsWith("424D")) {
                return EXT_BMP;
            }
            return EXT_UNKNOWN;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * 将文件从一个位置移到另外一个位置,并返回新的文件完整路径
     *
     * @return 新的文件路径
     */
    public static String moveFileToNamedDir(File file, String name, String newPath) {
        // Returns null for a blank target folder or one that cannot be created; otherwise it
        // returns moveFile's result.
        if (TextUtils.isEmpty(newPath)) {
            return null;
        }
        File dir = new File(newPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) return null;
        }
        return moveFile(file, new File(dir, name));
    }

    /**
     * Moves the file into newPath under its current name.
     */
    public static String moveToDir(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        return moveToNamedDir(oldPath, oldFile.getName(),newPath);
    }

    public static String moveToNamedDir(String oldPath, String namedPath, String newPath) {
        if (TextUtils.isEmpty(oldPath)) return null;
        File tmpFile = new File(oldPath);
        return moveFileToNamedDir(tmpFile, namedPath, newPath);
    }

    /**
     * Copies srcFile into newFile in 1024-byte blocks, deletes the source and returns the new
     * absolute path. Returns null for a missing or directory source, or for any exception during
     * the copy. An existing newFile is overwritten.
     */
    public static String moveFile(File srcFile, File newFile) {
        if (srcFile == null) return null;
        if (!srcFile.exists() || srcFile.isDirectory()) return null;
        // Moving a file onto itself returns early, because opening the output stream first would
        // truncate the very file about to be read.
        if (srcFile.getAbsolutePath().equals(newFile.getAbsolutePath())) return newFile.getAbsolutePath();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        String newPath = null;
        try {

            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = fis.read(buf))) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // The source is deleted only after the whole copy and flush have succeeded.
            srcFile.delete();
            newPath = newFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure while closing one still lets the
            // other close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newPath;
    }
}
