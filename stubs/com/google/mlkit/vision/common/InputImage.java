/*
 * Stand-in for ML Kit's InputImage: a camera frame (NV21 bytes) with its size and rotation.
 */
package com.google.mlkit.vision.common;

public class InputImage {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(byte[] data, int width, int height, int rotationDegrees) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * This stub ignores the format argument, while ML Kit reads the bytes in the format it names,
     * NV21 or YV12.
     */
    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        return new InputImage(data, width, height, rotationDegrees);
    }

    public byte[] getByteArray() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
