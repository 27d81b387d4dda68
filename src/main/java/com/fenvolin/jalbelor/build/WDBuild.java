package com.fenvolin.jalbelor.build;

/**
 * The build's environment, chosen by the system property "wd.env": "test", "sandbox", or
 * anything else (or nothing) for production.
 */
public class WDBuild {
    public static final String WD_TEST_ENV = "test";
    public static final String WD_SANDBOX_ENV = "sandbox";

    public static String getEnv() {
        return System.getProperty("wd.env", "production");
    }
}
