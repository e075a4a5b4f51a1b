package com.telbelia.payment;

/**
 * State of the payment application, as given in its configuration.
 */
public enum ApplicationState {
    AVAILABLE,
    BUSY,
    UNAVAILABLE
}
