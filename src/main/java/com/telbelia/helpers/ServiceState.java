package com.telbelia.helpers;

/**
 * State of an AEVI service as seen from the calling application.
 */
public enum ServiceState {
    AVAILABLE,
    NOT_INSTALLED,
    MORE_THAN_ONE_INSTALLED,
    NO_PERMISSION
}
