package com.brilavik.sdk.thermalprinter.util;

import java.io.ByteArrayOutputStream;

/**
 * Run-length compression of raster bit image data, row by row. Each row (width / 8 bytes,
 * rounded up) is coded as PackBits: a count byte n followed by n + 1 literal bytes (0 to 127),
 * or a count byte 257 - n followed by one byte repeated n times (-1 to -127).
 * optimizePrintData keeps the compressed form only when it is smaller than the raw data.
 */
public class RLETool {

    /** The raw raster data. */
    private final byte[] mPrintData;
    /** The bytes in one raster row. */
    private final int mByteWidth;
    /** The data to send, raw or compressed. */
    private byte[] mCompressedData;

    /**
     * Instantiates a new RLE tool.
     *
     * @param printData the raster data (rows of width / 8 bytes, rounded up)
     * @param width     the image width in dots
     */
    public RLETool(byte[] printData, int width) {
        mPrintData = printData;
        int byteWidth = width / 8;
        if ((width % 8) != 0) {
            byteWidth++;
        }
        mByteWidth = Math.max(1, byteWidth);
        mCompressedData = printData;
    }

    /**
     * Compresses the data.
     *
     * @return true when the compressed form is kept (the compression marker must be set), false
     *         when the raw data stays smaller
     */
    public boolean optimizePrintData() {
        if (mPrintData == null || mPrintData.length == 0) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(mPrintData.length);
        for (int rowStart = 0; rowStart < mPrintData.length; rowStart += mByteWidth) {
            int rowEnd = Math.min(rowStart + mByteWidth, mPrintData.length);
            packRow(out, rowStart, rowEnd);
        }
        byte[] packed = out.toByteArray();
        if (packed.length < mPrintData.length) {
            mCompressedData = packed;
            return true;
        }
        mCompressedData = mPrintData;
        return false;
    }

    private void packRow(ByteArrayOutputStream out, int start, int end) {
        int i = start;
        while (i < end) {
            int run = 1;
            while (i + run < end && run < 128 && mPrintData[i + run] == mPrintData[i]) {
                run++;
            }
            if (run >= 2) {
                out.write(257 - run);
                out.write(mPrintData[i]);
                i += run;
                continue;
            }
            int literalStart = i;
            int literal = 0;
            while (i < end && literal < 128) {
                if (i + 1 < end && mPrintData[i + 1] == mPrintData[i]) {
                    break;
                }
                i++;
                literal++;
            }
            if (literal == 0) {
                continue;
            }
            out.write(literal - 1);
            out.write(mPrintData, literalStart, literal);
        }
    }

    /**
     * Gets the data to send.
     *
     * @return the compressed data after a successful optimizePrintData, else the raw data
     */
    public byte[] getCompressedData() {
        return mCompressedData;
    }
}
