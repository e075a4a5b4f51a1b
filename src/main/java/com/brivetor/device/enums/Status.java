package com.brivetor.device.enums;

/**
* Indicates whether a feature is enabled, disabled or in an unknown state.
**/
public enum Status {
    /**
     * UNKNOWN covers features whose state cannot be determined.
     */
    DISABLED, ENABLED, UNKNOWN
}
