// Stand-in for the built-in printer service that Sunmi's printer library binds to of Sunmi's printer library (closed, not served by any registry).
// No printer is driven: what it is asked to print is kept as readable lines (getPrinted: "TEXT:...", "BITMAP:WxH",
// "RAW:<hex>", "ALIGN:n", "FEED:n", "CUT", "LCD_BITMAP:WxH", "LCD:n") and every callback is answered with success.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingPrinterService implements SunmiPrinterService {
    static final RecordingPrinterService INSTANCE = new RecordingPrinterService();

    private final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private RecordingPrinterService() {
    }

    /** Everything sent to the built-in printer and its LCD so far, oldest first. */
    public static List<String> getPrinted() {
        synchronized (INSTANCE.printed) {
            return new ArrayList<>(INSTANCE.printed);
        }
    }

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        printed.add("RAW:" + hex);
        done(callback);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        printed.add("ALIGN:" + alignment);
        done(callback);
    }

    @Override
    public void printText(String text, ICallback callback) throws RemoteException {
        printed.add("TEXT:" + text);
        done(callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        printed.add("BITMAP:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        done(callback);
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        printed.add("FEED:" + n);
        done(callback);
    }

    @Override
    public void cutPaper(ICallback callback) throws RemoteException {
        printed.add("CUT");
        done(callback);
    }

    @Override
    public void sendLCDCommand(int flag) throws RemoteException {
        printed.add("LCD:" + flag);
    }

    @Override
    public void sendLCDBitmap(Bitmap bitmap, ILcdCallback callback) throws RemoteException {
        printed.add("LCD_BITMAP:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
