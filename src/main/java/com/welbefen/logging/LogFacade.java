/*
 * Static logging entry point: each method checks its level flag and, except in the Throwable-only
 * variants, that the message is non-empty. It then builds a tag from the caller location and sends
 * the message to the delegate if one is set, or to android.util.Log otherwise. All configuration
 * lives in public static fields that are read on every call, so changing a flag, the prefix or the
 * delegate takes effect on the next log call with no setup order.
 */
package com.welbefen.logging;

import android.text.TextUtils;
import android.util.Log;

public class LogFacade {

    private LogFacade() {}

    /**
     * When non-empty, this is prepended to every tag with a colon; an empty value leaves tags
     * unprefixed.
     */
    public static String tagPrefix = "";

    /**
     * Each flag gates only its own level, both the message and Throwable forms, and turning one
     * off also skips tag building.
     */
    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean wtfEnabled = true;

    /**
     * Null means output goes to android.util.Log; when set, each facade level is sent to a
     * differently named delegate method, as traced below.
     */
    public static LogDelegate delegate;

    // builds "ClassName.method(L:line)", prefixed with tagPrefix when set
    private static String formatTag(StackTraceElement caller) {
        String className = caller.getClassName();
        String name = className.substring(className.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(L:%d)", name, caller.getMethodName(), caller.getLineNumber());
        return !TextUtils.isEmpty(tagPrefix) ? tagPrefix + ":" + tag : tag;
    }

    public static void debug(String message) {
        if(debugEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.debug(tag, message);
            }
            else {
                Log.d(tag, message);
            }
        }
    }

    public static void debug(String message, Throwable tr) {
        if(debugEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.debug(tag, message, tr);
            }
            else {
                Log.d(tag, message, tr);
            }
        }
    }

    public static void error(String message) {
        if(errorEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // error goes to delegate.wtf, which with Log4jLogger becomes a log4j error call.
                delegate.wtf(tag, message);
            }
            else {
                Log.e(tag, message);
            }
        }
    }

    public static void error(String message, Throwable tr) {
        if(errorEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.wtf(tag, message, tr);
            }
            else {
                Log.e(tag, message, tr);
            }
        }
    }

    public static void info(String message) {
        if(infoEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // info goes to delegate.error, which Log4jLogger writes at log4j info level.
                delegate.error(tag, message);
            }
            else {
                Log.i(tag, message);
            }
        }
    }

    public static void info(String message, Throwable tr) {
        if(infoEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.error(tag, message, tr);
            }
            else {
                Log.i(tag, message, tr);
            }
        }
    }

    public static void verbose(String message) {
        if(verboseEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // verbose goes to delegate.info; Log4jLogger forwards that to its error method, so
                // it lands at log4j info rather than a debug level.
                delegate.info(tag, message);
            }
            else {
                Log.v(tag, message);
            }
        }
    }

    public static void verbose(String message, Throwable tr) {
        if(verboseEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.info(tag, message, tr);
            }
            else {
                Log.v(tag, message, tr);
            }
        }
    }

    public static void warn(String message) {
        if(warnEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // warn goes to delegate.verbose, which Log4jLogger writes at log4j warn level.
                delegate.verbose(tag, message);
            }
            else {
                Log.w(tag, message);
            }
        }
    }

    public static void warn(String message, Throwable tr) {
        if(warnEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.verbose(tag, message, tr);
            }
            else {
                Log.w(tag, message, tr);
            }
        }
    }

    public static void warn(Throwable tr) {
        if(warnEnabled) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // With no message, the delegate's debug(tag, Throwable) is used; Log4jLogger
                // routes that through verbose to log4j warn, using the throwable's message.
                delegate.debug(tag, tr);
            }
            else {
                Log.w(tag, tr);
            }
        }
    }

    public static void wtf(String message) {
        if(wtfEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // wtf goes to delegate.warn; Log4jLogger forwards that to its wtf, ending at log4j
                // error.
                delegate.warn(tag, message);
            }
            else {
                Log.wtf(tag, message);
            }
        }
    }

    public static void wtf(String message, Throwable tr) {
        if(wtfEnabled && !TextUtils.isEmpty(message)) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                delegate.warn(tag, message, tr);
            }
            else {
                Log.wtf(tag, message, tr);
            }
        }
    }

    public static void wtf(Throwable tr) {
        if(wtfEnabled) {
            String tag = formatTag(CallerLocator.getCaller());
            if (delegate != null) {
                // Uses the delegate's error(tag, Throwable), which Log4jLogger routes through wtf
                // to log4j error.
                delegate.error(tag, tr);
            }
            else {
                Log.wtf(tag, tr);
            }
        }
    }


    /**
     * Only debug and error have Throwable-only forms; the facade relies on those two for
     * warn(Throwable) and wtf(Throwable).
     */
    public interface LogDelegate {
        void debug(String tag, String msg);
        void debug(String tag, String msg, Throwable error);
        void debug(String tag, Throwable error);
        void error(String tag, String msg);
        void error(String tag, String msg, Throwable error);
        void error(String tag, Throwable error);
        void info(String tag, String msg);
        void info(String tag, String msg, Throwable error);
        void verbose(String tag, String msg);
        void verbose(String tag, String msg, Throwable error);
        void warn(String tag, String msg);
        void warn(String tag, String msg, Throwable error);
        void wtf(String tag, String msg);
        void wtf(String tag, String msg, Throwable error);
    }
}
