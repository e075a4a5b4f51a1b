// Stand-in for com.epson.epos2.printer.HybdReceiveListener of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2.printer;

public interface HybdReceiveListener {
    void onHybdReceive(HybridPrinter hybridPrinter, int method, int code, String data, HybridPrinterStatusInfo status);
}
