package com.telbelia.helpers;

/**
 * Reason why an API of the payment application cannot be used (an empty set of statuses means usable).
 * The payment application reports them by name.
 */
public enum ApiStatus {
    INCOMPATIBLE,
    DISABLED
}
