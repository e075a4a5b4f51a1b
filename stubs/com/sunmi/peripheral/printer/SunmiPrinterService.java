// Stand-in for com.sunmi.peripheral.printer.SunmiPrinterService (AIDL interface of the built-in printer) of Sunmi's printer library (closed, not served by any registry).
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface SunmiPrinterService {
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    void sendLCDCommand(int flag) throws RemoteException;

    void sendLCDBitmap(Bitmap bitmap, ILcdCallback callback) throws RemoteException;
}
