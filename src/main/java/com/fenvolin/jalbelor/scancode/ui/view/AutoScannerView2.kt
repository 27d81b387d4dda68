/*
 * Draws a barcode scanning overlay. It has a translucent mask around a centred scan window, a hint
 * text below it and four corner brackets. While isTextureState is false, a scan line also moves
 * down the window. startScanning and stopScanning flip that flag and request a redraw, which turns
 * the moving line off or on. If a barcode bitmap is held, onDraw draws only that bitmap at the
 * window's top-left corner and skips the overlay.
 */
package com.fenvolin.jalbelor.scancode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import com.fenvolin.kotlib.core.ext.wdDp2px
import com.fenvolin.kotlib.core.ext.wdScreenWidth
import com.fenvolin.jalbelor.scancode.R

/**
 * 条码/二维码扫描界面组件
 */
class AutoScannerView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): View(context,attrs) {
    private val maskColor = Color.parseColor("#88000000")   // 扫码框框外的阴影部分的颜色
    private val textColor = Color.parseColor("#ffffff")
    /**
     * Computed on first access and fixed after that. If the view has not been laid out yet, its
     * width is 0, so the screen width is used and the window is centred on the screen.
     */
    val scannerRect by lazy {
        createScannerRect(context)
    }
    private val textMargin = wdDp2px(30)
    private val cornerColor = Color.parseColor("#d91b1b")   // 扫码框四角的颜色
    private val cornerLength = wdDp2px(12)                  // 扫码框四角的长度
    private val cornerWidth = wdDp2px(4)                    // 扫码框四角的宽度
    private val lineColor = Color.parseColor("#c5554e")     // 扫码线的颜色
    private var lineHeight = wdDp2px(5)              // 扫码线高度
    private var lineMargin = wdDp2px(20)           // 扫码线margin

    private var barcode: Bitmap? = null   // 存放二维码真实扫码的图像
    private var scanLineOffset = 0           // 记录扫码线距离扫码框顶部的偏移量
    private var isTextureState = false               // 标志当前扫码view是否处于显示界面真实扫码状态

    private val maskPaint by lazy {
        createMaskPaint()
    }
    private val linePaint by lazy {
        createLinePaint()
    }
    private val cornerPaint by lazy {
        createCornerPaint()
    }
    private val textPaint by lazy {
        createTextPaint()
    }

