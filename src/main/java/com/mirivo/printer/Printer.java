package com.mirivo.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Receipt printer driven by ESC/POS commands over a pair of streams (a Bluetooth or USB link, or
 * a ProtocolAdapter printer channel). Commands are buffered and go to the printer on flush().
 * Tagged text carries its formatting in braces: {reset} {br} {b} {/b} {u} {/u} {i} {/i} {h} {/h}
 * {w} {/w} {s} {/s} {left} {center} {right}; "{{" prints a brace.
 */
public class Printer {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public static final int HRI_NONE = 0;
    public static final int HRI_ABOVE = 1;
    public static final int HRI_BELOW = 2;
    public static final int HRI_BOTH = 3;

    public static final int BARCODE_UPCA = 65;
    public static final int BARCODE_UPCE = 66;
    public static final int BARCODE_EAN13 = 67;
    public static final int BARCODE_EAN8 = 68;
    public static final int BARCODE_CODE39 = 69;
    public static final int BARCODE_ITF = 70;
    public static final int BARCODE_CODABAR = 71;
    public static final int BARCODE_CODE93 = 72;
    public static final int BARCODE_CODE128 = 73;
    /** CODE 128 whose code set the printer chooses: sent as CODE 128 with code set B. */
    public static final int BARCODE_CODE128AUTO = 75;

