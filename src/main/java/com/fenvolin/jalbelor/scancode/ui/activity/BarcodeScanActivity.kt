/*
 * Runs a portrait barcode scanning screen. Once the camera permission is granted, initView builds
 * an ML Kit barcode client and opens a back camera through Camera1, shown in a TextureView whose
 * SurfaceCallback starts preview when its surface exists. Preview frames arrive in reused NV21
 * buffers. Only one is decoded at a time, at least MIN_DECODE_INTERVAL_MS apart, and an accepted
 * result goes into the barcode field and on to doNext, just as typed text does. doNext either
 * hands the code back to the caller or opens an item-edit web page and sets onResultFlag, so that
 * onResume restarts scanning on return. Any text change or keyboard appearance pauses the preview,
 * and onPause turns the torch off and releases the camera, which onResume reopens.
 */
package com.fenvolin.jalbelor.scancode.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.fenvolin.android.lib.wdutils.WDToastUtils
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.wdpermission.Permission
import com.fenvolin.lib.wdpermission.WDPermission
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity
import com.fenvolin.jalbelor.base.util.WDWebPageHelper
import com.fenvolin.jalbelor.build.WDBuild
import com.fenvolin.jalbelor.scancode.R
import com.fenvolin.jalbelor.scancode.ui.view.AutoScannerView2
import com.fenvolin.jalbelor.scancode.ui.view.CheckableImageView
import com.fenvolin.jalbelor.scancode.util.SoftKeyBoardListener

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class BarcodeScanActivity : BaseCompatActivity() {

    internal val logger: Logger by lazy(LoggerSupplier)

    // MLKit 条码扫描器
    private var barcodeScanner: BarcodeScanner? = null
    /**
     * Set while an ML Kit decode is in flight. It is cleared in the task's complete listener,
     * which runs after both success and failure.
     */
    private val isProcessing = AtomicBoolean(false)
    /**
     * Opened by setupCamera and released and nulled by onPause and stopScan. Code running after
     * those points reaches it through a null check, as the complete listener does when it returns
     * buffers.
     */
    internal var camera: Camera? = null
    /**
     * Set by setupCamera and cleared only by stopScan. onResume treats a non-null value as proof
     * that setup has run, so it may reopen the camera.
     */
    private var textureView: TextureView? = null

    // 视图
    private val contentLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<FrameLayout>(R.id.content) }
    private val scanView by lazy(LazyThreadSafetyMode.NONE) { findViewById<AutoScannerView2>(R.id.scanner) }
    private val lightLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.layout_light) }
    private val lightImage by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckableImageView>(R.id.image_light) }
    private val edit by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.edit_barcode) }
    private val editClear by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.edit_clear) }
    private val next by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.next) }
    private val rescan by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.rescan) }
    private val layoutPause by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.layout_pause) }
    private val background by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.background) }
    private val addGoodsTv by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.add_goods_tv) }
    private val addBatchGoodsTv by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.add_batch_goods_tv) }

    /**
     * Read once from the launching intent, with missing extras giving false. True makes doNext
     * return the code to the caller and finish, while false sends it to a web page.
     */
    private val fromService: Boolean by lazy(LazyThreadSafetyMode.NONE) { intent.extras?.getBoolean("_fromService") ?: false }

    private var softKeyBoardListener: SoftKeyBoardListener? = null

    // 状态
    private var isFlashOn = false
    /**
     * Set to 1 whenever a web page is opened from here. The next onResume sees it, calls
     * resumeScan and resets it to 0.
     */
    private var onResultFlag = 0
    /**
     * Time in milliseconds of the last frame handed to ML Kit. Frames arriving within
     * MIN_DECODE_INTERVAL_MS of it are dropped.
     */
    private var lastDecodeAt = 0L

    companion object {
        // 新增商品
        private fun buildNoBarcodeUrl(): String {
            // Picks the page by build environment: test and sandbox each have their own host, and
            // every other value gets the last branch.
            return when (WDBuild.getEnv()) {
                WDBuild.WD_TEST_ENV -> "https://h5.daily.shop.example/m/unattend-shop-item/#/nobarcode-item-edit"
                WDBuild.WD_SANDBOX_ENV -> "https://h5.pre.shop.example/m/unattend-shop-item/#/nobarcode-item-edit"
                else -> "https://h5.shop.example/m/unattend-shop-item/#/nobarcode-item-edit"
            }
        }

        // 有码-新增商品
        private fun buildBarcodeUrl(code: String): String {
            // Same environment choice as buildNoBarcodeUrl, ending at the barcode parameter so the
            // encoded code can follow. A space in the code, for example, becomes %20 rather than
            // breaking the fragment.
            val host = when (WDBuild.getEnv()) {
                WDBuild.WD_TEST_ENV -> "https://h5.daily.shop.example/m/unattend-shop-item/#/item-edit?barcode="
                WDBuild.WD_SANDBOX_ENV -> "https://h5.pre.shop.example/m/unattend-shop-item/#/item-edit?barcode="
                else -> "https://h5.shop.example/m/unattend-shop-item/#/item-edit?barcode="
            }
            // The code is appended URL-encoded after "barcode=".
            return host + Uri.encode(code)
        }

        // 批量导入商品
        private fun buildBatchImportUrl(): String {
            // Same three-way environment choice, here for the batch import page.
            return when (WDBuild.getEnv()) {
                WDBuild.WD_TEST_ENV -> "https://h5.daily.shop.example/m/unattend-shop/new-shop.html#/import-master-item"
                WDBuild.WD_SANDBOX_ENV -> "https://h5.pre.shop.example/m/unattend-shop/new-shop.html#/import-master-item"
                else -> "https://h5.shop.example/m/unattend-shop/new-shop.html#/import-master-item"
            }
        }
    }

    // ===== 生命周期 =====
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: ""

        // The rest of setup waits for the camera permission. Only a grant reaches initView, while
        // a denial or a never-ask-again answer closes the screen after the base listener's
        // handling, so camera and textureView stay null.
        WDPermission(this).request(object : VDCommonPDefaultListener() {
            override fun onPermissionGranted() {
                initView(savedInstanceState)
            }

            override fun onNeverAskAgain(wdPermission: WDPermission?, permissions: List<Permission>) {
                super.onNeverAskAgain(wdPermission, permissions)
                finish()
            }

            override fun onPermissionDenied(wdPermission: WDPermission?, permissions: List<Permission>) {
                super.onPermissionDenied(wdPermission, permissions)
                finish()
            }
        }, Manifest.permission.CAMERA)
    }

    private fun initView(savedInstanceState: Bundle?) {
        setupBarcodeScanner()
        setupCamera()

        // 闪光灯默认显示
        lightLayout.visibility = View.VISIBLE
        // The toggle goes through setTorch, which leaves isFlashOn unchanged when the device
        // offers no torch mode, so the icon then keeps showing off.
        lightLayout.setOnClickListener {
            setTorch(!isFlashOn)
            updateLightUI()
        }

        // 重新扫描
        rescan.setOnClickListener {
            // Drops the typed or decoded code and the keyboard before resumeScan restarts the
            // camera.
            clearEditBarcode()
            edit.clearFocus()
            hideKeyboard()
            resumeScan()
        }

        // 下一步
        next.setOnClickListener { doNext() }

        // 新增商品（无码）
        addGoodsTv.setOnClickListener {
            val bundle = Bundle().apply { putString("url", buildNoBarcodeUrl()) }
            WDWebPageHelper.openWebPage(this, bundle)
            // Marks that a page was opened, so coming back to this screen runs resumeScan from
            // onResume.
            onResultFlag = 1
            scanView.startScanning()
        }

        // 批量导入商品
        addBatchGoodsTv.setOnClickListener {
            val bundle = Bundle().apply { putString("url", buildBatchImportUrl()) }
            // Unlike the no-barcode page, this one does not set onResultFlag, so onResume takes
            // its ordinary restart path on return.
            WDWebPageHelper.openWebPage(this@BarcodeScanActivity, bundle)
        }

        // 输入回车
        edit.setOnEditorActionListener { _, _, _ -> doNext(); true }
        edit.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Runs for every change, whether typed or set in code. A decode written by
                // dealWithBarCode and each clear both pass through here, so any change stops the
                // preview through pauseScan.
                next.isEnabled = !s.isNullOrEmpty()
                editClear.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                pauseScan()
            }
        })
        editClear.setOnClickListener { clearEditBarcode() }
        // Tapping outside the field dismisses the keyboard without submitting anything.
        background.setOnClickListener {
            hideKeyboard()
            edit.clearFocus()
        }
    }

    private fun doNext() {
        // Nothing is sent for an empty field, so editor actions on a blank field do nothing.
        if (edit.text.isNullOrEmpty()) return
        val code = edit.text?.toString().orEmpty()
        // With _fromService set, the code goes back to the caller as the barcode extra through the
        // base class's result call and the screen closes. Otherwise the code is URL-encoded into
        // the item-edit page.
        if (fromService) {
            val intent = Intent().apply { putExtra("barcode", code) }
            setSupportCallbackResult(RESULT_OK, intent)
            finish()
        } else {
            val bundle = Bundle().apply { putString("url", buildBarcodeUrl(code)) }
            WDWebPageHelper.openWebPage(this, bundle)
            onResultFlag = 1
            // Clearing here fires the text watcher again, so the preview stays paused until
            // onResume sees onResultFlag and resumes.
            clearEditBarcode()
            edit.clearFocus()
            hideKeyboard()
        }
    }

    /**
     * Cuts frame delivery before stopping preview, so no callbacks arrive for a stopped camera,
     * which stays open. It also shows the pause layer and rescan button and switches a lit torch
     * off.
     */
    private fun pauseScan() {
        camera?.let {
            it.setPreviewCallbackWithBuffer(null)
            kotlin.runCatching { it.stopPreview() }
        }
        scanView.startScanning()
        layoutPause.visibility = View.VISIBLE
        rescan.visibility = View.VISIBLE
        // 关闭闪光灯
        if (isFlashOn) {
            // updateLightUI gets false directly, so the icon shows off even if setTorch threw and
            // left isFlashOn unchanged.
            setTorch(false)
            updateLightUI(false)
        }
    }

    /**
     * Clearing first matters: the emptied text runs pauseScan through the watcher, and the lines
     * after it restart the preview and hide the pause layer again. The restart is skipped while
     * camera or textureView is null, and any exception from it is swallowed.
     */
    private fun resumeScan() {
        clearEditBarcode()
        kotlin.runCatching {
            if (camera != null && textureView != null) startPreviewAndScanning()
        }
        scanView.stopScanning()
        layoutPause.visibility = View.GONE
        rescan.visibility = View.GONE
    }

    /**
     * override lets a caller force the icon state instead of reading isFlashOn.
     */
    private fun updateLightUI(override: Boolean? = null) {
        val isOn = override ?: isFlashOn
        lightImage.isChecked = isOn
    }

    override fun onStart() { super.onStart() }

    override fun onResume() {
        super.onResume()
        // The camera released in onPause opens again once setup has made the view. After returning
        // from a web page, resumeScan clears the field and restarts. Otherwise the preview restarts
        // only if setup produced both a camera and a view. Before permission is granted, both are
        // null.
        if (camera == null && textureView != null) setupCamera()
        if (onResultFlag != 0) { resumeScan(); onResultFlag = 0 }
        else if (camera != null && textureView != null) startPreviewAndScanning()
        // onPause detaches the keyboard listener, so it is attached afresh on every resume, and
        // initSoftListener drops any earlier one first.
        initSoftListener()
    }

    override fun onPause() {
        super.onPause()
        // Frame delivery is cut before preview stops. The torch is switched off while the camera
        // still exists, because setTorch reads the camera's parameters and returns early on null.
        camera?.let {
            it.setPreviewCallbackWithBuffer(null)
            kotlin.runCatching { it.stopPreview() }
        }
        softKeyBoardListener?.detach()
        if (isFlashOn) { setTorch(false); updateLightUI(false) }
        // Released so that other apps can use the camera while this screen is in the background.
        camera?.release()
        camera = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopScan also closes the ML Kit client and drops textureView, and its failures are only
        // printed.
        kotlin.runCatching { stopScan() }
            .onFailure { it.printStackTrace() }
    }

    override fun onStop() { super.onStop() }

    private fun clearEditBarcode() {
        edit.setText("")
        editClear.visibility = View.INVISIBLE
    }

    private fun playVibrate() {
        // Buzzes for VIBRATE_DURATION milliseconds on each accepted code.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VIBRATE_DURATION)
    }

    private fun dealWithBarCode(result: String) {
        // Focus is cleared before the text is set, and the text watcher then pauses the scan.
        edit.clearFocus()
        edit.setText(result)
    }

    private fun initSoftListener() {
        softKeyBoardListener?.detach()
        // A shown keyboard means the user is typing, so the preview pauses. Hiding it does not
        // resume scanning; that is left to the rescan button and onResume.
        softKeyBoardListener = SoftKeyBoardListener.attach(this, object : SoftKeyBoardListener.SoftKeyBoardCallback {
            override fun onKeyboardShown(keyboardHeight: Int) { pauseScan() }
            override fun onKeyboardHidden(keyboardHeight: Int) { /* no-op */ }
        })
    }

    private fun hideKeyboard() {
        // Skipped while the activity is finishing.
        if (isFinishing) return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    // ===== ML Kit 初始化 =====
    private fun setupBarcodeScanner() {
        // Built once: later calls return early until stopScan closes and nulls the client.
        if (barcodeScanner != null) return
        // Only the listed formats are decoded, and QR results are further limited to digits in the
        // preview callback.
        val opts = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_QR_CODE,
                Barcode.FORMAT_CODABAR, // Codabar
                Barcode.FORMAT_CODE_39, // Code 39
                Barcode.FORMAT_CODE_93, // Code 93
                Barcode.FORMAT_CODE_128, // Code 128
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_ITF,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E
            )
            .build()
        barcodeScanner = BarcodeScanning.getClient(opts)
    }

    // ===== Camera1 打开与 Surface 回调 =====
    private fun setupCamera() {
        try {
            // 1) 打开相机
            val backId = getBackCameraId(true)
            // Prefers the first back-facing camera. When none is found, Camera.open() without an
            // id is tried, and a null from it becomes an exception that the catch below logs.
            camera = if (backId != -1) Camera.open(backId) else Camera.open()
            val cam = camera ?: throw RuntimeException("Camera open failed")

            // 2) 参数
            val params = cam.parameters
            // NV21 here must match the format and buffer size used in startPreviewAndScanning and
            // in InputImage.fromByteArray.
            params.previewFormat = ImageFormat.NV21

            // 目标分辨率
            val best = getOptimalPreviewSize(params.supportedPreviewSizes, PREVIEW_WIDTH, PREVIEW_HEIGHT)
            // Uses the size closest to PREVIEW_WIDTH by PREVIEW_HEIGHT; getOptimalPreviewSize
            // holds the scoring.
            params.setPreviewSize(best.width, best.height)

            // 聚焦模式（优先连续）
            params.focusMode = params.supportedFocusModes
                .firstOrNull { it == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE }
                ?: params.focusMode

            // 解除自动曝光/白平衡锁定，场景模式设为自动
            kotlin.runCatching {
                // Each setting is applied only when supported. An exception skips the rest of this
                // block but not the rest of setup.
                if (params.isAutoExposureLockSupported) params.autoExposureLock = false
                if (params.isAutoWhiteBalanceLockSupported) params.autoWhiteBalanceLock = false
                if (params.supportedSceneModes?.contains(Camera.Parameters.SCENE_MODE_AUTO) == true) {
                    params.sceneMode = Camera.Parameters.SCENE_MODE_AUTO
                }
            }

            // 帧率：优先设置范围
            val fpsRange = chooseFpsRange(params.supportedPreviewFpsRange)
            // A range from chooseFpsRange wins, and TARGET_FPS through the older single-rate
            // setter is used only when the device reports no ranges. Failures of either are
            // ignored.
            if (fpsRange != null) {
                // 范围形如 [min*1000, max*1000]
                kotlin.runCatching { params.setPreviewFpsRange(fpsRange.first, fpsRange.second) }
            } else {
                kotlin.runCatching { params.previewFrameRate = TARGET_FPS }
            }

            // The changes above take effect only on this write-back. A combination the camera
            // rejects throws, and the catch logs it.
            cam.parameters = params

            // 3) 方向与 TextureView
            cam.setDisplayOrientation(90) // 竖屏

            // A new TextureView is built on each setup and replaces everything in the content
            // layout. Its SurfaceCallback attaches the camera and starts scanning once the surface
            // exists.
            val previewView = TextureView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                surfaceTextureListener = com.fenvolin.jalbelor.scancode.ui.activity.SurfaceCallback(this, this@BarcodeScanActivity, best)
            }
            textureView = previewView
            contentLayout.removeAllViews()
            contentLayout.addView(previewView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))

        } catch (e: Exception) {
            // A failure in opening or configuring is only logged, and the screen stays up without
            // a preview.
            logger.e("Camera setup error: " + e.message)
        }
    }

    /**
     * Full teardown for onDestroy. Dropping textureView as well means onResume will not try to
     * reopen the camera afterwards.
     */
    private fun stopScan() {
        camera?.let {
            it.setPreviewCallbackWithBuffer(null)
            kotlin.runCatching { it.stopPreview() }
            it.release()
        }
        camera = null
        kotlin.runCatching { barcodeScanner?.close() }
        barcodeScanner = null
        textureView = null
    }

    /**
     * isFlashOn changes only when the camera reports torch support. With no camera the call
     * returns at once and the flag keeps its value.
     */
    private fun setTorch(on: Boolean) {
        try {
            val p = camera?.parameters ?: return
            val flashModes = p.supportedFlashModes
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                isFlashOn = on
                p.flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                camera?.parameters = p
            }
        } catch (e: Exception) {
            logger.e("Error setting torch: " + e.message)
        }
    }

    // ===== Utils =====
    private fun getBackCameraId(back: Boolean): Int {
        // Returns the index of the first camera facing the requested way, or -1 when none does.
        val count = Camera.getNumberOfCameras()
        for (i in 0 until count) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (back && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i
            if (!back && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i
        }
        return -1
    }

    /**
     * Score is the aspect mismatch times 10000, plus half the summed relative width and height
     * differences times 1000, plus 1000 if either side is below target; the lowest score wins and
     * an exact match returns at once. For a 1280x960 target, 1440x1080 scores 0 + 125 + 0 = 125,
     * 1024x768 scores 0 + 200 + 1000 = 1200, and 1920x1080 scores about 4444 + 312.5 = 4756.5, so
     * 1440x1080 is picked.
     */
    private fun getOptimalPreviewSize(sizes: List<Camera.Size>, targetW: Int, targetH: Int): Camera.Size {
        val targetAspect = targetW.toDouble() / targetH.toDouble()
        var best: Camera.Size? = null
        var bestScore = Double.MAX_VALUE
        for (size in sizes) {
            // 完美匹配直接返回
            if (size.width == targetW && size.height == targetH) return size
            // 纵横比接近 + 面积接近
            val aspectScore = abs(size.width.toDouble() / size.height - targetAspect) * 10000.0
            val areaScore = (abs(size.width - targetW).toDouble() / targetW + abs(size.height - targetH).toDouble() / targetH) * 0.5 * 1000.0
            val minPenalty = if (size.width >= targetW && size.height >= targetH) 0.0 else 1000.0
            val score = aspectScore + areaScore + minPenalty
            if (score < bestScore) {
                bestScore = score
                best = size
            }
        }
        // An empty list makes first() throw, and setupCamera's catch logs that.
        return best ?: sizes.first()
    }

    /**
     * Picks the range with the lowest midpoint, using values scaled by 1000 as Camera1 reports
     * them. For [15000,15000], [7500,30000] and [5000,15000] the midpoints are 15000, 18750 and
     * 10000, so [5000,15000] is chosen. On a tie a variable range replaces a fixed one, so
     * [10000,10000] followed by [5000,15000] yields the latter. Entries with fewer than two values
     * are skipped.
     */
    private fun chooseFpsRange(ranges: List<IntArray>?): Pair<Int, Int>? {
        // 选平均帧率最低的区段
        if (ranges.isNullOrEmpty()) return null
        var best: IntArray? = null
        var bestScore = Double.MAX_VALUE
        for (r in ranges) {
            if (r.size < 2) continue
            val min = r[0]
            val max = r[1]
            val center = (min + max) / 2.0
            if (center < bestScore) {
                best = r
                bestScore = center
            } else if (center == bestScore && best != null) {
                // 同分时，用非固定帧率的区段替换固定帧率的区段
                if (max - min > 0 && best[1] - best[0] == 0) best = r
            }
        }
        // If every entry was skipped, the first entry's first two values are used directly.
        return if (best != null && best.size >= 2) best[0] to best[1] else ranges.first().let { it[0] to it[1] }
    }

    // 开始预览并逐帧识别
    fun startPreviewAndScanning() {
        // Preview starts before frames are wired up. Each call queues three more buffers, sized
        // from the camera's actual preview size rather than the target.
        camera?.startPreview()
        val cam = camera ?: return
        val params = cam.parameters ?: return
        val previewW = params.previewSize.width
        val previewH = params.previewSize.height
        val bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21)
        // NV21 uses 12 bits per pixel, so a 1440x1080 preview needs 1440*1080*12/8 = 2,332,800
        // bytes per buffer.
        val bufferSize = previewW * previewH * bitsPerPixel / 8

        // 2) 申请 3 个缓冲
        repeat(3) { camera?.addCallbackBuffer(ByteArray(bufferSize)) }

        // 3) 设置缓冲回调
        cam.setPreviewCallbackWithBuffer(object : Camera.PreviewCallback {
            override fun onPreviewFrame(data: ByteArray, camera: Camera) {
                val now = System.currentTimeMillis()
                // With a decode at t=1000, a frame at t=1200 is handed straight back unused, while
                // one at t=1400 may be decoded if no decode is still running.
                if (now - lastDecodeAt < MIN_DECODE_INTERVAL_MS) {
                    // 节流：丢帧，尽快把缓冲还回去
                    camera.addCallbackBuffer(data)
                    return
                }
                // Only one decode runs at a time, and a frame arriving while another is in flight
                // is returned at once.
                if (!isProcessing.compareAndSet(false, true)) {
                    camera.addCallbackBuffer(data)
                    return
                }
                // Updated only for frames actually sent to the decoder, so dropped frames do not
                // extend the wait.
                lastDecodeAt = now

                // 4) 直接用 MLKit 的 ByteArray 输入（避免 Bitmap 转换）
                val input = InputImage.fromByteArray(
                    /* data = */ data,
                    /* width = */ previewW,
                    /* height= */ previewH,
                    /* rotation = */ 90,
                    /* format = */ ImageFormat.NV21
                )

                // The rotation of 90 matches setDisplayOrientation(90) in setupCamera. Each
                // accepted barcode in a frame goes through emitTextResult in turn.
                barcodeScanner?.process(input)
                    ?.addOnSuccessListener { barcodes ->
                        for (b in barcodes) {
                            // Results with no raw value, or blank after trimming, are skipped. QR
                            // codes pass only when the whole trimmed text is digits, so 12345
                            // passes and abc123 does not.
                            val raw = b.rawValue ?: continue
                            val text = raw.trim()
                            if (text.isEmpty()) continue

                            // 二维码只接收纯数字内容
                            if (b.format == Barcode.FORMAT_QR_CODE && !Regex("\\d+").matches(text)) continue

                            emitTextResult(text)
                        }
                    }
                    ?.addOnFailureListener { e ->
                        logger.e("MLKit error: ${e.message}")
                    }
                    ?.addOnCompleteListener {
                        // Runs after both success and failure, so the in-flight flag is cleared
                        // and the next eligible frame can be decoded.
                        isProcessing.set(false)
                        // 5) 归还缓冲，供下帧使用: only once the decoder is done with it, and not to
                        // a camera released meanwhile.
                        this@BarcodeScanActivity.camera?.addCallbackBuffer(data)
                    }
            }
        })
    }

    /**
     * Drops a repeat of the same text within 1000 ms of its last emission: the same code at t=0
     * and t=400 is handled once, and again at t=1200 it is accepted. Accepted text vibrates, fills
     * the field, which pauses the preview through the watcher, and goes straight to doNext.
     */
    private fun emitTextResult(text: String) {
        val now = System.currentTimeMillis()
        if (text == lastEmitText && now - lastEmitTime < 1000) return
        lastEmitText = text
        lastEmitTime = now
        if (text.isNotEmpty()) {
            playVibrate()
            dealWithBarCode(text)
            layoutPause.visibility = View.VISIBLE
            WDToastUtils.show(this, "条码识别成功")
            doNext()
        }
    }

    /**
     * Kept only for the repeat check in emitTextResult.
     */
    private var lastEmitText: String? = null
    private var lastEmitTime = 0L

    // ===== SurfaceCallback =====
    private class SurfaceCallback(
        private val textureView: TextureView,
        private val activity: BarcodeScanActivity,
        private val previewSize: Camera.Size
    ) : TextureView.SurfaceTextureListener {

        /**
         * The camera gets its surface only here, so frames start only once the view has a surface.
         * Errors are printed and leave the screen without a preview.
         */
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            try {
                activity.camera?.setPreviewTexture(surface)
                activity.startPreviewAndScanning()
                activity.adjustTextureViewSize(previewSize.width, previewSize.height, width, height)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Re-applies the crop when the view's size changes.
         */
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            activity.adjustTextureViewSize(previewSize.width, previewSize.height, width, height)
        }

        /**
         * Returning true lets the TextureView release the SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    // ===== TextureView 适配 =====
    fun adjustTextureViewSize(previewWidth: Int, previewHeight: Int, textureViewWidth: Int, textureViewHeight: Int) {
        val tv = textureView ?: return
        if (previewWidth == 0 || previewHeight == 0) return
        val previewAspect = previewWidth.toFloat() / previewHeight
        val surfaceAspect = textureViewHeight.toFloat() / textureViewWidth
        val scaleX: Float
        val scaleY: Float
        if (previewAspect > surfaceAspect) {
            scaleX = 1f
            scaleY = previewAspect / surfaceAspect
        } else {
            scaleX = surfaceAspect / previewAspect
            scaleY = 1f
        }
        val matrix = Matrix()
        matrix.postScale(scaleX, scaleY, textureViewWidth / 2f, textureViewHeight / 2f)
        tv.setTransform(matrix)
    }
}

// ===== 可调参数 =====
private const val TARGET_FPS = 3                 // 目标帧率
/**
 * Target size for getOptimalPreviewSize, given in the camera's landscape orientation. Devices
 * without this size get the best-scoring one instead.
 */
private const val PREVIEW_WIDTH  = 1280          // 预览目标宽度
private const val PREVIEW_HEIGHT = 960           // 若设备不支持会自适应
/**
 * Vibration length in milliseconds.
 */
private const val VIBRATE_DURATION = 200L

// 解码最小间隔：节流，避免连续帧重复解码
private const val MIN_DECODE_INTERVAL_MS = 350L
