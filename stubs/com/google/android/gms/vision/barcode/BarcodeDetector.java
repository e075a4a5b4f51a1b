// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector of Google Play services (AARs on Google's own repository, which this build cannot reach).
// It really reads barcodes: each NV21 frame's luminance is decoded with zxing (any format zxing knows).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
    }

    @Override
    protected synchronized SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            found.append(0, new Barcode(result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
