package com.brivetor.device.exceptions;

/**
* The UnsupportedPeripheralException is thrown if a peripheral is not supported on the Elo hardware being run in.
**/
public class UnsupportedPeripheralException extends Exception {
    /**
     * Holds the peripheral name given by the thrower, unchecked.
     */
    private String peripheralName;

    public UnsupportedPeripheralException(String message, String peripheralName) {
        super(message);
        this.peripheralName = peripheralName;
    }

    public String getPeripheralName() {
        return peripheralName;
    }
}
