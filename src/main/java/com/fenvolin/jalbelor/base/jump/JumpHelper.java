package com.fenvolin.jalbelor.base.jump;

import android.text.TextUtils;

public class JumpHelper {

    /**
     * Whether the text names a page that can be opened: a page name, not a URL or a path.
     */
    public static boolean isSupport(String page) {
        return !TextUtils.isEmpty(page) && page.matches("[A-Za-z]\\w*");
    }
}
