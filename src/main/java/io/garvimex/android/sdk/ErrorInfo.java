package io.garvimex.android.sdk;

/**
 * Errors return code.
 */
public enum  ErrorInfo {

    /**
     * No errors no warning.
     */
    SUCCESS(0),

    /**
     * The synchronization failed because the terminal did not have network connection.
     */
    NETWORK_ERROR(1),

    /**
     * The synchronization failed because of the gateway's response.
     */
    API_ERROR(2),

    /**
     * The synchronisation is waiting for the server to complete.
     */
    WAITING(3),

    /**
     * The synchronisation is processing the update
     */
    RUNNING(4),

    /**
     * The synchronization failed.
     */
    ERROR(5),

    /**
     * The synchronization failed because the cashless contract is not configured on this terminal
     * yet.
     */
    CONTRACT_NOT_CONFIGURED(6)
    ;

    /**
     * Numeric codes are stable and independent of declaration order, so entries can be reordered
     * without changing the values exchanged.
     */
    private final int value;

    ErrorInfo(final int value) {
        this.value = value;
    }

    /**
     * Retrieves the integer value for the ErrorInfo.
     *
     * @return the integer value
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Get the ErrorInfo corresponding to its value.
     *
     * @param value the value of the ErrorInfo
     * @return the ErrorInfo or null if the value does not match any of them
     */
    public static ErrorInfo fromValue(final int value) {
        // Linear scan over all constants; fine for this small set, and the first match wins if two
        // constants ever share a value.
        for (ErrorInfo error : values()) {
            if (error.getValue() == value) {
                return error;
            }
        }
        // Unknown codes yield null rather than an exception, so callers must null-check before
        // switching on the result.
        return null;
    }

}
