package com.brivetor.device.paypointRefresh;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * ESC/POS helpers for the Rongta receipt printer of the PayPoint: bitmaps become a raster bit image
 * (GS v 0), one bit per dot, a dot printed when the pixel is dark.
 */
public class RongtaPrinterHelper {

    /** ESC a 0: left alignment. */
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 0x61, 0x00};

    /** Pixels darker than this luminance (0 to 255) are printed. */
    private static final int THRESHOLD = 128;

    /**
     * Converts a bitmap to a GS v 0 command: header, width in bytes and height in dots (low byte
     * first), then the rows, the leftmost dot in the high bit.
     *
     * @param bitmap the image
     * @return the command, or an empty array for no image
     */
    public byte[] decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        int k = 8;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        b |= 0x80 >> bit;
                    }
                }
                command[k++] = (byte) b;
            }
        }
        return command;
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < THRESHOLD;
    }
}
