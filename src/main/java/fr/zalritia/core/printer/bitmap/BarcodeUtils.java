package fr.zalritia.core.printer.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Barcode and QR code images for the tickets and the screens, drawn with ZXing.
 */
public class BarcodeUtils {

    /**
     * The code drawn black on white in a bitmap of the given height and width (pixels), or null
     * when the content cannot be encoded in that format.
     */
    public static Bitmap createBarCode(String content, BarcodeFormat format, int height, int width) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, format == BarcodeFormat.QR_CODE ? 1 : 0);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
