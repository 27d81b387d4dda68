package com.fenvolin.jalbelor.base.util;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.Framework;

import java.util.Map;

public class SendStatisticsLog {
    private static final Logger logger = LoggerFactory.getLogger("statistics");

    /**
     * Logs a user event: its module, its name (a string resource), extra key-values and values.
     */
    public static void sendUserLog(LogModule module, int eventName, Map<String, String> extra, String... values) {
        logger.d(module + " " + Framework.appContext().getString(eventName) + " "
                + (extra == null ? "" : extra + " ") + TextUtils.join(",", values));
    }
}
