/*
 * Builds and reads timestamp text. Each format call creates a fresh SimpleDateFormat in the
 * default locale and time zone, so no formatter is shared between threads.
 */
package com.welbefen.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the server's form "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static Timestamp parseTimestamp(String text) {
        // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
        // IllegalArgumentException otherwise; surrounding spaces are trimmed first, and a null
        // text throws NullPointerException.
        return Timestamp.valueOf(text.trim());
    }

    public static Timestamp currentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
    }

    public static String nowDateTime() {
        return formatMillis(System.currentTimeMillis());
    }

    public static String formatMillis(long millis) {
        // For example, 0 ms formats as "1970-01-01 00:00:00" when the default zone is UTC.
        return formatMillisWithPattern(DATE_TIME_PATTERN, millis);
    }

    public static String formatMillisWithPattern(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
