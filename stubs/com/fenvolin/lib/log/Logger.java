/*
 * Stand-in for the maker's logging library (not served): writes through android.util.Log.
 */
package com.fenvolin.lib.log;

import android.util.Log;

public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    /** A debug line of a module, an event and one key with its value. */
    public void du(String module, String event, String key, String value) {
        Log.d(tag, module + " " + event + " " + key + "=" + value);
    }
}
