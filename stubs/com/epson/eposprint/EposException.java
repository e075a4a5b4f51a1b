// Stand-in for com.epson.eposprint.EposException of Epson's ePOS-Print SDK (closed, not served by any registry).
package com.epson.eposprint;

public class EposException extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_OPEN = 2;
    public static final int ERR_ILLEGAL = 6;

    private final int errorStatus;

    public EposException(int errorStatus) {
        super("EposException " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
