/*
 * Extends the unsupported-method exception with the name of the rejected argument and its value as
 * text; both are set once by the constructor and read back through getValueName and getValue.
 */
package com.brivetor.device.exceptions;

/**
 * A peripheral method was called with a value the peripheral does not support.
 */
public class UnsupportedPeripheralMethodValueException extends UnsupportedPeripheralMethodException {
    private String valueName;
    private String value;

    public UnsupportedPeripheralMethodValueException(String message, String peripheralName, String methodName,
                                                     String valueName, String value) {
        super(message, methodName, peripheralName);
        this.valueName = valueName;
        this.value = value;
    }

    public String getValueName() {
        return valueName;
    }

    public String getValue() {
        return value;
    }
}
