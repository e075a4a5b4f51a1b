package com.brivetor.device.enums;

/** Display units for different measurements **/
public enum UnitType {
    /**
     * US and METRIC select how measurements are shown.
     */
    US,
    METRIC;
}
