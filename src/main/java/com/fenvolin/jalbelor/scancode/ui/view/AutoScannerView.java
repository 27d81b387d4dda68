/*
 * Draws a scanner overlay: a translucent mask around a centered square frame, red corner brackets,
 * two hint lines below the frame, and a scan-line bitmap that slides down inside it. The
 * constructor builds the paints and computes the frame once from the screen's display metrics, not
 * from the view's measured size. onDraw takes one of two branches. If scanBitmap is set, it draws
 * only that bitmap at the frame's top-left. Otherwise it paints the overlay, advances scanLineY,
 * and asks for a redraw of just the frame area 10 ms later, which drives the animation.
 */
package com.fenvolin.jalbelor.scancode.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.jalbelor.scancode.R;

public class AutoScannerView extends View {

	private final int maskColor = Color.parseColor("#60000000");

	private final int cornerColor = Color.parseColor("#c60a1e");

	private final int scanLineColor = Color.parseColor("#FF0000");

	private final int textColor = Color.parseColor("#CCCCCC");

	/**
	 * Field initializers run after the View super constructor, so dpToPx can already reach the
	 * context here.
	 */
	private final int cornerLength = dpToPx(20);

	private final int cornerStrokeWidth = dpToPx(4);
	//居中矩形边长
	private final int frameSize = 240;

	/**
	 * Baseline distances below frame.bottom for the first and second hint lines, which leaves them
	 * 20 dp apart.
	 */
	private final int hintOffset = dpToPx(30);

	private final int hintSubOffset = dpToPx(50);

	//The rect in the very center of the whole view, square.
	private Rect frame;

	private Paint maskPaint;

	private Paint cornerPaint;

	private Paint scanLinePaint;

	private Paint textPaint;

	private Bitmap scanBitmap;

	/**
	 * Pixel offset of the scan line from frame.top; onDraw grows it by 6 each frame and wraps it
	 * to 0.
	 */
	private int scanLineY = 0;

	public AutoScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame = new Rect();
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(maskColor);
		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cornerPaint.setColor(cornerColor);
		cornerPaint.setStrokeWidth(cornerStrokeWidth);
		cornerPaint.setStyle(Paint.Style.STROKE);
		scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scanLinePaint.setColor(scanLineColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(dpToPx(14));
		float density = getResources().getDisplayMetrics().density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// frameSize is in dp and is scaled here. For example, at density 3 on a 1080x1920 screen
		// the side is 720 px, giving left 180, right 900, top 600 and bottom 1320.
		int frameSide = (int) (frameSize * density);
		frame.left = screenWidth / 2 - frameSide / 2;
		frame.right = screenWidth / 2 + frameSide / 2;
		frame.top = screenHeight / 2 - frameSide / 2;
		frame.bottom = screenHeight / 2 + frameSide / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = this.frame;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if (scanBitmap != null) {
			textPaint.setAlpha(-1);
			canvas.drawBitmap(scanBitmap, frame.left, frame.top, textPaint);
		} else {
			//Draw mask
			canvas.drawRect(0, 0, width, frame.top, maskPaint);
			// Top, left, right and bottom bands; the +1 offsets start the right and bottom bands
			// one pixel past the frame edge.
			canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
			canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
			canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);
			//Draw text 请把条形码或二维码放入框内
			String message1 = "请把条形码或二维码放入框内";
			String message2 = "即可自动扫描";
			float measureMsg1Len = textPaint.measureText(message1);
			// x centers each line as (width - textWidth) / 2; y is the text baseline, not its top.
			canvas.drawText(message1, (width - measureMsg1Len) / 2, frame.bottom + hintOffset, textPaint);
			float measureMsg2Len = textPaint.measureText(message2);
			canvas.drawText(message2, (width - measureMsg2Len) / 2, frame.bottom + hintSubOffset, textPaint);
			//Draw corners
			Path cornerTopLeft = new Path();
			// Each corner is two legs of cornerLength meeting at the frame corner, inset by half
			// the stroke width so the stroke stays inside the frame. For example, a 4 dp stroke at
			// density 3 is 12 px, giving a 6 px inset.
			cornerTopLeft.moveTo(frame.left + cornerLength, frame.top + cornerStrokeWidth / 2.0f);
			cornerTopLeft.lineTo(frame.left + cornerStrokeWidth / 2.0f, frame.top + cornerStrokeWidth / 2.0f);
			cornerTopLeft.lineTo(frame.left + cornerStrokeWidth / 2.0f, frame.top + cornerLength);
			canvas.drawPath(cornerTopLeft, cornerPaint);

			Path cornerTopRight = new Path();
			cornerTopRight.moveTo(frame.right - cornerLength, frame.top + cornerStrokeWidth / 2.0f);
			cornerTopRight.lineTo(frame.right - cornerStrokeWidth / 2.0f, frame.top + cornerStrokeWidth / 2.0f);
			cornerTopRight.lineTo(frame.right - cornerStrokeWidth / 2.0f, frame.top + cornerLength);
			canvas.drawPath(cornerTopRight, cornerPaint);

			Path cornerBottomLeft = new Path();
			cornerBottomLeft.moveTo(frame.left + cornerStrokeWidth / 2.0f, frame.bottom - cornerLength);
			cornerBottomLeft.lineTo(frame.left + cornerStrokeWidth / 2.0f, frame.bottom - cornerStrokeWidth / 2.0f);
			cornerBottomLeft.lineTo(frame.left + cornerLength, frame.bottom - cornerStrokeWidth / 2.0f);
			canvas.drawPath(cornerBottomLeft, cornerPaint);

			Path cornerBottomRight = new Path();
			cornerBottomRight.moveTo(frame.right - cornerLength, frame.bottom - cornerStrokeWidth / 2.0f);
			cornerBottomRight.lineTo(frame.right - cornerStrokeWidth / 2.0f, frame.bottom - cornerStrokeWidth / 2.0f);
			cornerBottomRight.lineTo(frame.right - cornerStrokeWidth / 2.0f, frame.bottom - cornerLength);
			canvas.drawPath(cornerBottomRight, cornerPaint);
			//Draw scan line
			if (scanLineY > frame.bottom - frame.top - dpToPx(10)) {
				// Wraps once the 10 dp line would pass the frame bottom. For example, with a 720
				// px frame and a 30 px line it wraps when the offset exceeds 690, and no line is
				// drawn on that frame.
				scanLineY = 0;
			} else {
				// The 6 px step is not scaled by density, so the sweep takes more frames on denser
				// screens.
				scanLineY += 6;
				Rect rect = new Rect();
				rect.left = frame.left;
				rect.top = frame.top + scanLineY;
				rect.right = frame.right;
				rect.bottom = frame.top + dpToPx(10) + scanLineY;
				// The drawable is looked up on every frame and stretched into a rect as wide as
				// the frame and 10 dp tall.
				BitmapDrawable scanline = (BitmapDrawable)getResources().getDrawable(R.drawable.scanline);
				Bitmap bitmap = scanline.getBitmap();
				canvas.drawBitmap(bitmap, null, rect, scanLinePaint);
			}
			//update only the frame
			postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel; for example, 20 dp at density 2.75
	 * is 55.5, which becomes 56.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

}
