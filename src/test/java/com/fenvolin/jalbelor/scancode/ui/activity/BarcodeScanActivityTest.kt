/*
 * Robolectric tests of the barcode scan screen, driven through its camera and views. Helpers grant
 * or refuse the camera permission, fire the preview surface, and build NV21 frames holding a code
 * drawn upright for a portrait screen, so feeding a frame runs the screen's real decoding. The
 * tests cover permission refusal, camera set-up and release across pause and resume, what a
 * decoded or typed code leads to (an item-edit page, or a result back to a calling service), page
 * hosts chosen by the "wd.env" property, the torch, and pausing the scan while typing or while the
 * keyboard shows.
 */
package com.fenvolin.jalbelor.scancode.ui.activity

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.fenvolin.jalbelor.scancode.R
import com.fenvolin.jalbelor.scancode.ScancodeApplication
import com.fenvolin.jalbelor.scancode.ui.view.CheckableImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BarcodeScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Production host of the item-edit page; the tests expect the scanned code appended after
     * "barcode=".
     */
    private val itemEdit = "https://h5.shop.example/m/unattend-shop-item/#/item-edit?barcode="
    private lateinit var controller: ActivityController<BarcodeScanActivity>

    @After
    fun clearEnv() {
        // System properties are shared by the whole JVM, so the environment set by one test must
        // not reach the next.
        System.clearProperty("wd.env")
    }

    /**
     * setup() runs create, start and resume; without the grant, the screen is expected to ask for
     * the camera permission instead.
     */
    private fun start(fromService: Boolean = false, grant: Boolean = true): BarcodeScanActivity {
        if (grant) shadowOf(app).grantPermissions(CAMERA)
        val intent = Intent(app, BarcodeScanActivity::class.java).putExtra("_fromService", fromService)
        controller = Robolectric.buildActivity(BarcodeScanActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * The !! turns a missing view id into an immediate failure.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /** The preview surface comes up, as the TextureView would report it on a device. */
    private fun BarcodeScanActivity.surfaceReady() {
        // The preview TextureView is expected as the first child of the content frame.
        val preview = view<FrameLayout>(R.id.content).getChildAt(0) as TextureView
        // Robolectric never creates a surface itself, so the listener is called directly with a
        // portrait 1080x1920 size.
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
    }

    /** An NV21 640x480 sensor frame that shows the code upright on the portrait screen. */
    private fun frame(text: String, format: BarcodeFormat): ByteArray {
        // 480 wide and 640 tall, matching the portrait view of a 640x480 landscape sensor.
        val upright = MultiFormatWriter().encode(text, format, 480, 640)
        // NV21 size is the 640x480 luminance plane plus half of it for chroma (460800 bytes);
        // chroma 128 means no colour.
        val data = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        // Rotates by 90 degrees: sensor pixel (x, y) takes upright column 479 - y, row x, so
        // sensor (0, 0) shows the upright top-right corner. A dark module becomes luminance 0 and
        // a light one becomes -1, the byte 0xFF.
        for (y in 0 until 480) for (x in 0 until 640) data[y * 640 + x] = if (upright.get(479 - y, x)) 0 else -1
        return data
    }

    private fun BarcodeScanActivity.scan(text: String, format: BarcodeFormat = BarcodeFormat.CODE_128) {
        // Decoding finishes by posting to the main looper, so it is idled before the outcome is
        // checked.
        shadowOf(camera).invokePreviewCallback(frame(text, format))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity removes what it returns, so each call sees only activities started since
     * the last call, or null.
     */
    private fun startedUrl(): String? = shadowOf(app).nextStartedActivity?.dataString

    /**
     * Answers the pending permission request, which Robolectric records as an activity started for
     * a result, with CAMERA denied.
     */
    private fun answerPermission(activity: Activity, rationale: Boolean) {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, rationale)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(CAMERA))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
    }

    @Test
    fun refusedCameraPermissionFinishes() {
        // Both answers, with and without a rationale, are expected to finish the screen; each pass
        // starts a new activity.
        for (rationale in listOf(true, false)) {
            val activity = start(grant = false)
            assertFalse(activity.isFinishing)
            answerPermission(activity, rationale)
            assertTrue("rationale=$rationale", activity.isFinishing)
        }
    }

    @Test
    fun grantedCameraPermissionSetsUpScanner() {
        val activity = start()
        assertTrue(activity.application is ScancodeApplication)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.layout_light).visibility)
        activity.surfaceReady()
        assertTrue(shadowOf(activity.camera).isPreviewing)
        // 90 degrees turns the landscape sensor image to match the portrait screen.
        assertEquals(90, shadowOf(activity.camera).displayOrientation)
        val camera = activity.camera!!
        // Pausing is expected to release the camera; after resuming, activity.camera is read again
        // because a new camera is opened once the surface returns.
        controller.pause()
        assertTrue(shadowOf(camera).isReleased)
        controller.resume()
        activity.surfaceReady()
        assertTrue(shadowOf(activity.camera).isPreviewing)
    }

    @Test
    fun previewFrameOpensItemEditPage() {
        val activity = start()
        activity.surfaceReady()
        val data = frame("6901234567892", BarcodeFormat.CODE_128)
        shadowOf(activity.camera).invokePreviewCallback(data)
        // The frame's buffer goes back to the camera only once the decoder is done with it.
        assertFalse(shadowOf(activity.camera).addedCallbackBuffers.any { it === data })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(activity.camera).addedCallbackBuffers.any { it === data })
        // A decoded code outside a service call is expected to open the item-edit page, show a
        // toast, vibrate and show the pause layer.
        assertEquals(itemEdit + "6901234567892", startedUrl())
        assertEquals("条码识别成功", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.layout_pause).visibility)
    }

    @Test
    fun previewFrameFromServiceReturnsBarcode() {
        // When started with "_fromService", the code is expected back as a "barcode" result extra,
        // and no page is opened.
        val activity = start(fromService = true)
        activity.surfaceReady()
        activity.scan("6901234567892", BarcodeFormat.EAN_13)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("6901234567892", shadowOf(activity).resultIntent.getStringExtra("barcode"))
        assertNull(startedUrl())
    }

    @Test
    fun qrCodeMustBeDigitsAndSameCodeWithinOneSecondIsDropped() {
        val activity = start()
        activity.surfaceReady()
        // A QR code must be all digits; "ABC-123" opens nothing.
        activity.scan("ABC-123", BarcodeFormat.QR_CODE)
        assertNull(startedUrl())
        // Frames that come sooner after the previous one are skipped, so the test waits between
        // scans.
        Thread.sleep(400) // past the frame throttle
        activity.scan("123456", BarcodeFormat.QR_CODE)
        assertEquals(itemEdit + "123456", startedUrl())
        // Rescan resumes scanning, yet the same code read again within one second is still
        // expected to be dropped.
        activity.view<View>(R.id.rescan).performClick()
        Thread.sleep(400)
        activity.scan("123456", BarcodeFormat.QR_CODE)
        assertNull(startedUrl())
    }

    @Test
    fun typedCodeGoesNextOrBackToService() {
        // The "test" environment is expected to switch pages to the daily host.
        System.setProperty("wd.env", "test")
        val activity = start()
        val edit = activity.view<EditText>(R.id.edit_barcode)
        // Next with an empty field opens nothing; after a typed code opens the page, the field is
        // expected to be cleared.
        activity.view<View>(R.id.next).performClick()
        assertNull(startedUrl())
        edit.setText("A-1")
        activity.view<View>(R.id.next).performClick()
        assertEquals("https://h5.daily.shop.example/m/unattend-shop-item/#/item-edit?barcode=A-1", startedUrl())
        assertEquals("", edit.text.toString())

        val service = start(fromService = true)
        // Actioning the editor from a service start returns the typed code and finishes, like a
        // scanned one.
        service.view<EditText>(R.id.edit_barcode).apply { setText("42") }.onEditorAction(0)
        assertEquals("42", shadowOf(service).resultIntent.getStringExtra("barcode"))
        assertTrue(service.isFinishing)
    }

    @Test
    fun pageButtonsOpenPagesByEnvironmentAndReturningResumesScan() {
        // "sandbox" is expected to switch pages to the pre host.
        System.setProperty("wd.env", "sandbox")
        val activity = start()
        activity.surfaceReady()
        activity.view<View>(R.id.add_batch_goods_tv).performClick()
        assertEquals("https://h5.pre.shop.example/m/unattend-shop/new-shop.html#/import-master-item", startedUrl())
        // Cleared in the middle of the test, so the next page is expected on the production host:
        // the environment is read when a button is clicked.
        System.clearProperty("wd.env")
        // Typing is expected to pause the scan and show the pause layer.
        activity.view<EditText>(R.id.edit_barcode).setText("1")
        assertEquals(View.VISIBLE, activity.view<View>(R.id.layout_pause).visibility)
        activity.view<View>(R.id.add_goods_tv).performClick()
        assertEquals("https://h5.shop.example/m/unattend-shop-item/#/nobarcode-item-edit", startedUrl())
        // A full trip away and back is expected to hide the pause layer, empty the field and
        // restart the preview.
        controller.pause().stop().restart().start().resume()
        assertEquals(View.GONE, activity.view<View>(R.id.layout_pause).visibility)
        assertEquals("", activity.view<EditText>(R.id.edit_barcode).text.toString())
        assertTrue(shadowOf(activity.camera).isPreviewing)
    }

    /** A finger tap through the window at the centre of [id], where the action bar may lie over it. */
    private fun Activity.tapCentre(id: Int) {
        // Aims at the centre of the view in window coordinates and sends the touch through the
        // decor view, so a view lying over it would take the tap instead.
        val target = view<View>(id)
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val x = at[0] + target.width / 2f
        val y = at[1] + target.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A fixed small xhdpi screen gives the layout that the tap coordinates rely on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun lightButtonSwitchesTorchAndEditingTurnsItOff() {
        val activity = start()
        val camera = activity.camera!!
        // The camera must report torch support before the light button can switch it on.
        shadowOf(camera.parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
        val icon = activity.view<CheckableImageView>(R.id.image_light)
        activity.tapCentre(R.id.layout_light)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        assertTrue(icon.isChecked)
        activity.tapCentre(R.id.layout_light)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        assertFalse(icon.isChecked)
        // A third tap turns the torch on again, so the typing that follows has a torch to turn
        // off.
        activity.tapCentre(R.id.layout_light)
        activity.view<EditText>(R.id.edit_barcode).setText("1")
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        assertFalse(icon.isChecked)
    }

    @Test
    fun editOrKeyboardPausesRescanResumesClearEmpties() {
        val activity = start()
        activity.surfaceReady()
        val edit = activity.view<EditText>(R.id.edit_barcode)
        // Text in the field is expected to stop the preview and show the rescan and clear buttons.
        edit.setText("69")
        assertFalse(shadowOf(activity.camera).isPreviewing)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.rescan).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.edit_clear).visibility)
        activity.view<View>(R.id.edit_clear).performClick()
        assertEquals("", edit.text.toString())
        activity.view<View>(R.id.rescan).performClick()
        assertTrue(shadowOf(activity.camera).isPreviewing)
        assertEquals(View.GONE, activity.view<View>(R.id.layout_pause).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.rescan).visibility)

        val decor = activity.window.decorView
        // The first layout pass only sets the keyboard listener's baseline height.
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(170) // the keyboard takes 300 px
        // A drop of 300 px exceeds the 200 px threshold, so a keyboard is seen and the scan is
        // expected to pause.
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertFalse(shadowOf(activity.camera).isPreviewing)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.layout_pause).visibility)
    }
}
