/*
 * Stand-in for the host's image library (not served): where a loaded image is handed, on the
 * main thread; the drawable is null when loading failed.
 */
package com.qualator.lib.imagehunter.impl;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onLoadCompleted(Object model, Drawable drawable);
}
