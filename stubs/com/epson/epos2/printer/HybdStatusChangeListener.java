// Stand-in for com.epson.epos2.printer.HybdStatusChangeListener of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2.printer;

public interface HybdStatusChangeListener {
    void onHybdStatusChange(HybridPrinter hybridPrinter, int event);
}
