/*
 * Stand-in for the maker's app-config service (not served): reads the config value kept on the
 * device, in the SharedPreferences file "app_config"; null when there is none.
 */
package com.fenvolin.lib.appconfig;

import android.content.Context;

public class AppConfigAgent {
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString(key, null);
    }
}
