// Stand-in for com.sunmi.peripheral.printer.InnerPrinterCallback of Sunmi's printer library (closed, not served by any registry).
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();

    void connected(SunmiPrinterService service) {
        onConnected(service);
    }

    void disconnected() {
        onDisconnected();
    }
}
