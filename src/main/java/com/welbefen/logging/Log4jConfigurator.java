package com.welbefen.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Sets up log4j once: the root logger writes every level to the console with a time, level and
 * tag pattern.
 */
class Log4jConfigurator {
    private static boolean configured;

    static synchronized void configure() {
        if (configured) {
            return;
        }
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss.SSS} %-5p [%c] %m%n")));
        root.setLevel(Level.ALL);
        configured = true;
    }
}
