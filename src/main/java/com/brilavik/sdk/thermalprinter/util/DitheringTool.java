package com.brilavik.sdk.thermalprinter.util;

import java.util.Arrays;

/**
 * This is a tool for dithering.
 *
 */
public class DitheringTool {
    /**
     * Print area width (dot unit).
     */
    private final int width;

    /**
     * Print area width (byte unit).
     */
    private final int bitWidth;

    /**
     * Print area height (dot unit).
     */
    private final int height;

    /**
     * [PIXELS_BITS] Define constant for pixels bit.
     */
    private final int PIXELS_BITS = 8;

    /**
     * Instance variable.<br>
     * Pixels.
     */
    private int[] pixels;

    /**
     * The log tag.
     */
    private static final String TAG = "DitheringTool";

    /**
     * The constructor.
     *
     * @param width   width dot unit
     * @param height  height dot unit
     * @param pixels  dither data
     */
    public DitheringTool(int width, int height, int[] pixels) {
        this.width = width;
        // Rounds up to whole bytes, e.g. width 10 gives 2 bytes per row; the unused low bits of
        // the last byte stay 0.
        this.bitWidth = (width + 7) / 8;          // 8bit
        this.height = height;
        this.pixels = pixels;
    }

    /**
     * Dithering process.
     *
     * @return the dithered bit data
     * @exception OutOfMemoryError
     * @throws RuntimeException
     */
    public byte[] dither() throws OutOfMemoryError, RuntimeException {

        int[] brightnessPixels = new int[pixels.length];
        // Generate the monochrome pixels to array.
        generateBrightnessPixelsToByteArray(brightnessPixels);

        // Two error rows, one for the current line and one for the next. The extra column lets
        // index x + 1 be written at the last pixel without going out of bounds.
        int[][] ditherSquare = new int[2][width + 1];
        Arrays.fill(ditherSquare[0], 0);
        Arrays.fill(ditherSquare[1], 0);

        byte[] data = new byte[bitWidth * height];
        Arrays.fill(data, (byte) 0x00);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = x / PIXELS_BITS + y * bitWidth;
                // Expects pixels to hold at least width * height entries. The carried error can
                // push newP below 0 or above 255.
                int newP = brightnessPixels[x + y * width] + ditherSquare[0][x];
                // Chooses whichever of 0 or 255 is nearer. Dark pixels set their bit, so 1 means a
                // printed dot. For example, newP 100 sets the bit and carries an error of 100.
                if (Math.abs(newP) < Math.abs(255 - newP)) {
                    data[index] |= 0x80 >> x % PIXELS_BITS;
                } else {
                    data[index] &= ~(0x80 >> x % PIXELS_BITS);
                    // The pixel went white, so the residual is newP - 255; for example, 200
                    // carries -55.
                    newP -= 255;
                }
                // Spreads the error by 7/16, 3/16, 5/16 and 1/16 using >> 4. The shift rounds down
                // for negative values: -10 * 7 >> 4 = -5.
                ditherSquare[0][x + 1] += (newP * 7) >> 4;
                // At x = 0 the 3/16 share is dropped to avoid index -1.
                if (x > 0)
                    ditherSquare[1][x - 1] += (newP * 3) >> 4;
                ditherSquare[1][x] += (newP * 5) >> 4;
                ditherSquare[1][x + 1] += newP >> 4;
            }

            // Copying and then clearing row 1 keeps the two rows from sharing one array.
            ditherSquare[0] = Arrays.copyOf(ditherSquare[1],
                                            ditherSquare[1].length);
            Arrays.fill(ditherSquare[1], 0);
        }
        return data;
    }

    /**
     * Generate the monochrome pixels to array.
     *
     * @param pixels output brightness pixels
     */
    private void generateBrightnessPixelsToByteArray(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int inPixel = this.pixels[i];
            double red = inPixel & 0xFF;
            double green = (inPixel >> 8) & 0xFF;
            double blue = (inPixel >> 16) & 0xFF;
            // Takes the root of the weighted squares. The weights sum to 1, so the result stays
            // within 0..255; all channels at 200 gives 200.
            double brightness = 0.299 * red * red +
                               0.587 * green * green + 0.114 * blue * blue;

            pixels[i] = ((int) Math.sqrt(brightness)) & 0xff;
        }
    }

    /**
     * Get the print area width (byte unit).
     *
     * @return the print area width (byte unit)
     */
    public int getBitWidth() {
        return bitWidth;
    }

    /**
     * Get the print area width (dot unit).
     *
     * @return the print area width (dot unit)
     */
    public int getPixelWidth() {
        return width;
    }

    /**
     * Get the print area height (dot unit).
     *
     * @return the print area height (dot unit)
     */
    public int getPixelHeight() {
        return height;
    }

    /**
     * Generate Image command.<br>
     * The dithered data is copied as it is.
     *
     * @param dataBitImage input dither data
     * @param x            image width (pixel unit)
     * @param y            image height (pixel unit)
     * @return image command
     */
    public static byte[] generatePrintImageCommand(byte[] dataBitImage,
                                                   int x, int y) {

        int xHigh = x / 256;
        int xLow = x % 256;
        int yHigh = y / 256;
        int yLow = y % 256;

        byte[] rasterBitImage =
                new byte[0 + dataBitImage.length];

        System.arraycopy(dataBitImage, 0,
                         rasterBitImage, 0,
                         dataBitImage.length);

        return rasterBitImage;
    }
}
