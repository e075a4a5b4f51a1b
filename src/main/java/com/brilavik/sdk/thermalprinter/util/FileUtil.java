package com.brilavik.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

/**
 * This is the utility class for the file.<br>
 * This class provides the function to check the format of the file.<br>
 * 
 */
public class FileUtil {

    /**
     * [ENCODE_UTF8] Define constant for UTF8.<br>
     */
    public static final String ENCODE_UTF8 = "UTF8";

    /**
     * [FILE_HEADER_BMP] Define constant for the header specific to the BMP format file.<br>
     */
    private static final byte[] FILE_HEADER_BMP = { 0x42, 0x4D };
    /**
     * [FILE_HEADER_JPEG] Define constant for the header specific to the JPEG format file.<br>
     */
    private static final byte[] FILE_HEADER_JPEG = { (byte) 0xFF, (byte) 0xD8 };
    /**
     * [FILE_HEADER_PNG] Define constant for the header specific to the PNG format file.<br>
     */
    private static final byte[] FILE_HEADER_PNG = (new byte[] { (byte) 0x89,
            0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A });
    /**
     * [FILE_HEADER_HTML] Define constant for the header specific to the html format file.<br>
     */
    private static final String[] FILE_HEADER_HTML = { "<!DOCTYPE", "<HTML" };

    /**
     * This method check the BMP format file.<br>
     * <br>
     * Whether the specified file is the BMP format file is decided.<br>
     *
     * @param file The File object (No null)
     *
     * @return true : BMP format file / false : Other
     *
     * @throws PrinterException if the file cannot be opened or read.
     */
    public static boolean checkBmpFile(File file) throws PrinterException {
        return checkImageFile(file, FILE_HEADER_BMP, FILE_HEADER_BMP.length);
    }

    /**
     * This method check JPEG format file.<br>
     * <br>
     * Whether the specified file is the JPEG format file is decided.<br>
     *
     * @param file The File object (No null)
     *
     * @return true : JPEG format file / false : Other
     *
     * @throws PrinterException if the file cannot be opened or read.
     */
    public static boolean checkJpegFile(File file) throws PrinterException {
        return checkImageFile(file, FILE_HEADER_JPEG, FILE_HEADER_JPEG.length);
    }

    /**
     * This method check the PNG format file.<br>
     * <br>
     * Whether the specified file is the PNG format file is decided.<br>
     *
     * @param file The File object (No null)
     *
     * @return true : PNG format file / false : Other
     *
     * @throws PrinterException if the file cannot be opened or read.
     */
    public static boolean checkPngFile(File file) throws PrinterException {
        return checkImageFile(file, FILE_HEADER_PNG, FILE_HEADER_PNG.length);
    }

