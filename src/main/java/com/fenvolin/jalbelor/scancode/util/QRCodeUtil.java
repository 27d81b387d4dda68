/*
 * Builds a QR code bitmap from a string with the HMS Scan Kit ScanUtil. It returns null instead of
 * throwing when the input is rejected or building fails.
 */
package com.fenvolin.jalbelor.scancode.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class QRCodeUtil {
    private final static Logger logger = LoggerFactory.getDefaultLogger();
    /**
     * 生成Hms Scan  二维码
     * @param content 要生成的字符串
     * @param width 要生成图片的宽
     * @param height 要生成图片的高
     * @return 返回生成的二维码图片
     */
    public static Bitmap generateQRCode(String content, int width, int height) {
        // Empty content or a non-positive width or height is logged and yields null before the kit
        // is called.
        if (TextUtils.isEmpty(content) || width <= 0 || height <=0) {
            logger.du("QRCodeUtil","generateQRCodeFail","content",content+"-"+width+"-"+height);
            return null;
        }
        try {
            // Margin 1, black code on a white background.
            HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().setBitmapMargin(1)
                    .setBitmapColor(Color.BLACK).setBitmapBackgroundColor(Color.WHITE) //修改二维码的颜色
                    .create();
          return ScanUtil.buildBitmap(content,
                    HmsScan.QRCODE_SCAN_TYPE, width, height, options);
        } catch(Throwable e) {
            if(e.getStackTrace()!=null)
            logger.du("QRCodeUtil", "generateQRCodeFailt", "throwable", e.getStackTrace().toString());
            e.printStackTrace();
        }
        return null;
    }
}
