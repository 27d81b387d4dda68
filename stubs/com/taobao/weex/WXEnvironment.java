/*
 * Stand-in for the Weex engine's WXEnvironment (the engine is not rebuilt): its remote-debug
 * settings.
 */
package com.taobao.weex;

public class WXEnvironment {
    public static boolean sRemoteDebugMode;
    public static boolean sDebugServerConnectable;
    public static String sRemoteDebugProxyUrl;
}
