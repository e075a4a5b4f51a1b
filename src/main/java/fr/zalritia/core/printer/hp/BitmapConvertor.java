package fr.zalritia.core.printer.hp;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into the bytes of a monochrome (1 bit per pixel) BMP file, the form the HP
 * printer's printMemoryBitmap takes with type 1 (BMP). A pixel darker than mid-grey, and not
 * transparent, prints black.
 */
public class BitmapConvertor {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    private static final int PALETTE_SIZE = 8;

    /**
     * Returns null for a null or empty bitmap.
     */
    public byte[] convertBitmapToBuffer(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to a multiple of 4 bytes
        int rowSize = ((width + 31) / 32) * 4;
        int imageSize = rowSize * height;
        int offset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;

        ByteArrayOutputStream out = new ByteArrayOutputStream(offset + imageSize);
        // File header
        out.write('B');
        out.write('M');
        writeInt(out, offset + imageSize);
        writeShort(out, 0);
        writeShort(out, 0);
        writeInt(out, offset);
        // Info header
        writeInt(out, INFO_HEADER_SIZE);
        writeInt(out, width);
        writeInt(out, height);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, 0);
        writeInt(out, imageSize);
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 2);
        writeInt(out, 2);
        // Palette: index 0 black, index 1 white
        writeInt(out, 0x00000000);
        writeInt(out, 0x00FFFFFF);

        int[] pixels = new int[width];
        byte[] row = new byte[rowSize];
        // BMP rows go bottom-up
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            java.util.Arrays.fill(row, (byte) 0);
            for (int x = 0; x < width; x++) {
                if (!isBlack(pixels[x])) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, rowSize);
        }
        return out.toByteArray();
    }

    private static boolean isBlack(int color) {
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) > 127 && luminance < 128;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
