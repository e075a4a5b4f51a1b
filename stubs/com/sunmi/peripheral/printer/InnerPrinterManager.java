// Stand-in for com.sunmi.peripheral.printer.InnerPrinterManager of Sunmi's printer library (closed, not served by any registry).
// Binding hands the callback a printer service stand-in (RecordingPrinterService) at once; unbinding reports it gone.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context or callback is null");
        }
        callback.connected(RecordingPrinterService.INSTANCE);
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context or callback is null");
        }
        callback.disconnected();
    }
}
