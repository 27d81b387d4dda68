/*
 * Reports the soft keyboard showing or hiding by watching the decor view's visible display frame
 * on every global layout pass. attach is the only way to create and register a listener, and
 * detach removes that same instance. visibleHeight holds the last height that was taken as the
 * baseline: zero until the first layout, then updated only when a change large enough to count is
 * reported.
 */
package com.fenvolin.jalbelor.scancode.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from changes of the window's visible height.
 */
public class SoftKeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Smaller changes of the visible height (a status or navigation bar) are no keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    private final SoftKeyBoardCallback callback;
    /**
     * Zero means no layout seen yet, so the first pass only records a baseline and reports
     * nothing.
     */
    private int visibleHeight;

    private SoftKeyBoardListener(View rootView, SoftKeyBoardCallback callback) {
        this.rootView = rootView;
        this.callback = callback;
    }

    public static SoftKeyBoardListener attach(Activity activity, SoftKeyBoardCallback callback) {
        SoftKeyBoardListener listener = new SoftKeyBoardListener(activity.getWindow().getDecorView(), callback);
        listener.rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        // Example: the baseline is 470, and a keyboard brings the height down to 170; 470 - 170 =
        // 300 > 200 gives onKeyboardShown(300) and the new baseline 170. Back at 470 gives
        // onKeyboardHidden(300).
        if (visibleHeight == 0) {
            visibleHeight = height;
        } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
            callback.onKeyboardShown(visibleHeight - height);
            visibleHeight = height;
        } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
            callback.onKeyboardHidden(height - visibleHeight);
            visibleHeight = height;
        }
    }

    public interface SoftKeyBoardCallback {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }
}
