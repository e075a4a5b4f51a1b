package com.brivetor.device.enums;

/**
* Indicates the specific Elo Platform.
**/
public enum EloPlatform {
    /** PayPoint 1 **/
    PAYPOINT_1,

    /** PayPoint 1 refresh **/
    PAYPOINT_REFRESH,

    /** PayPoint 2 **/
    PAYPOINT_2,

    /** i-Series 1 **/
    I_SERIES_1,

    /** i-Series 2 **/
    I_SERIES_2,

    /**
     * Mobile
     */
    AECM,

    /**
     * Traditional Android green puck
     */
    PUCK
}
