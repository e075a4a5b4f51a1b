package com.brivetor.device.exceptions;

/**
* The UnsupportedPeripheralMethodException is thrown if a method in a peripheral class is not supported on the Elo
* hardware being run in.
**/
public class UnsupportedPeripheralMethodException extends Exception {
    private String methodName;
    private String peripheralName;

    /**
     * Both the method and peripheral names are kept as given, so handlers can tell which call
     * failed on which device.
     */
    public UnsupportedPeripheralMethodException(String message, String methodName, String peripheralName) {
        super(message);
        this.methodName = methodName;
        this.peripheralName = peripheralName;
    }

    public String getPeripheralName() {
        return peripheralName;
    }

    public String getMethodName() {
        return methodName;
    }
}
