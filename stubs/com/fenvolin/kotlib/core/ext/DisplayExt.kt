/*
 * Stand-in for the maker's Kotlin library (not served): display size helpers.
 */
package com.fenvolin.kotlib.core.ext

import android.content.Context
import android.content.res.Resources

fun wdDp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun wdScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
