/*
 * Converts an Android bitmap, or an image file decoded into one, into printer command bytes: an
 * alignment command followed by raster image data that is either run-length encoded or preceded by
 * a raster bit-image header. Pixels pass through a shared scratch array of four bytes per pixel
 * (three equal gray channels and an opaque alpha) that is rescaled, grayed, error-diffused and
 * then packed in place. Scaling uses OpenCV when its loader class is present and initializes;
 * otherwise it uses Android canvas scaling followed by BT.709 grayscale and error diffusion.
 * Packing builds either byte-aligned raster rows or ESC * column strips of 8 or 24 dots, with
 * thresholds given as percentages scaled to 0..255. A standalone Floyd–Steinberg filter and
 * PNG-saving helpers are also offered.
 */
package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class BitmapBuilder {
    /*========================================================================*/
    /* Constants                                                              */
    /*========================================================================*/
    public static final int MODE_ESC_8DOT = 8;
    /**
     * The 8 and 24 mode values double as the dot height of one ESC * strip; makeMonoImageData
     * divides by them and packs mode/8 bytes per column.
     */
    private static final int MODE_ESC_24DOT = 24;
    /**
     * Any mode other than 8 or 24 sends bitmap2printerData to the raster packer, so this value
     * only needs to differ from those two.
     */
    private static final int MODE_GSV0 = 0;

    private static final String TAG = "BitmapBuilder";

    /**
     * Returns the alignment command followed by the image; width -11 keeps the native size, and
     * alignment must be -1, -2 or -3, otherwise IllegalArgumentException is thrown after sizing
     * but before any image work.
     */
    public static byte[] getBitmapData(Bitmap bitmap, int width, int alignment, int maxDots, boolean enableRLE, int threshold) throws IllegalArgumentException{
        if(bitmap == null) {
                throw new IllegalArgumentException("fileName was not found");
        }
        int height = 0;
        int printWidth = width;
        // -11 keeps the bitmap's own size
        if(printWidth == -11) {
            printWidth = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            // Negative or oversized widths fall back to maxDots, and height follows the aspect
            // ratio: an 800x600 bitmap with width 1000 and maxDots 576 prints at 576x432.
            if(printWidth < 0 || printWidth > maxDots) {
                printWidth = maxDots;
            }
            height = getBitmapHeight(bitmap, printWidth);
        }
        int bufSize;
        byte[] imageData;
        byte[] data;
        // The RLE buffer has a fixed capacity, and only the bytes written up to its position are
        // copied out at the end.
        if(enableRLE) {
            bufSize = RunLengthEncoder.BUFFER_CAPACITY;
            ByteBuffer buf = ByteBuffer.allocate(bufSize);
            switch(alignment) {
                case -1: // left
                    buf.put(PrinterCommand.LEFT_ALIGNMENT);
                    break;
                case -2: // center
                    buf.put(PrinterCommand.CENTER_ALIGNMENT);
                    break;
                case -3: // right
                    buf.put(PrinterCommand.RIGHT_ALIGNMENT);
                    break;
                default:
                    throw new IllegalArgumentException("Alignment is invalid or too big");
            }

            // The packed rows carry no header here; printWidth and height go to the encoder
            // separately so it can describe the image itself.
            imageData = bitmap2printerData(bitmap, printWidth, height, threshold, MODE_GSV0);
            RunLengthEncoder.encode(imageData, printWidth, height, buf);
            data = BXLUtility.copyOfRange(buf.array(), 0, buf.position());
        } else {
            imageData = bitmap2printerData(bitmap, printWidth, height, threshold, MODE_GSV0);

            // The extra 4 bytes hold the little-endian width-in-bytes and height words written
            // after the raster command.
            bufSize = PrinterCommand.LEFT_ALIGNMENT.length + PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL.length + 4 + imageData.length;
            ByteBuffer buf = ByteBuffer.allocate(bufSize);
            switch(alignment) {
                case -1: // left
                    buf.put(PrinterCommand.LEFT_ALIGNMENT);
                    break;
                case -2: // center
                    buf.put(PrinterCommand.CENTER_ALIGNMENT);
                    break;
                case -3: // right
                    buf.put(PrinterCommand.RIGHT_ALIGNMENT);
                    break;
                default:
                    throw new IllegalArgumentException("Alignment is invalid or too big");
            }

            // Width is sent in bytes, not dots: 384 dots gives 48, written as 48 then 0, and a
            // height of 300 is written as 44 then 1.
            int widthBytes = bytesOfWidth(printWidth);
            buf.put(PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL);
            buf.put((byte)(widthBytes % 256));
            buf.put((byte)(widthBytes / 256));
            buf.put((byte)(height % 256));
            buf.put((byte)(height / 256));
            buf.put(imageData);
            // The buffer was sized to exactly what was put, so the whole backing array is the
            // result.
            data = buf.array();
        }

        return data;
    }

    /**
     * Decodes to RGB_565; a file that cannot be decoded yields a null bitmap, which the other
     * overload rejects.
     */
    public static byte[] getBitmapData(String fileName, int width, int alignment, int maxDots, boolean enableRLE, int threshold) throws IllegalArgumentException {
        if(fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("fileName was not found");
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opt);
        return getBitmapData(bitmap, width, alignment, maxDots, enableRLE, threshold);
    }

    /**
     * Integer division truncates: 384 wide from 1000x333 gives 384*333/1000 = 127.
     */
    private static int getBitmapHeight(Bitmap bitmap, int printWidth) {
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        return (printWidth*orgHeight)/orgWidth;
    }

    /**
     * density is the threshold percentage. With OpenCV the gray image is thresholded directly and
     * 0 becomes 1; without it the value is clamped to 13..88 and the image is first reduced to
     * four gray levels with error diffusion.
     */
    public static byte[] bitmap2printerData(Bitmap bitmap, int printWidth, int printHeight, int density, int mode) {
        byte[] data;

        byte[] binaryBytes = bitmap2BytesForOpenCV(bitmap, printWidth, printHeight);
        if(binaryBytes != null) {
            if(density == 0) {
                density = 1;
            }
        } else {
            if(density < 13) {
                density = 13;
            }
            if(density > 88) {
                density = 88;
            }
            binaryBytes = bitmap2Bytes(bitmap, printWidth, printHeight);
            convertToGray(binaryBytes, printWidth, printHeight, false);
            makeDiffusionImageData(binaryBytes, printWidth, printHeight, 2);
        }
        if(mode == MODE_ESC_8DOT || mode == MODE_ESC_24DOT) {
            data = makeMonoImageData(binaryBytes, printWidth, printHeight, density, mode);
        } else {
            data = makeMonoGsvData(binaryBytes, printWidth, printHeight, density, false);
        }

        return data;
    }


    /**
     * printHeight is not a height: 10050 turns on histogram flattening and binary diffusion with
     * threshold 50, 50 keeps four-level diffusion with threshold 50, and 0 gives threshold 1.
     */
    public static byte[] bitmap2printerData(Bitmap bitmap, int printWidth, int printHeight, int mode) {
        byte[] data;
        boolean doHistogramFlattening = false;
        int errorType = 2;
        int threshold = 1;

        // printHeight carries the threshold; 10000 and above also turns on histogram flattening
        if(printHeight >= 10000) {
            doHistogramFlattening = true;
            errorType = 1;
            printHeight -= 10000;
        }

        if(printHeight != 0) {
            threshold = printHeight;
        }

        // The real height is recomputed from the aspect ratio only after the encoded value has
        // been decoded.
        printHeight = getBitmapHeight(bitmap, printWidth);
        byte[] binaryBytes  = bitmap2Bytes(bitmap, printWidth, printHeight);
        convertToGray(binaryBytes, printWidth, printHeight, doHistogramFlattening);
        makeDiffusionImageData(binaryBytes, printWidth, printHeight, errorType);
        if(mode == MODE_ESC_8DOT || mode == MODE_ESC_24DOT) {
            data = makeMonoImageData(binaryBytes, printWidth, printHeight, threshold, mode);
        } else {
            data = makeMonoGsvData(binaryBytes, printWidth, printHeight, threshold, false);
        }

        return data;
    }

    /**
     * Scales to the print size and flattens onto white RGB_565, then expands to the four-byte
     * layout the later steps edit in place.
     */
    private static byte[] bitmap2Bytes(Bitmap bitmap, int printWidth, int printHeight) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, true);

        Bitmap replaceBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.RGB_565);

        Paint paint = new Paint();
        paint.setDither(false);

        // make white bitmap
        Paint paintWhite = new Paint();
        paintWhite.setColor(Color.WHITE);

        Canvas canvas = new Canvas();
        canvas.setBitmap(replaceBitmap);
        // Painting white first makes transparent pixels white instead of black.
        canvas.drawRect(0, 0, printWidth, printHeight, paintWhite);
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);

        // Recycling is skipped when the scaled bitmap is the caller's own object, so the caller's
        // bitmap stays usable.
        if(scaledBitmap.hashCode() != bitmap.hashCode()) {
            scaledBitmap.recycle();
        }

        // RGB_565 uses two bytes per pixel, so this holds exactly printWidth*printHeight pixels.
        ByteBuffer buf = ByteBuffer.allocate(printWidth*printHeight*2);
        replaceBitmap.copyPixelsToBuffer(buf);

        if(bitmap.hashCode() != replaceBitmap.hashCode()) {
            replaceBitmap.recycle();
        }

        // Rewinding makes remaining() equal the full pixel byte count passed to the converter.
        buf.position(0);

        byte[] intBytes = byteBuffer2Bytes(buf.array(), buf.remaining(), printWidth, printHeight);
        buf.clear();
        return intBytes;
    }

    /**
     * Returns null when OpenCV is absent, fails to initialize or throws, and bitmap2printerData
     * then takes the Android-only path.
     */
    private static byte[] bitmap2BytesForOpenCV(Bitmap bitmap, int printWidth, int printHeight) {
        Bitmap replaceBitmap = null;
        byte[] intBytes = null;

        try {
            // Throws ClassNotFoundException without the OpenCV classes, caught below as null.
            Class.forName("org.opencv.android.OpenCVLoader");

            // When initialization fails, intBytes stays null and null is returned.
            if(OpenCVLoader.initDebug()){
                Mat matSrc = new Mat();
                Mat matResize = new Mat();
                Mat matDst = new Mat();

                Bitmap srcBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas srcCanvas = new Canvas(srcBitmap);
                // A white background replaces transparency before the pixels reach the Mat.
                srcCanvas.drawColor(Color.WHITE);
                srcCanvas.drawBitmap(bitmap, 0, 0, null);
                Utils.bitmapToMat(srcBitmap, matSrc);
                srcBitmap.recycle();
                // INTER_AREA averages source pixels when shrinking, before the conversion to one
                // gray channel.
                Imgproc.resize(matSrc, matResize, new Size(printWidth, printHeight), 0, 0, Imgproc.INTER_AREA);
                Imgproc.cvtColor(matResize, matDst, Imgproc.COLOR_RGB2GRAY); // RGB 画像をグレイ画像に色変換する

                Bitmap scaledBitmap =  Bitmap.createBitmap(matDst.cols(), matDst.rows(), Bitmap.Config.ARGB_8888);

                Utils.matToBitmap(matDst, scaledBitmap);

                // Redrawing into RGB_565 lets the gray result reuse the same two-byte-to-four-byte
                // conversion as the non-OpenCV path.
                replaceBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.RGB_565);

                Paint paint = new Paint();
                paint.setDither(false);

                // make white bitmap
                Paint paintWhite = new Paint();
                paintWhite.setColor(Color.WHITE);

                Canvas canvas = new Canvas();
                canvas.setBitmap(replaceBitmap);
                canvas.drawRect(0, 0, printWidth, printHeight, paintWhite);
                canvas.drawBitmap(scaledBitmap, 0, 0, paint);

                if(scaledBitmap.hashCode() != bitmap.hashCode()) {
                    scaledBitmap.recycle();
                }

                ByteBuffer buf = ByteBuffer.allocate(printWidth*printHeight*2);
                replaceBitmap.copyPixelsToBuffer(buf);

                if(bitmap.hashCode() != replaceBitmap.hashCode()) {
                    replaceBitmap.recycle();
                }

                buf.position(0);

                intBytes = byteBuffer2Bytes(buf.array(), buf.remaining(), printWidth, printHeight);
                buf.clear();
            }
        } catch (UnsatisfiedLinkError e) {
            // OpenCV is not available
            return null;
        } catch (Exception e) {
            return null;
        }

        return intBytes;
    }


    /**
     * Returns a new bitmap with black-or-white pixels, diffusing each pixel's residual to its
     * right and lower neighbours with weights 7, 3, 5 and 1 over 16; threshold is a percentage.
     */
    public static Bitmap floydSteinberg(Bitmap bitmap, int threshold){
        Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        int ditherFactor = 16;

        // The percentage becomes a gray level: 50 gives 127.
        threshold = threshold * 255 / 100;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int grey1,grey2,greyT;
        int x, y;
        // source rows indexed [y][x], accumulated errors indexed [x][y]
        int[][] greyPixel1 = new int[height][width];
        int[][] greyPixel2 = new int[width][height];
        int[] pix = new int[width * height];
        int greyErr;
        int greyVal;
        bitmap.getPixels(pix,0, width,0,0, width, height);

        // The last row is never loaded, and the main loop never reads it.
        for (y =0; y<height-1; y++){
            bitmap.getPixels(greyPixel1[y],0, width,0,y, width,1);
        }

        // The last row and the first and last columns are skipped so x-1, x+1 and y+1 stay in
        // range; those pixels keep their original colors from pix.
        for (y=0;y<height-1;y++){
            for (x =1;x<width-1;x++) {
                greyT = greyPixel1[y][x];
                grey1 = ((greyT>>24)&0xFF);
                grey2 = (int)((greyT>>16&0xFF)*0.2126+(greyT>>8&0xFF)*0.7152+(greyT&0xFF)*0.0722);
                greyErr = greyPixel2[x][y];
                // Below the threshold the pixel turns black and its whole value is carried on:
                // gray 100 with no error at threshold 127 gives black and sends 100*7/16 = 43 to
                // the right.
                if ((grey2+greyErr)<threshold) {
                    greyVal = (grey2+greyErr);
                    greyErr = 0;
                }
                else {
                    greyVal=(grey2+greyErr)-255;
                    greyErr=255;
                }
                greyPixel2[x+1][y]+=greyVal*7/ditherFactor;
                greyPixel2[x-1][y+1]+=greyVal*3/ditherFactor;
                greyPixel2[x][y+1]+=greyVal*5/ditherFactor;
                greyPixel2[x+1][y+1]+=greyVal/ditherFactor;
                // The source alpha is kept; only the color becomes 0 or 255.
                pix[x +y*width]= Color.argb(grey1,greyErr,greyErr,greyErr);
            }
        }
        ret.setPixels(pix, 0, width, 0, 0, width, height);

        return ret;
    }

    /**
     * Expands RGB_565 pixels into four bytes each; capacity must equal printWidth*printHeight*2
     * for the output to fill exactly.
     */
    private static byte[] byteBuffer2Bytes(byte[] intBytes, int capacity, int printWidth, int printHeight) {
        int bytesPerPix = 4;
        byte[] byteBitmap = new byte[printWidth * printHeight * bytesPerPix];

        for (int i = 0, j = 0; i < capacity; i += 2) {
            int b;

            // Each pixel is read as two bytes, low byte first.
            int c = (((int)intBytes[i + 1] & 0xff) << 8) | ((int)intBytes[i] & 0xff);

            int r = (c & 0xf800) >> 11;
            int g = (c & 0x07e0) >> 5;
            b = c & 0x001f;

            // Adding half a step centers the value: full red 31 becomes 31*8+4 = 252, full green
            // 63 becomes 63*4+2 = 254.
            byteBitmap[j++] = (byte)((r << 3) + 4);
            byteBitmap[j++] = (byte)((g << 2) + 2);
            byteBitmap[j++] = (byte)((b << 3) + 4);
            byteBitmap[j++] = (byte)0xff;
        }
        return byteBitmap;
    }

    /**
     * Replaces channels 0..2 of every pixel with BT.709 luma and optionally equalizes the
     * histogram; alpha is left untouched.
     */
    private static void convertToGray(byte[] bitmap, int printWidth, int printHeight, boolean doHistogramFlattening) {
        int r, g, b;
        int retT;
        byte ret;
        int bytesPerPix = 4;

        // create grayscale histogram
        int[] hist = new int[256];

        for(int y=0; y<printHeight; y++) {
            for(int x=0; x<printWidth; x++) {
                int ofst = (y * printWidth + x) * bytesPerPix;
                r = (int)bitmap[ofst] & 0xff;
                g = (int)bitmap[ofst + 1] & 0xff;
                b = (int)bitmap[ofst + 2] & 0xff;
                // ITU-R BT.709
                retT = (int)((double)r*0.2125 + (double)g*0.7154 + (double)b*0.0721);
                ret = (byte)retT;
                bitmap[ofst] = ret;
                bitmap[ofst + 1] = ret;
                bitmap[ofst + 2] = ret;
                // Counted per gray level for the equalization pass below.
                hist[ret & 0xff]++;
            }
        }

        // histogram flattening
        if(doHistogramFlattening) {
            // Maps cumulative counts to 0..255: with 100 pixels the factor is 2.55, so a level
            // whose cumulative count is 50 becomes round(127.5) = 128.
            float valueCoefficient = (float)(255.0/(printWidth*printHeight));

            // pdf to cdf (cumulative distribution function)
            for(int i=1; i<hist.length; i++) {
                hist[i] += hist[i - 1];
            }

            for(int y=0; y<printHeight; y++) {
                for(int x=0; x<printWidth; x++) {
                    int ofst = (y * printWidth + x) * bytesPerPix;
                    // flattened value
                    int value = hist[bitmap[ofst] & 0xff];
                    float value255 = value * valueCoefficient;

                    retT = Math.round(value255);
                    // The cap keeps rounding error from wrapping past 255 when stored as a byte.
                    if(retT > 255) {
                        ret = (byte)0xff;
                    } else {
                        ret = (byte)retT;
                    }

                    bitmap[ofst] = ret;
                    bitmap[ofst + 1] = ret;
                    // Channel 0 already holds the new value, so copying it keeps all three
                    // channels equal.
                    bitmap[ofst + 2] = bitmap[ofst];
                }
            }
        }
    }

    /**
     * Quantizes channel 0 left to right and top to bottom and spreads the error to unvisited
     * neighbours; errorType 2 gives four levels, 3 gives eight, and any other value gives black or
     * white at 128.
     */
    private static void makeDiffusionImageData(byte[] bitmap, int printWidth, int printHeight, int errorType) {
        int bytesPerPix = 4;

        for(int y=0; y<printHeight; y++) {
            for(int x=0; x<printWidth; x++) {
                int ofst = (y * printWidth + x) * bytesPerPix;
                int value = (int)bitmap[ofst] & 0xff;
                double diffused;

                // DDM
                final int threshold = 128;
                int newValue;
                // For example, value 100 becomes 255 or 0 under binary, 96 under errorType 2 and
                // 112 under errorType 3.
                if(errorType == 1) {
                    newValue = (value >= threshold)? 255 : 0;
                } else if(errorType == 2) {
                    int valuePart = value / 64;
                    newValue = valuePart * 64 + 32;
                } else if(errorType == 3) {
                    int valuePart = value / 32;
                    newValue = valuePart * 32 + 16;
                } else {
                    newValue = (value >= threshold)? 255 : 0;
                }
                // The error is signed: value 100 quantized to 96 leaves +4, adding 1.75 (rounded
                // to 2) to the right neighbour.
                int err = value - newValue;
                bitmap[ofst] = (byte)newValue;
                // Only channel 0 of each neighbour is changed, since that is the channel read when
                // the neighbour is visited.
                if(x + 1 < printWidth) {
                    ofst = (y * printWidth + (x + 1)) * bytesPerPix;
                    diffused = ((int)bitmap[ofst] & 0xff) + err * 7.0/16.0;
                    // Results are clamped to 0..255 before being stored back as a byte.
                    if(diffused < 0) {
                        value = 0;
                    } else if(diffused >= 0 && diffused < 255) {
                        value = (int)Math.round(diffused);
                    } else {
                        value = 255;
                    }
                    bitmap[ofst] = (byte)value;
                }
                // The down-left share is applied only when x is at least 2.
                if(y + 1 < printHeight && x - 1 > 0) {
                    ofst = ((y+1) * printWidth + (x - 1)) * bytesPerPix;
                    diffused = ((int)bitmap[ofst] & 0xff) + err * 3.0/16.0;
                    if(diffused < 0) {
                        value = 0;
                    } else if(diffused >= 0 && diffused < 255) {
                        value = (int)Math.round(diffused);
                    } else {
                        value = 255;
                    }
                    bitmap[ofst] = (byte)value;
                }
                if(y + 1 < printHeight) {
                    ofst = ((y + 1) * printWidth + x) * bytesPerPix;
                    diffused = ((int)bitmap[ofst] & 0xff) + err * 5.0/16.0;
                    if(diffused < 0) {
                        value = 0;
                    } else if(diffused >= 0 && diffused < 255) {
                        value = (int)Math.round(diffused);
                    } else {
                        value = 255;
                    }
                    bitmap[ofst] = (byte)value;
                }
                if(y + 1 < printHeight && x + 1 < printWidth) {
                    ofst = ((y + 1) * printWidth + (x + 1)) * bytesPerPix;
                    diffused = ((int)bitmap[ofst] & 0xff) + err * 1.0/16.0;
                    if(diffused < 0) {
                        value = 0;
                    } else if(diffused >= 0 && diffused < 255) {
                        value = (int)Math.round(diffused);
                    } else {
                        value = 255;
                    }
                    bitmap[ofst] = (byte)value;
                }
                // write pixel
                ofst = (y * printWidth + x) * bytesPerPix;
                // ofst was moved to the neighbours, so the current pixel is addressed again before
                // all three channels get the quantized value.
                bitmap[ofst] = (byte)newValue;
                bitmap[ofst + 1] = (byte)newValue;
                bitmap[ofst + 2] = (byte)newValue;
            }
        }
    }

    /**
     * Returns 1 (print) unless all three channels are strictly above the percentage threshold: at
     * 50 the cut is 127, so gray 127 prints and 128 does not.
     */
    private static byte getMonoDot(byte r, byte g, byte b, int threshold) {
        threshold = threshold*255/100;
        int rI = byte2Int(r);
        int gI = byte2Int(g);
        int bI = byte2Int(b);
        byte monoDot = ((rI > threshold && gI > threshold && bI > threshold)? (byte)0 : (byte)1);
        return monoDot;
    }

    /**
     * Packs the image into ESC * strips of mode rows; each strip is followed by a paper feed of
     * the same height, and rows below the image are padded blank.
     */
    private static byte[] makeMonoImageData(byte[] bitmap,
                                            int printWidth,
                                            int printHeight,
                                            int threshold,
                                            int mode) {
        int colsN = printWidth;
        int rowsN = printHeight / mode;
        if(printHeight% mode != 0) {
            rowsN++;
        }
        // 1line bytes = header * data
        int lineByteLen = 8 + (colsN * (mode / 8));
        // The fixed 8 bytes are the 5-byte ESC * header and the 3-byte ESC J trailer; 384x50 in
        // 24-dot mode gives 3 strips of 8+384*3 = 1160 bytes.
        byte [] data = new byte[lineByteLen * rowsN];
        int dataIndex = 0;

        // graphic data
        byte [] grid = new byte[mode];
        int bmpWidth = printWidth;
        int bmpHeight = printHeight;
        int ofst = 0;

        for (int row = 0; row < bmpHeight; row += mode) {
            // header
            data[dataIndex++] = 0x1b;
            data[dataIndex++] = 0x2a;
            // The third header byte selects the dot density for the strip height: 0x21 for 24
            // dots, 0x01 for 8.
            if(mode == 24) {
                data[dataIndex++] = 0x21;
            } else if(mode == 8) {
                data[dataIndex++] = 0x01;
            }
            data[dataIndex++] = (byte)(bmpWidth % 256);
            data[dataIndex++] = (byte)(bmpWidth / 256);

            // graphic
            for (int col = 0; col < bmpWidth; ++col) {
                for (int i = 0; i < mode; ++i) {
                    // Rows past the image bottom in the last strip stay blank.
                    if(row+i < printHeight) {
                        ofst = ((row+i) * bmpWidth + col)*4;
                        grid[i] = getMonoDot(bitmap[ofst],
                                bitmap[ofst+1],
                                bitmap[ofst+2],
                                threshold);
                    } else {
                        grid[i] = 0;
                    }
                }
                // Each column becomes mode/8 bytes, with the topmost dot of each group of eight in
                // the high bit.
                for (int m = 0; m < mode/8; ++ m) {
                    data[dataIndex++] = (byte)((grid[0 + m*8] == 1 ?       0x80 : 0x00)
                            | (grid[1 + m*8] == 1 ? ( 0x40>> 0) : 0x00)
                            | (grid[2 + m*8] == 1 ? ( 0x20>> 0) : 0x00)
                            | (grid[3 + m*8] == 1 ? ( 0x10>> 0) : 0x00)
                            | (grid[4 + m*8] == 1 ? ( 0x08>> 0) : 0x00)
                            | (grid[5 + m*8] == 1 ? ( 0x04>> 0) : 0x00)
                            | (grid[6 + m*8] == 1 ? ( 0x02>> 0) : 0x00)
                            | (grid[7 + m*8] == 1 ? ( 0x01>> 0) : 0x00));
                }
            }
            // ESC J feeds by the strip height, 24 or 8 dots, so the next strip starts right below.
            data[dataIndex++] = 0x1b;
            data[dataIndex++] = 0x4a;
            if(mode == 24) {
                data[dataIndex++] = 0x18;
            } else if(mode == 8) {
                data[dataIndex++] = 0x08;
            } else {
                continue;
            }
        }
        return data;
    }

    /**
     * Rounds up to whole bytes: 385 dots need 49.
     */
    private static int bytesOfWidth(int printWidth) {
        int width = printWidth / 8;
        if(printWidth % 8 != 0) {
            width++;
        }
        return width;
    }

    /**
     * Packs rows one bit per dot, high bit first, each row padded to whole bytes; with
     * includeHeader the 8-byte GS v 0 header is written first.
     */
    private static byte[] makeMonoGsvData(byte[] bitmap,int printWidth, int printHeight, int threshold, boolean includeHeader) {
        int r, g, b;
        // The percentage becomes a gray level: 50 gives (int)127.5 = 127, and a pixel is blank
        // only if every channel is at least that level.
        threshold = (int)(threshold*255.0/100.0);
        int width = bytesOfWidth(printWidth);
        int arraySize;
        if(includeHeader) {
            arraySize = width*printHeight + 8;
        } else {
            arraySize = width*printHeight;
        }
        byte[] data = new byte[arraySize];
        int byteCount = 0;
        int dotCount = 0;
        int bytesPerPix = 4;

        // The header is GS v 0 with mode 0, followed by the little-endian width in bytes and
        // height in dots.
        if(includeHeader) {
            data[byteCount++] = 0x1d;
            data[byteCount++] = 0x76;
            data[byteCount++] = 0x30;
            data[byteCount++] = 0x00;
            data[byteCount++] = (byte)(width%256);      // xL
            data[byteCount++] = (byte)(width/256);      // xH
            data[byteCount++] = (byte)(printHeight%256);       // yL
            data[byteCount++] = (byte)(printHeight/256);       // yH
        }
        int ofst;
        for(int y=0; y<printHeight; y++) {
            dotCount = 0;
            for(int x=0; x<printWidth; x++) {
                ofst = (y * printWidth + x) * bytesPerPix;
                r = (int)bitmap[ofst] & 0xff;
                g = (int)bitmap[ofst + 1] & 0xff;
                b = (int)bitmap[ofst + 2] & 0xff;
                // a zero threshold prints every dot
                byte monoDot = (threshold != 0 && r >= threshold && g >= threshold && b >= threshold) ? (byte)0 : (byte)1;
                // The new array starts zeroed, so ORing sets only the dots that print.
                data[byteCount] |= (byte)(monoDot << (7 - (x % 8)));

                // dotCount counts bits placed in the current byte; the eighth bit moves byteCount
                // to the next byte.
                if(dotCount == 7) {
                    byteCount++;
                    dotCount = 0;
                } else {
                    dotCount++;
                }
            }
            // A partly filled byte ends the row, so each row starts on a byte boundary: 10 dots
            // use 2 bytes per row.
            if(dotCount != 0) {
                byteCount++;
            }
        }
        return data;
    }

    /**
     * Writes the bitmap as a PNG to strFilePath+filename, creating the directories first; the two
     * strings are joined directly, so strFilePath must end with a separator.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, String filename) {
        File file = new File(strFilePath);
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(strFilePath+filename);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            //画像をPNG形式で出力
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Failures are printed, not thrown, so callers get no signal that nothing was written.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bytes must supply at least width*height*4 bytes in ARGB_8888 memory order, the same
     * four-byte layout byteBuffer2Bytes builds.
     */
    public static void SaveBitmapToFileCache(byte[] bytes, int width, int height, String strFilePath, String filename) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        bitmap.copyPixelsFromBuffer(buf);
        SaveBitmapToFileCache(bitmap, strFilePath, filename);
    }

    /*
     * Utility method
     */
    static int byte2Int(byte byteValue) {
        // Reads the byte as unsigned: (byte)0xC8 gives 200, not -56.
        int intValue = (int)byteValue & 0xff;
        return intValue;
    }
}
