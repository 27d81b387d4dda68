package com.fenvolin.jalbelor.network;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WDHttpUtils {

    /**
     * Decodes a URL-encoded UTF-8 text; null stays null.
     */
    public static String urlDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Bundle holding each key of the JSON object with its value as a string.
     */
    public static Bundle parseJSONObjToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            for (String key : json.keySet()) {
                bundle.putString(key, json.getString(key));
            }
        }
        return bundle;
    }
}
