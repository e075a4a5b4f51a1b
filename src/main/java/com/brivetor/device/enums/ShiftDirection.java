package com.brivetor.device.enums;

/**
* Indicates the direction to shift the cursor when printing text.
**/
public enum ShiftDirection {
    /** Indicates the direction to shift the cursor is to the left. **/
    LEFT,
    /** Indicates the direction to shift the cursor is to the right. **/
    RIGHT,
    /** Indicates the direction to shift the cursor is to the home position on the current line. **/
    HOME
}
