/*
 * Unchecked exception for the USB serial driver, with the usual constructors for a message, a
 * cause, both or neither.
 */
package com.bixolon.usbserial.driver;

public class UsbSerialRuntimeException extends RuntimeException {
    public UsbSerialRuntimeException() {
        super();
    }
    public UsbSerialRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public UsbSerialRuntimeException(String detailMessage) {
        super(detailMessage);
    }
    public UsbSerialRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
