/*
 * Stand-in for the host framework (not served): the app context and the services that modules
 * register by name and look up by name.
 */
package com.qualator.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Framework {
    private static final Map<String, Object> services = new HashMap<>();
    private static Context appContext;

    private Framework() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void registerService(String name, Object service) {
        services.put(name, service);
    }

    public static Context appContext() {
        return appContext;
    }

    public static Object service(String name) {
        return services.get(name);
    }
}
