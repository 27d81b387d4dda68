package com.fenvolin.jalbelor.scancode.api;

import android.graphics.Bitmap;

/**
 * The scan-code module's service, found by other modules as Framework.service("scancode_service").
 */
public interface IScancodeService {

    /**
     * @return a QR code of the content, width x height pixels; null when it can't be made
     */
    Bitmap getQRCode(String content, int width, int height);
}
