/*
 * Stand-in for the maker's logging library (not served): hands out Loggers by tag.
 */
package com.fenvolin.lib.log;

public class LoggerFactory {
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger getDefaultLogger() {
        return getLogger("default");
    }
}
