/*
 * Robolectric tests for the scanner overlays, the checkable icon and the soft-keyboard listener.
 * drawn() lays a view out at 1080x1920, draws it onto a bitmap canvas and returns the shadow
 * canvas's text record of the draw calls. The overlay tests then look for the scan line's drawable
 * name in that record. The keyboard test drives the listener by setting the shadow display height
 * and dispatching a global layout.
 */
package com.fenvolin.jalbelor.scancode.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.fenvolin.jalbelor.scancode.util.SoftKeyBoardListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own started
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** What the view draws, as Robolectric's canvas describes it. */
    private fun drawn(view: View): String {
        // Without a layout the view has zero size, so the fixed bounds give every draw the same
        // area for the mask and corners.
        view.layout(0, 0, 1080, 1920)
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        assertEquals(4, shadowOf(canvas).rectPaintHistoryCount) // the mask around the frame
        assertEquals(4, shadowOf(canvas).pathPaintHistoryCount) // its corners
        return shadowOf(canvas).description
    }

    @Test
    fun overlaysDrawMaskCornersAndScanLineUntilScanning() {
        assertTrue(drawn(AutoScannerView(activity, null)).contains("drawable/scanline"))
        val barcodeOverlay = AutoScannerView2(activity)
        assertTrue(drawn(barcodeOverlay).contains("drawable/scanline"))
        // While scanning, the barcode overlay leaves the scan line out, and stopScanning brings it
        // back.
        barcodeOverlay.startScanning()
        assertFalse(drawn(barcodeOverlay).contains("drawable/scanline"))
        barcodeOverlay.stopScanning()
        assertTrue(drawn(barcodeOverlay).contains("drawable/scanline"))
    }

    @Test
    fun checkableIconDrawableStateFollowsChecked() {
        val icon = CheckableImageView(activity)
        icon.isChecked = true
        assertTrue(icon.drawableState.contains(android.R.attr.state_checked))
        // toggle flips the true set above to false, and the drawable state drops state_checked
        // with it.
        icon.toggle()
        assertFalse(icon.isChecked)
        assertFalse(icon.drawableState.contains(android.R.attr.state_checked))
    }

    @Test
    fun softKeyboardShownAndHiddenFromVisibleHeight() {
        val events = mutableListOf<String>()
        val listener = SoftKeyBoardListener.attach(activity, object : SoftKeyBoardListener.SoftKeyBoardCallback {
            override fun onKeyboardShown(keyboardHeight: Int) { events += "shown $keyboardHeight" }
            override fun onKeyboardHidden(keyboardHeight: Int) { events += "hidden $keyboardHeight" }
        })
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Each height change takes effect only when a global layout is dispatched on the decor
        // view, which is where the listener measures.
        val layout = { height: Int -> display.setHeight(height); activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout() }
        // Traced: 470 is the base; 400 drops 70 and reports nothing; 100 is 370 below 470, giving
        // shown 370; 450 is 350 above 100, giving hidden 350.
        layout(470)
        layout(400) // a bar, not a keyboard
        layout(100)
        layout(450)
        // After detach, the last drop to 100 must add no event.
        listener.detach()
        layout(100)
        assertEquals(listOf("shown 370", "hidden 350"), events)
    }
}