    /**
     * This method check the image format file. <br>
     * <br>
     * Whether the specified file is the image format file is decided.<br>
     *
     * @param file
     *            The File object
     * @param header
     *            The file header for check
     * @param len
     *            The byte length of the header for check
     *
     * @return true : Image format file / false : Other
     *
     * @exception PrinterException The file cannot be opened or read.<br>
     */
    private static boolean checkImageFile(File file, byte[] header, int len)
            throws PrinterException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buff = new byte[len];
            // A file shorter than the header, or an empty one where read returns -1, counts as not
            // matching. A single read is trusted to fill the buffer.
            if (is.read(buff) != len) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                // Only the first len bytes are compared, so header must be at least len long.
                if (buff[i] != header[i]) {
                    return false;
                }
            }
            return true;

        } catch (IOException e) {
            // Every IOException, including a missing file, is reported as -302 with this same
            // message.
            throw new PrinterException(-302,
            "The specified file is being used by another process."
            );
        } finally {
            // Runs after the returns as well. closeStream accepts null when opening failed.
            closeStream(is);
        }
    }

    /**
     * This method check the HTML format file.<br>
     * <br>
     * Whether the specified file is the html format file is decided.<br>
     *
     * @param file
     *            The File object (No null)
     *
     * @return true : HTML format file / false : Other
     *
     * @exception PrinterException The file cannot be opened or read.<br>
     */
    public static boolean checkHtmlFile(File file) throws PrinterException {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(file);
            // Only the first line is read, decoded as UTF-8.
            isr = new InputStreamReader(fis, ENCODE_UTF8);
            br = new BufferedReader(isr);

            String line = br.readLine();
            if (line == null) {
                return false;
            }

            // Locale.ENGLISH keeps the upper-casing independent of the device locale. "<!doctype
            // html>" matches, but leading whitespace or a byte-order mark before the tag does not.
            line = line.toUpperCase(Locale.ENGLISH);
            for (int i = 0; i < FILE_HEADER_HTML.length; i++) {
                if (line.startsWith(FILE_HEADER_HTML[i]) == true) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new PrinterException(-302,
            "The specified file is being used by another process."
            );
        } finally {
            // Closing happens outer to inner, and each close swallows its own errors.
            closeReader(br);
            closeReader(isr);
            closeStream(fis);
        }
        return false;
    }

    /**
     * This method count the number of the style.<br>
     * <br>
     * The number of the style sheet is counted about the specified CSS format file.<br>
     * When it becomes 0, it becomes invalid though it is an HTML page.<br>
     *
     * @param file The File object (No null)
     *
     * @return Number of the style sheet / -1 : The braces do not match
     *
     * @throws PrinterException if the file cannot be opened or read.
     */
    public static int countStyleNum(File file) throws PrinterException {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        int styleNum = 0;
        int bracketsNum = 0;
        int ch = 0;

        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, ENCODE_UTF8);
            br = new BufferedReader(isr);

            // Every '{' is counted, including ones inside comments or strings; for example,
            // "a{}b{}" counts 2. An unmatched '}' stops the scan with bracketsNum below 0.
            while ((ch = br.read()) != -1) {
                if (ch == '{') {
                    styleNum++;
                    bracketsNum++;
                } else if (ch == '}') {
                    bracketsNum--;
                    if (bracketsNum < 0) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new PrinterException(-302,
            "The specified file is being used by another process.");
        } finally {
            closeReader(br);
            closeReader(isr);
            closeStream(fis);
        }

        // An extra '}' or an unclosed '{' gives -1. A file with no braces returns 0.
        if (bracketsNum != 0) {
            return -1;
        }

        return styleNum;
    }

    /**
     * Closing the InputStream.<br>
     * <br>
     * It closes the InputStream.<br>
     * It returns even if the specified InputStream does not exist.<br>
     *
     * @param inputStream The InputStream which does close
     */
    public static void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                // Close failures are swallowed, so the caller never sees an exception here.
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closing the OutputStream.<br>
     * <br>
     * It closes the OutputStream.<br>
     * It returns even if the specified OutputStream does not exist.<br>
     *
     * @param outputStream The OutputStream which does close
     */
    public static void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closing the Reader.<br>
     * <br>
     * It closes the Reader.<br>
     * It returns even if the specified Reader does not exist.<br>
     *
     * @param reader The Reader which does close
     */
    public static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Convert to monochrome color image.<br>
     * <br>
     * COLOR images become the monochrome color image.<br>
     * An immutable Bitmap is copied first; a mutable one is converted in place.<br>
     *
     * @param bitmap The image of the source (No null)
     *
     * @return Monochrome color image
     *
     * @throws PrinterException If image data is an invalid.<br>
     */
    public static Bitmap getMonoChromeImage(Bitmap bitmap)
            throws PrinterException {
        // The Bitmap object is required.
        if (bitmap == null) {
            throw new PrinterException(-303,
                    "File is invalid.");
        }

        // The copy of a Bitmap object is made.
        if (!bitmap.isMutable()) {
            // The copy is RGB_565, which drops alpha, and the returned object then differs from
            // the argument. A mutable argument is overwritten in place.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }

        try {
            // The width, the height, and all the pixels of the image are got.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Conversion of monochrome color
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int p = pixels[x + y * w];
                    // Thresholds the channel average at 128, so the output holds only pure black
                    // or white. For example, (100 + 150 + 120) / 3 = 123 becomes black.
                    int gray = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
                    if (gray < 128) {
                        gray = 0;
                    } else {
                        gray = 255;
                    }
                    pixels[x + y * w] = Color.rgb(gray, gray, gray);
                }
            }

            // The setup of a Bitmap object is changed into monochrome.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IllegalStateException ex) {
            // Failures from getPixels or setPixels all map to -303.
            throw new PrinterException(-303,
                    "File is invalid.");
        } catch (IllegalArgumentException ex) {
            throw new PrinterException(-303,
                    "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new PrinterException(-303,
                    "File is invalid.");
        }

        return bitmap;
    }

    /**
     * Convert to raster bit image.<br>
     * <br>
     * It generates from the specified Bitmap data.<br>
     *
     * @param bitmap The Bitmap data (No null)
     *
     * @return Raster bit image
     *
     * @throws PrinterException If image data is an invalid.<br>
     */
    public static byte[] getRasterBitImage(Bitmap bitmap)
            throws PrinterException {
        // It checked whether a Bitmap object is obtainable.
        if (bitmap == null) {
            throw new PrinterException(-303,
                    "File is invalid.");
        }

        // All the pixels of the image are got.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        try {
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IllegalArgumentException ex) {
            throw new PrinterException(-303,
                    "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new PrinterException(-303,
                    "File is invalid.");
        }

        int byteWidth = w / 8;
        if ((w % 8) != 0) {
            byteWidth++; // The dead-space corresponding to the number of the odd pixels is added.
        }

        byte[] bitImage = new byte[byteWidth * h];
        int offset = 0;

        for (int i = 0; i < h; i++) {
            // Every row is byteWidth bytes, so each row starts at offset i * byteWidth.
            byte[] writeData = createRowBitData(pixels, w, i);
            System.arraycopy(writeData, 0, bitImage, offset,
                    writeData.length);
            offset = offset + writeData.length;
        }

        return bitImage;
    }

    /**
     * Generate the bit-by-bit data.
     *
     * @param pixels  An array of color of an pixels
     * @param width   An image width
     * @param line    the current Line
     *
     * @return Bit-by-bit data
     */
    private static byte[] createRowBitData(int[] pixels, int width, int line) {

        byte[] rowBitData;
        int byteWidth = width / 8;
        if ((width % 8) != 0) {
            byteWidth++; // The dead-space corresponding to the number of the odd pixels is added.
        }

        rowBitData = new byte[byteWidth];

        int bIndex;
        int bitCount;
        int startPixel;
        int endPixel;
        int pixelLen = pixels.length;
        int fastPxlEnd;
        int tmpByteData;

        // bitCount is the number of padding bits in the last byte; for example, width 10 gives 6.
        bitCount = (byteWidth * 8) - width;
        tmpByteData = 0;
        int tempdata = 0;
        bIndex = 0;

        startPixel = line * width;
        endPixel = startPixel + width;
        // Clamps to the array end, so a short pixel array leaves the trailing bytes 0.
        if (pixelLen < endPixel) {
            endPixel = pixelLen;
        }
        // Subtracting 7 lets the fast loop take only complete groups of 8. With width 10, it runs
        // once and leaves 2 pixels.
        fastPxlEnd = endPixel - 7;

        int index = startPixel;
        for (; index < fastPxlEnd; index = index + 8) {
            // A bit is set only when RGB is exactly 0, with alpha masked off. Any other colour
            // leaves the bit 0. Pixels fill bits from the most significant bit down.
            tempdata = pixels[index] & 0x00FFFFFF;
            tmpByteData = 0x00;
            if (tempdata == 0) {
                tmpByteData = 0x80;
            }

            tempdata = pixels[index + 1] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x40;
            }

            tempdata = pixels[index + 2] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x20;
            }

            tempdata = pixels[index + 3] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x10;
            }

            tempdata = pixels[index + 4] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x08;
            }

            tempdata = pixels[index + 5] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x04;
            }

            tempdata = pixels[index + 6] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x02;
            }

            tempdata = pixels[index + 7] & 0x00FFFFFF;
            if (tempdata == 0) {
                tmpByteData += 0x01;
            }

            rowBitData[bIndex] = (byte) tmpByteData;
            bIndex = bIndex + 1;
        }

        // The remaining pixels after the last full byte are packed into the last byte.
        if (bitCount > 0) {
            tmpByteData = 0;
            for (; index < endPixel; index = index + 1) {
                tempdata = pixels[index] & 0x00FFFFFF;
                if (tempdata == 0) {
                    tmpByteData = (tmpByteData << 1) + 1;
                } else {
                    tmpByteData = tmpByteData << 1;
                }
            }
            // Left-aligns the tail bits. For example, black then white gives 0b10 << 6 = 0x80.
            rowBitData[bIndex] = (byte) ((tmpByteData << bitCount) & 0xFF);
        }

        return rowBitData;
    }
}
