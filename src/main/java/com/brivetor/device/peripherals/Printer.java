/*
 * Declares the receipt printer calls that set text style, print text, raw bytes, images and
 * barcodes, feed paper and report whether paper is present.
 */
package com.brivetor.device.peripherals;

import android.graphics.Bitmap;

import com.brivetor.device.enums.Alignment;
import com.brivetor.device.enums.Language;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodException;

import java.io.IOException;

/**
 * Receipt printer of an Elo platform.
 */
public interface Printer {

    void setBold(boolean bold);

    void setAlignment(Alignment alignment);

    /**
     * setLanguage and setChineseMode declare UnsupportedPeripheralMethodException, so a printer
     * may reject either one and callers must handle it.
     */
    void setLanguage(Language language) throws UnsupportedPeripheralMethodException;

    void setChineseMode(boolean chineseMode) throws UnsupportedPeripheralMethodException;

    void setFontSize(int width, int height);

    void print(String text);

    void print(byte[] data);

    void printImage(Bitmap bitmap, int width, int height, int x, int y);

    void feed(int lines);

    void printBarcode(String barcode, boolean barcodeBelow, int width, int height);

    /**
     * Declares IOException, so asking for the paper state can fail rather than answer.
     */
    boolean hasPaper() throws IOException;

    void setBaudRate(int baudRate);

    void setPrinterPath(String path);
}
