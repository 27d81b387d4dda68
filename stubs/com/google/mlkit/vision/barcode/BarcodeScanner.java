/*
 * Stand-in for ML Kit's BarcodeScanner. ML Kit's decoder is native Android code that can't run
 * under Robolectric: this replacement turns the NV21 frame by the image's rotation and decodes
 * its luminance plane with ZXing, limited to the options' formats. process() completes a real
 * gms Task with the Barcodes found (an empty list when the frame holds none).
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int format : options.formats) {
            for (int i = 0; i < Barcode.FORMATS.length; i++) {
                if (Barcode.FORMATS[i] == format) formats.add(Barcode.ZXING_FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public Task<List<Barcode>> process(InputImage image) {
        TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        if (closed) {
            source.setException(new IllegalStateException("BarcodeScanner is closed"));
            return source.getTask();
        }
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(upright(image))));
            for (int i = 0; i < Barcode.ZXING_FORMATS.length; i++) {
                if (Barcode.ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                    barcodes.add(new Barcode(result.getText(), Barcode.FORMATS[i]));
                }
            }
        } catch (NotFoundException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }
        source.setResult(barcodes);
        return source.getTask();
    }

    /** The frame's luminance (NV21's Y plane) turned clockwise by the image's rotation. */
    private static PlanarYUVLuminanceSource upright(InputImage image) {
        int w = image.getWidth(), h = image.getHeight(), rotation = image.getRotationDegrees();
        byte[] in = image.getByteArray();
        if (rotation == 0) return new PlanarYUVLuminanceSource(in, w, h, 0, 0, w, h, false);
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int to;
                if (rotation == 90) to = x * h + (h - 1 - y);
                else if (rotation == 180) to = (h - 1 - y) * w + (w - 1 - x);
                else to = (w - 1 - x) * h + y;
                out[to] = in[y * w + x];
            }
        }
        return rotation == 180 ? new PlanarYUVLuminanceSource(out, w, h, 0, 0, w, h, false)
                : new PlanarYUVLuminanceSource(out, h, w, 0, 0, h, w, false);
    }

    @Override
    public void close() {
        closed = true;
    }
}
