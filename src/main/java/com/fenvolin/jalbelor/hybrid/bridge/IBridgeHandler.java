package com.fenvolin.jalbelor.hybrid.bridge;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles a parsed bridge URL.
 */
public interface IBridgeHandler {

    /**
     * @param action     what to do, e.g. "page"
     * @param parameters what it is done to, e.g. the page name
     * @param userParams the URL's JSON params
     * @return whether the URL was handled
     */
    boolean handle(String action, String parameters, JSONObject userParams);
}
