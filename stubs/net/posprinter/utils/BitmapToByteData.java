// Stand-in for net.posprinter.utils.BitmapToByteData of the Xprinter (posprinter) SDK (closed, not served by any
// registry): turns a bitmap into the rows of 1-bit pixels that an ESC/POS raster image carries.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapToByteData {
    public enum BmpType {
        Threshold
    }

    public enum AlignType {
        Left,
        Center,
        Right
    }

    private static final int THRESHOLD = 128;

    private BitmapToByteData() {
    }

    /** Width in bytes of the raster placed on a page of pageWidth dots. */
    static int rasterWidthBytes(Bitmap bitmap, int pageWidth) {
        return (Math.max(bitmap.getWidth(), pageWidth) + 7) / 8;
    }

    /** The raster data, row after row, widthBytes per row; a set bit is a black dot. */
    static byte[] rasterData(Bitmap bitmap, BmpType type, AlignType align, int widthBytes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int offset = 0;
        if (align == AlignType.Center) {
            offset = (widthBytes * 8 - width) / 2;
        } else if (align == AlignType.Right) {
            offset = widthBytes * 8 - width;
        }
        byte[] data = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                boolean black = Color.alpha(pixel) >= THRESHOLD && luminance < THRESHOLD;
                if (black) {
                    int dot = x + offset;
                    data[y * widthBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return data;
    }
}
