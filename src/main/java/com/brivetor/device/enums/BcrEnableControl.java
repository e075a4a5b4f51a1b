package com.brivetor.device.enums;

/**
* Indicates the level of enable/disable control available for the Bar Code Reader.
**/
public enum BcrEnableControl {
    /** Enabling/disabling the Bar Code Reader is not supported. **/
    NONE,
    /** Enabling/disabling the Bar Code Reader only toggles it on and off. **/
    TOGGLE,
    /** Full enable/disable control of the Bar Code Reader is available. **/
    FULL
}
