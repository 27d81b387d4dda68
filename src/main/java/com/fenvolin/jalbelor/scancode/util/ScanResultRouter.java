/*
 * Routes a scanned string. If it contains "v_pn", the string is URL-decoded and parsed as a URI.
 * Its v_pn query parameter names a route for WeexJumpHelper.routerCenter, and parseQueryParams
 * turns the query into a JSON object. When routing returns false, or the text has no "v_pn", the
 * string is opened as a URL through WDWebPageHelper. Empty input does nothing.
 */
package com.fenvolin.jalbelor.scancode.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.weex.utils.WeexJumpHelper;

import java.net.URLDecoder;

public class ScanResultRouter {

    public static void openScanResult(Context context, String scanResult) {
        if (!TextUtils.isEmpty(scanResult)) {
            // This is a plain substring test, so "v_pn" anywhere in the text takes this branch,
            // even outside a query parameter.
            if (scanResult.contains("v_pn")) {
                try {
                    // The whole string is decoded before parsing, so encoded separators such as
                    // %26 become real pair separators. If decoding fails, the raw string is kept.
                    scanResult = URLDecoder.decode(scanResult, "UTF-8");
                } catch (Exception e) {
                    // ignore
                }
                Uri scanUri = Uri.parse(scanResult);
                String vpn = scanUri.getQueryParameter("v_pn");
                Log.d("scanResult", vpn);
                boolean result = WeexJumpHelper.routerCenter(context, vpn, parseQueryParams(scanUri),null,null);
                if (!result) {
                    openWebPage(context, scanResult);
                }
            } else {
                openWebPage(context, scanResult);
            }
        }
    }

    /**
     * 解析协议参数
     *
     * @param uri uri
     * @return 参数json对象
     */
    public static JSONObject parseQueryParams(Uri uri) {
        final String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        final JSONObject result = new JSONObject();
        int start = 0;

        // Splits on '&' and then on the first '='. For example, "v_pn=home&id=5&flag" gives
        // {v_pn:"home", id:"5", flag:""}. Pairs with an empty name are skipped, and a repeated
        // name keeps its last value.
        do {
            int next = query.indexOf('&', start);
            if (next == -1) {
                next = query.length();
            }

            // The search can find an '=' in a later pair, so it is clamped to next, which treats a
            // pair without '=' as a name with an empty value.
            int separator = query.indexOf('=', start);
            if (separator > next || separator == -1) {
                separator = next;
            }

            final String name = query.substring(start, separator);
            if (!TextUtils.isEmpty(name)) {
                String value = separator == next ? "" : query.substring(separator + 1, next);
                result.put(Uri.decode(name), Uri.decode(value));
            }

            start = next + 1;
        } while (start < query.length());
        Log.d("scanResult", result.toJSONString());
        return result;
    }

    /**
     * The target page reads the URL from the bundle key "url".
     */
    public static void openWebPage(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WDWebPageHelper.openWebPage(context, bundle);
    }

}
