// Stand-in for the Mobile Vision BarcodeDetector (Play services, not served here): detects
// barcodes in a frame through its BarcodeDetectorHandle, which decodes with zxing core.
package com.google.android.gms.vision.barcode;

import android.util.SparseArray;

import com.google.android.gms.internal.vision.BarcodeDetectorHandle;
import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    private final BarcodeDetectorHandle handle;

    public BarcodeDetector(BarcodeDetectorHandle handle, Processor<Barcode> processor) {
        this.handle = handle;
        this.processor = processor;
    }

    @Override
    public SparseArray<Barcode> detect(byte[] luminance, int width, int height) {
        return handle.detect(luminance, width, height);
    }
}
