// Stand-in for com.pax.dal.IPrinter of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    void spaceSet(byte wordSpace, byte lineSpace) throws PrinterDevException;

    void leftIndent(int indent) throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void printStr(String str, String charset) throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    void cutPaper(int mode) throws PrinterDevException;

    int start() throws PrinterDevException;
}
