// Stand-in for Mobile Vision's barcode detector engine (Play services, not served here): decodes
// one barcode of the asked formats from a frame's luminance plane with zxing core.
package com.google.android.gms.internal.vision;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes at most one barcode per frame with zxing's MultiFormatReader and stores it under key 0,
 * limited to the formats that the options ask for, whereas Mobile Vision's detector can report
 * several barcodes in one frame.
 */
public class BarcodeDetectorHandle {
    private static final int[] FORMAT_BITS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR, Barcode.DATA_MATRIX,
            Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E,
            Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Context context;
    private final zzf options;

    public BarcodeDetectorHandle(Context context, zzf options) {
        this.context = context;
        this.options = options;
    }

    public SparseArray<Barcode> detect(byte[] luminance, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        if (luminance == null || width <= 0 || height <= 0 || luminance.length < width * height) {
            return found;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < FORMAT_BITS.length; i++) {
            if (options.formats == Barcode.ALL_FORMATS || (options.formats & FORMAT_BITS[i]) != 0) {
                formats.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        try {
            Result result = new MultiFormatReader().decode(bitmap, hints);
            int format = 0;
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    format = FORMAT_BITS[i];
                }
            }
            found.put(0, new Barcode(format, result.getText()));
        } catch (NotFoundException e) {
            // No barcode in this frame.
        }
        return found;
    }
}
