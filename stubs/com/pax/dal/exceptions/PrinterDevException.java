// Stand-in for com.pax.dal.exceptions.PrinterDevException of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    private final int errCode;

    public PrinterDevException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
