/*
 * Implements QR code generation for the scan-code service by passing content and pixel size
 * straight to QRCodeUtil and returning its Bitmap.
 */
package com.fenvolin.jalbelor.scancode.impl;

import android.graphics.Bitmap;

import com.fenvolin.jalbelor.scancode.api.IScancodeService;
import com.fenvolin.jalbelor.scancode.util.QRCodeUtil;

public class ScancodeServiceImpl implements IScancodeService {

    @Override
    public Bitmap getQRCode(String content, int width, int height) {
        return QRCodeUtil.generateQRCode(content, width, height);
    }
}