    /** The default encoding of text. */
    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    private final InputStream mInputStream;
    private final OutputStream mOutputStream;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /**
     * Instantiates a new printer.
     *
     * @param in  the stream the printer answers on
     * @param out the stream to the printer
     * @throws IOException when a stream is missing
     */
    public Printer(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            throw new IOException("The printer streams are not open");
        }
        mInputStream = in;
        mOutputStream = out;
    }

    /**
     * Gets the stream the printer answers on.
     *
     * @return the input stream
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

    private synchronized void write(int... bytes) {
        for (int b : bytes) {
            mBuffer.write(b);
        }
    }

    private synchronized void write(byte[] bytes) {
        mBuffer.write(bytes, 0, bytes.length);
    }

    /**
     * Sends the buffered commands to the printer.
     *
     * @throws IOException the link failed
     */
    public void flush() throws IOException {
        byte[] data;
        synchronized (this) {
            data = mBuffer.toByteArray();
            mBuffer.reset();
        }
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    /**
     * Resets the printer settings (ESC @).
     *
     * @throws IOException the link failed
     */
    public void reset() throws IOException {
        write(0x1B, 0x40);
    }

    /**
     * Selects the character code table (ESC t n).
     *
     * @param codetable the table number
     * @throws IOException the link failed
     */
    public void selectCodetable(int codetable) throws IOException {
        write(0x1B, 0x74, codetable & 0xFF);
    }

    /**
     * Feeds the paper (ESC J n).
     *
     * @param dots the feed in dots, 0 to 255
     * @throws IOException the link failed
     */
    public void feedPaper(int dots) throws IOException {
        if (dots < 0 || dots > 255) {
            throw new IllegalArgumentException("The feed is out of range");
        }
        write(0x1B, 0x4A, dots);
    }

    /**
     * Cuts the paper (GS V 1).
     *
     * @throws IOException the link failed
     */
    public void cutPaper() throws IOException {
        write(0x1D, 0x56, 0x01);
    }

    /**
     * Sets the alignment (ESC a n).
     *
     * @param align ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT
     * @throws IOException the link failed
     */
    public void setAlign(int align) throws IOException {
        if (align < ALIGN_LEFT || align > ALIGN_RIGHT) {
            throw new IllegalArgumentException("The alignment is out of range");
        }
        write(0x1B, 0x61, align);
    }

    /**
     * Sets how the next bar codes are printed.
     *
     * @param align  ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT
     * @param small  true for the small font of the human readable text
     * @param scale  the module width, 2 to 4
     * @param hri    where the human readable text goes (HRI_*)
     * @param height the height in dots, 1 to 255
     * @throws IOException the link failed
     */
    public void setBarcode(int align, boolean small, int scale, int hri, int height) throws IOException {
        if (scale < 2 || scale > 4) {
            throw new IllegalArgumentException("The scale is out of range");
        }
        if (hri < HRI_NONE || hri > HRI_BOTH) {
            throw new IllegalArgumentException("The text position is out of range");
        }
        if (height < 1 || height > 255) {
            throw new IllegalArgumentException("The height is out of range");
        }
        setAlign(align);
        write(0x1D, 0x77, scale);
        write(0x1D, 0x68, height);
        write(0x1D, 0x48, hri);
        write(0x1D, 0x66, small ? 1 : 0);
    }

    /**
     * Prints a bar code (GS k m n data).
     *
     * @param type the symbology (BARCODE_*)
     * @param data the bar code data
     * @throws IOException the link failed
     */
    public void printBarcode(int type, String data) throws IOException {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("The bar code data is empty");
        }
        byte[] bytes = data.getBytes(DEFAULT_ENCODING);
        int m = type;
        if (type == BARCODE_CODE128AUTO) {
            m = BARCODE_CODE128;
            byte[] withSet = new byte[bytes.length + 2];
            withSet[0] = '{';
            withSet[1] = 'B';
            System.arraycopy(bytes, 0, withSet, 2, bytes.length);
            bytes = withSet;
        } else if (type < BARCODE_UPCA || type > BARCODE_CODE128) {
            throw new IllegalArgumentException("The bar code type is not supported");
        }
        if (bytes.length > 255) {
            throw new IllegalArgumentException("The bar code data is too long");
        }
        write(0x1D, 0x6B, m, bytes.length);
        write(bytes);
    }

    /**
     * Prints an image as a raster bit image (GS v 0); a dot is printed where the pixel is dark.
     *
     * @param argb   the pixels, row by row
     * @param width  the width in pixels
     * @param height the height in pixels
     * @param align  ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT
     * @param dither true to spread the grey levels (Floyd-Steinberg), false for a plain threshold
     * @throws IOException the link failed
     */
    public void printCompressedImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            throw new IllegalArgumentException("The image is invalid");
        }
        int[] grey = new int[width * height];
        for (int i = 0; i < grey.length; i++) {
            int p = argb[i];
            int a = (p >>> 24) & 0xFF;
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            int luminance = (r * 299 + g * 587 + b * 114) / 1000;
            // Transparent pixels are paper.
            grey[i] = 255 - ((255 - luminance) * a / 255);
        }
        int bytesPerRow = (width + 7) / 8;
        byte[] raster = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int old = grey[i];
                int value = (old < 128) ? 0 : 255;
                if (value == 0) {
                    raster[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (dither) {
                    int err = old - value;
                    if (x + 1 < width) grey[i + 1] += err * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) grey[i + width - 1] += err * 3 / 16;
                        grey[i + width] += err * 5 / 16;
                        if (x + 1 < width) grey[i + width + 1] += err / 16;
                    }
                }
            }
        }
        setAlign(align);
        write(0x1D, 0x76, 0x30, 0x00, bytesPerRow & 0xFF, (bytesPerRow >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        write(raster);
    }

    /**
     * Prints tagged text in the default encoding.
     *
     * @param text the tagged text
     * @throws IOException the link failed
     */
    public void printTaggedText(String text) throws IOException {
        printTaggedText(text, DEFAULT_ENCODING);
    }

    /**
     * Prints tagged text.
     *
     * @param text     the tagged text
     * @param encoding the encoding of the printed characters
     * @throws IOException the link failed, or the encoding is unknown
     */
    public void printTaggedText(String text, String encoding) throws IOException {
        if (text == null) {
            return;
        }
        String charset = "UTF8".equalsIgnoreCase(encoding) ? "UTF-8" : encoding;
        boolean bold = false;
        boolean underline = false;
        boolean italic = false;
        boolean doubleHeight = false;
        boolean doubleWidth = false;
        boolean small = false;
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '{' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                plain.append('{');
                i += 2;
                continue;
            }
            int end = (c == '{') ? text.indexOf('}', i) : -1;
            if (end < 0) {
                plain.append(c);
                i++;
                continue;
            }
            String tag = text.substring(i + 1, end).toLowerCase();
            boolean known = true;
            switch (tag) {
                case "reset":
                    bold = underline = italic = doubleHeight = doubleWidth = small = false;
                    break;
                case "br":
                case "b":
                case "/b":
                case "u":
                case "/u":
                case "i":
                case "/i":
                case "h":
                case "/h":
                case "w":
                case "/w":
                case "s":
                case "/s":
                case "left":
                case "center":
                case "right":
                    break;
                default:
                    known = false;
            }
            if (!known) {
                plain.append(c);
                i++;
                continue;
            }
            writeText(plain, charset);
            switch (tag) {
                case "reset":
                    write(0x1B, 0x21, 0x00);
                    write(0x1B, 0x2D, 0x00);
                    write(0x1B, 0x34, 0x00);
                    write(0x1B, 0x61, ALIGN_LEFT);
                    break;
                case "br":
                    write(0x0A);
                    break;
                case "b":
                case "/b":
                    bold = tag.equals("b");
                    break;
                case "u":
                case "/u":
                    underline = tag.equals("u");
                    write(0x1B, 0x2D, underline ? 1 : 0);
                    break;
                case "i":
                case "/i":
                    italic = tag.equals("i");
                    write(0x1B, 0x34, italic ? 1 : 0);
                    break;
                case "h":
                case "/h":
                    doubleHeight = tag.equals("h");
                    break;
                case "w":
                case "/w":
                    doubleWidth = tag.equals("w");
                    break;
                case "s":
                case "/s":
                    small = tag.equals("s");
                    break;
                case "left":
                    write(0x1B, 0x61, ALIGN_LEFT);
                    break;
                case "center":
                    write(0x1B, 0x61, ALIGN_CENTER);
                    break;
                case "right":
                    write(0x1B, 0x61, ALIGN_RIGHT);
                    break;
            }
            if (!tag.equals("br") && !tag.equals("left") && !tag.equals("center") && !tag.equals("right")
                    && !tag.startsWith("u") && !tag.startsWith("/u") && !tag.startsWith("i") && !tag.startsWith("/i")) {
                int mode = (small ? 0x01 : 0) | (bold ? 0x08 : 0) | (doubleHeight ? 0x10 : 0) | (doubleWidth ? 0x20 : 0)
                        | (underline ? 0x80 : 0);
                write(0x1B, 0x21, mode);
            }
            i = end + 1;
        }
        writeText(plain, charset);
    }

    private void writeText(StringBuilder plain, String charset) throws UnsupportedEncodingException {
        if (plain.length() > 0) {
            write(plain.toString().getBytes(charset));
            plain.setLength(0);
        }
    }
}
