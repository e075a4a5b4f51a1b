/*
 * Base for ESC/POS printers that build a whole job into an in-memory byte buffer.
 * instanciateForPrint must run first: it replaces the buffer and writes the reset and France
 * character-set headers. Lines, alignment, bitmaps, barcodes, feeds and cuts then append to the
 * buffer in call order, and getCommands returns the result. Images are reduced to black and white
 * and sent as 24-dot bands, and barcodes are printed as images. The printer acts as its own
 * reader.
 */
package fr.zalritia.core.printer.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import qz.ByteArrayBuilder;

public abstract class LMBBasicPrinter extends LMBAbstractPrinter implements PrinterReader {
    /**
     * Null until instanciateForPrint; setAlignement is the only method that checks for this and
     * returns quietly.
     */
    private ByteArrayOutputStream outputStream;
    private static final int barcodeHeightStep = 8;
    private static final int barcodeWidthStep = 0;


    public LMBBasicPrinter(CONNEXION_TYPE connexion_type, String address) {
        super(connexion_type, DEVICE_MARQUE.BASIC, address);
    }

    public LMBBasicPrinter(PrinterModel model) {
        super(DEVICE_MARQUE.BASIC, model);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.BasicPrinterDefautParams();
    }

    @Override
    public int getReaderTitleTextSize() {
        return displayParams.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return displayParams.getTitleWidth();
    }

    @Override
    public void instanciateForPrint() {
        // Each call discards any earlier job. The header order is reset, France character set,
        // init, then France text mode.
        outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(PrinterCommands.RESET_CONFIG);
            outputStream.write(PrinterCommands.SET_INTER_FRANCE);
            outputStream.write(EscPos.init().getBytes());
            outputStream.write(EscPos.textFrance().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCut() {
        try {
            // Four empty lines are fed before the full-cut command.
            jump(4);
            outputStream.write(EscPos.cutFull().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(Bitmap bm) {
        if (bm == null) return;
        appendEpsonSlices(bm);
    }

    @Override
    public int getBottomSpace() {
        return displayParams.getBottomSpace();
    }

    @Override
    public void addBarcode(String serialNumber) {
        // The CODE_128 barcode is rendered as a bitmap sized by the display parameters and sent
        // through the raster path, not as a native barcode command.
        Bitmap bm = BarcodeUtils.createBarCode(serialNumber, BarcodeFormat.CODE_128, displayParams.getBarcodeHeight(), displayParams.getBarcodeWidth());
        printBitmap(bm);
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        if (outputStream == null) return;

        try {
            // LEFT and RIGHT are matched explicitly; any other value, including null, centers the
            // text.
            if (align == JsonWrapperReader.TextAlign.LEFT) {
                outputStream.write(EscPos.textLeft().getBytes());
            } else if (align == JsonWrapperReader.TextAlign.RIGHT) {
                outputStream.write(EscPos.textRight().getBytes());
            } else {
                outputStream.write(EscPos.textCenter().getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        try {
            outputStream.write(line.getBytes("IBM437"));
            outputStream.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void jump(int count) {
        for (int n = 0; n < count; n++) {
            try {
                // Writes zero bytes, so the newline alone advances the paper.
                // ByteArrayOutputStream's single-byte write throws no checked exception, so it
                // sits outside the try.
                outputStream.write("".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputStream.write('\n');

        }
    }

    public byte[] getCommands() {
        // Returns a copy of the bytes so far without clearing the buffer.
        return outputStream.toByteArray();
    }

    /**
     * Pixels come out row-major, so index y*width+x is what appendEpsonSlices reads back.
     */
    private boolean[] getImageAsBooleanArray(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int size = height * width;
        int[] intPix = new int[size];
        bitmap.getPixels(intPix, 0, width, 0, 0, width, height);

        boolean[] booleanPix = new boolean[intPix.length];
        for (int i = 0; i < size; i++) {
            booleanPix[i] = isBlack(intPix[i]);
        }
        return booleanPix;
    }

    private boolean isBlack(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        // Calculate luminance
        int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
        // Only opaque dark pixels count as black
        return alpha > 127 && luminance < 127;
    }

    /**
     * Each 24-row band becomes ESC * followed by the width, then three bytes per column, each
     * holding 8 vertical dots with the top dot in bit 7.
     */
    private void appendEpsonSlices(Bitmap bitmap) {
        int nL, nH, m;
        ByteArrayBuilder commands = new ByteArrayBuilder();
        // Line spacing of one band (ESC 3 24), so each band starts where the previous one ends
        commands.append(new byte[]{(byte) 0x1b, (byte) 0x33, (byte) 24});
        // With m = 0 the mode byte is 32, the ESC * 24-dot double-density mode.
        m = 0;
        boolean booleanArray[] = getImageAsBooleanArray(bitmap);
        // One ESC * band of 24 dots per iteration
        for (int tp = 0; tp < bitmap.getHeight(); tp += 24) {
            // Example: a width of 384 gives nL = 128 and nH = 1.
            nL = bitmap.getWidth() % 256; // lower byte
            nH = bitmap.getWidth() / 256; // upper byte
            commands.append(new byte[]{(byte) 0x1b,
                    (byte) 0x2a,
                    (byte) (m + 32),
                    (byte) (nL),
                    (byte) (nH)});

            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int k = 0; k < 3; k++) // three bytes per column
                {
                    int slice = 0;
                    for (int b = 0; b < 8; b++) // every bit
                    {
                        // Example: band tp = 24, k = 1, b = 2 gives y = (3+1)*8+2 = 34.
                        int y = (((tp / 8) + k) * 8) + b; // Which horizontal line to process
                        int i = (y * bitmap.getWidth()) + x;  // Which pixel to read

                        // Rows past the bottom fall outside the array and read as white. This pads
                        // the last band when the height is not a multiple of 24.
                        boolean bo = i < booleanArray.length && booleanArray[i];
                        int v = bo ? 1 : 0;
                        slice |= v << (7 - b);
                    }
                    commands.append(new byte[]{(byte) slice});
                }
            }
            // Line feed to the next band
            commands.append(new byte[]{(byte) 0x0a});
        }
        // Back to the default line spacing (ESC 2)
        commands.append(new byte[]{(byte) 0x1b, (byte) 0x32});
        try {
            outputStream.write(commands.getByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }
}
