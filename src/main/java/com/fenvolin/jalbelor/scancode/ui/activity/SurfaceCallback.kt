/*
 * Sets up the camera preview once the TextureView's surface exists. The texture buffer is sized to
 * the camera preview size and handed to the activity's camera. The view is then fitted, and
 * preview and scanning are started. Later size changes refit the view through the same activity
 * method.
 */
package com.fenvolin.jalbelor.scancode.ui.activity

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView

class SurfaceCallback internal constructor(
        private val view: TextureView,
        private val activity: BarcodeScanActivity,
        private val size: Camera.Size): TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            // The buffer takes the camera's size, not the view's. The width and height passed in
            // only drive the fitting step.
            surface.setDefaultBufferSize(size.width,size.height)
            activity.camera?.setPreviewTexture(surface)
            // 适配TextureView大小
            activity.adjustTextureViewSize(size.width, size.height, width, height)
            // 开始预览和扫描
            activity.startPreviewAndScanning()
            // Removing the listener after a successful setup means this setup runs only once. If
            // an exception is thrown before this line, the listener stays registered.
            view.surfaceTextureListener = null
        } catch (e: Exception) {
            activity.logger.e("Camera setup error: ${e.message}")
        }
    }
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        activity.adjustTextureViewSize(size.width, size.height, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

}
