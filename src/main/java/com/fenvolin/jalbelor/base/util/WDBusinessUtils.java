/*
 * Writes the full stack trace of a caught throwable, as text from Log.getStackTraceString, at
 * error level to the "WDBusinessUtils" logger.
 */
package com.fenvolin.jalbelor.base.util;

import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class WDBusinessUtils {
    private static final Logger logger = LoggerFactory.getLogger("WDBusinessUtils");

    /**
     * Logs an exception that a business flow caught.
     */
    public static void dealWithException(Throwable throwable) {
        logger.e(Log.getStackTraceString(throwable));
    }
}
