// Stand-in for com.epson.epos2.Epos2Exception of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_DISCONNECT = 10;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
