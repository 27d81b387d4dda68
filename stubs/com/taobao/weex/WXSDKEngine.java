/*
 * Stand-in for the Weex engine's WXSDKEngine (the engine is not rebuilt): there is no engine to
 * reload, so reload() does nothing.
 */
package com.taobao.weex;

public class WXSDKEngine {
    public static void reload() {
    }
}
