package com.fenvolin.jalbelor.hybrid.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.jalbelor.hybrid.bridge.IBridgeHandler;

/**
 * Bridge URLs have the form {@code wdbridge://<action>/<parameters>?<JSON params>}, e.g.
 * {@code wdbridge://page/webView?{"url":"https%3A%2F%2Fshop.example%2F"}}.
 */
public class WDBridgeUtil {
    private static final String SCHEME = "wdbridge://";

    public static boolean isBridgeUrl(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /**
     * Parses the bridge URL and hands its parts to the handler.
     *
     * @return what the handler returned; false when the URL is no bridge URL
     */
    public static boolean handleBridgeUrl(String url, IBridgeHandler handler) {
        if (!isBridgeUrl(url)) {
            return false;
        }
        String rest = url.substring(SCHEME.length());
        int query = rest.indexOf('?');
        String path = query == -1 ? rest : rest.substring(0, query);
        JSONObject params = query == -1 || query == rest.length() - 1
                ? new JSONObject() : JSON.parseObject(rest.substring(query + 1));
        int slash = path.indexOf('/');
        String action = slash == -1 ? path : path.substring(0, slash);
        String parameters = slash == -1 ? "" : path.substring(slash + 1);
        return handler.handle(action, parameters, params);
    }
}
