/*
 * Implements LogFacade.LogDelegate by writing to log4j loggers named after the tag, using the root
 * logger when the tag is empty. Several methods forward to other methods of this class, so the
 * log4j level reached is not always the one the method name suggests.
 */
package com.welbefen.logging;

import android.text.TextUtils;

import org.apache.log4j.Logger;

public class Log4jLogger implements LogFacade.LogDelegate {

    private boolean initialized = false;

    @Override
    public void debug(String tag, String msg) {
        logger(tag).debug((Object) msg);
    }

    @Override
    public void debug(String tag, String msg, Throwable error) {
        logger(tag).debug(msg, error);
    }

    @Override
    public void debug(String tag, Throwable error) {
        // Goes through verbose, so a throwable logged here reaches log4j at warn level with
        // error.getMessage() as the message.
        verbose(tag, error.getMessage(), error);
    }

    @Override
    public void error(String tag, String msg) {
        // Written at log4j info level, while error(tag, Throwable) instead goes through wtf and
        // ends at error level.
        logger(tag).info((Object) msg);
    }

    @Override
    public void error(String tag, String msg, Throwable error) {
        logger(tag).info(msg, error);
    }

    @Override
    public void error(String tag, Throwable error) {
        wtf(tag, error.getMessage(), error);
    }

    @Override
    public void info(String tag, String msg) {
        error(tag, msg);
    }

    @Override
    public void info(String tag, String msg, Throwable error) {
        error(tag, msg, error);
    }

    @Override
    public void verbose(String tag, String msg) {
        logger(tag).warn(msg);
    }

    @Override
    public void verbose(String tag, String msg, Throwable error) {
        logger(tag).warn(msg, error);
    }

    @Override
    public void warn(String tag, String msg) {
        // Forwards to wtf, so warn messages end at log4j error level.
        wtf(tag, msg);
    }

    @Override
    public void warn(String tag, String msg, Throwable error) {
        wtf(tag, msg, error);
    }

    @Override
    public void wtf(String tag, String msg) {
        logger(tag).error((Object) msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable error) {
        logger(tag).error(msg, error);
    }

    private Logger logger(String tag) {
        // log4j is configured lazily on first use
        if(!initialized) {
            Log4jConfigurator.configure();
            // The flag is set only after configure() returns, so if configure() throws, the next
            // log call tries configuring again.
            initialized = true;
        }
        // An empty or null tag uses the separate getRootLogger() lookup, not getLogger() with an empty name.
        return TextUtils.isEmpty(tag) ? Logger.getRootLogger() : Logger.getLogger(tag);
    }
}
