/*
 * Stand-in for the maker's utility library (not served): shows a Toast.
 */
package com.fenvolin.android.lib.wdutils;

import android.content.Context;
import android.widget.Toast;

public class WDToastUtils {
    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