    private fun createMaskPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = maskColor
    }

    private fun createLinePaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
    }

    private fun createCornerPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cornerColor
        strokeWidth = cornerWidth.toFloat()
        style = Paint.Style.STROKE
    }

    private fun createTextPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = wdDp2px(10).toFloat()
    }

    /**
     * Centres a 275dp by 164dp window horizontally and places it 150dp from the top. The halves
     * use integer division. At 3x density, a width of 1080 and a rectWidth of 825 give left
     * 540-412=128 and right 540+412=952, so the window is 824px wide.
     */
    private fun createScannerRect(context: Context): Rect {
        val width = if (getWidth() == 0) wdScreenWidth(context) else getWidth()
        val height = if (getHeight() == 0) wdDp2px(440) else getHeight()
        val rectWidth = wdDp2px(275)
        val rectHeight = wdDp2px(164)
        return Rect().apply {
            left = width / 2 - rectWidth / 2
            right = width / 2 + rectWidth / 2
            top = wdDp2px(150)
            bottom = top + rectHeight
        }
    }

    /**
     * 显示的是真实的条码/二维码图片
     */
    fun startScanning() {
        this.isTextureState = true
        invalidate()
    }

    /**
     * 显示的是提前准备好的绘制的界面
     */
    fun stopScanning() {
        this.isTextureState = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val scannerRect = scannerRect
        if (barcode != null) {
            textPaint.alpha = -1
            canvas.drawBitmap(barcode!!, scannerRect.left.toFloat(), scannerRect.top.toFloat(), textPaint)
        } else {
            // 矩形框外的背景绘制
            canvas.drawRect(0f, 0f, getWidth().toFloat(), scannerRect.top.toFloat(), maskPaint)
            // The side and bottom mask pieces start one pixel past right and bottom. The side
            // pieces run down to bottom+1, so they meet the lower piece without a gap.
            canvas.drawRect(0f, scannerRect.top.toFloat(), scannerRect.left.toFloat(), (scannerRect.bottom + 1).toFloat(), maskPaint)
            canvas.drawRect((scannerRect.right + 1).toFloat(), scannerRect.top.toFloat(), getWidth().toFloat(), (scannerRect.bottom + 1).toFloat(), maskPaint)
            canvas.drawRect(0f, (scannerRect.bottom + 1).toFloat(), getWidth().toFloat(), getHeight().toFloat(), maskPaint)

            // 矩形框底部的文字
            canvas.drawText("将条形码放入框内，即可自动扫描", (getWidth() - textPaint.measureText("将条形码放入框内，即可自动扫描")) / 2, scannerRect.bottom.toFloat() + textMargin, textPaint)

            // 矩形框四个角
            val topLeftPath = Path()
            val topRightPath = Path()
            val bottomLeftPath = Path()
            val bottomRightPath = Path()
            // Each corner path is moved outward by half the stroke width. This puts the stroke's
            // inner edge on the window border, so the brackets sit just outside it. With 4dp
            // strokes, the path runs 2dp outside the window.
            val dis = cornerWidth / 2f
            val left = (scannerRect.left - dis)
            val right = (scannerRect.right + dis)
            val top = (scannerRect.top - dis)
            val bottom = (scannerRect.bottom + dis)

            // 左上
            topLeftPath.moveTo(left + cornerLength, top)
            topLeftPath.lineTo(left, top)
            topLeftPath.lineTo(left, top + cornerLength)
            canvas.drawPath(topLeftPath, cornerPaint)

            // 右上
            topRightPath.moveTo(right - cornerLength, top)
            topRightPath.lineTo(right, top)
            topRightPath.lineTo(right, top + cornerLength)
            canvas.drawPath(topRightPath, cornerPaint)

            // 左下
            bottomLeftPath.moveTo(left, bottom - cornerLength)
            bottomLeftPath.lineTo(left, bottom)
            bottomLeftPath.lineTo(left + cornerLength, bottom)
            canvas.drawPath(bottomLeftPath, cornerPaint)

            // 右下
            bottomRightPath.moveTo(right - cornerLength, bottom)
            bottomRightPath.lineTo(right, bottom)
            bottomRightPath.lineTo(right, bottom - cornerLength)
            canvas.drawPath(bottomRightPath, cornerPaint)

            if (!isTextureState) {
                // The line advances 5px per frame and wraps once the offset passes the window
                // height, and the frame that wraps draws no line. With a 492px window, the last
                // line is drawn at offset 495, and the next frame resets the offset to 0.
                if (scanLineOffset > (scannerRect.bottom - scannerRect.top)) {
                    scanLineOffset = 0
                } else {
                    scanLineOffset += 5
                    val lineRect = Rect()
                    lineRect.left = scannerRect.left + lineMargin
                    lineRect.top = scannerRect.top + scanLineOffset
                    lineRect.right = scannerRect.right - lineMargin
                    lineRect.bottom = lineRect.top + lineHeight
                    // The line bitmap is stretched into a band that is inset lineMargin from each
                    // side and is lineHeight tall.
                    canvas.drawBitmap((resources.getDrawable(R.drawable.scanline) as BitmapDrawable).bitmap, null, lineRect, linePaint)
                }
                // Schedules the next frame 10ms later and invalidates only the window area. This
                // keeps the loop going while isTextureState stays false. Once it is true, no
                // further frames are scheduled.
                postInvalidateDelayed(10, scannerRect.left, scannerRect.top, scannerRect.right, scannerRect.bottom)
            }
        }//显示扫码框
    }
}
