package com.brivetor.device.enums;

/**
* The BeepType enumeration specifies the type of beep to sound when performing
* a test of the specified peripheral.
**/
public enum BeepType {
    /** Indicates this is a success beeper. **/
    SUCCESS,
    /** Indicates this is a error beeper. **/
    ERROR
}
