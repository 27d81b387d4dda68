/*
 * Stand-in for Huawei scan kit's ScanUtil (not served): buildBitmap draws a QR code with ZXing
 * into a width x height Bitmap, with the option's margin and colours.
 */
package com.huawei.hms.hmsscankit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption options) {
        // This stub draws only QR codes and throws IllegalArgumentException on bad input, while
        // Huawei's ScanUtil also draws barcode types such as EAN-13 and Code 128 and reports
        // failures with WriterException.
        if (TextUtils.isEmpty(content) || type != HmsScan.QRCODE_SCAN_TYPE || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Cannot build a code of type " + type + ", " + width + "x" + height);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, options.margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? options.color : options.backgroundColor;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
