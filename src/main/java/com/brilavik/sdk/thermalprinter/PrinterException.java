package com.brilavik.sdk.thermalprinter;

/**
 * Error raised by the printer SDK. The error code is the SDK's negative status number (for
 * example -12 "Port closed.", -9999 "Parameter is invalid."), the message its text.
 */
public class PrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The error code. */
    private final int mErrorCode;

    /**
     * Instantiates a new printer exception.
     *
     * @param errorCode the error code
     * @param message   the error message
     */
    public PrinterException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
