package com.zenrovia.mpos.sdk.device.error;

/**
 * Handle exception during the communication with the dongle
 */
public class DongleDeviceException extends Exception {
    /**
     * Null when the exception is built with a message-only constructor.
     */
    private DongleDeviceCodeException code;

    /**
     * Initialize with a specific exception code
     * @param code
     * @param message
     */
    public DongleDeviceException(DongleDeviceCodeException code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Leaves getCode() returning null.
     */
    public DongleDeviceException(String message) {
        super(message);
    }

    public DongleDeviceException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DongleDeviceCodeException getCode() {
        return code;
    }

    public enum DongleDeviceCodeException {
        DEVICE_NOT_FOUND,
        DONGLE_DEVICE_INIT_ERROR;
    }
}
