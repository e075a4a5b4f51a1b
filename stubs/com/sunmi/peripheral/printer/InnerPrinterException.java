// Stand-in for com.sunmi.peripheral.printer.InnerPrinterException of Sunmi's printer library (closed, not served by any registry).
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
