package com.brivetor.device.enums;

/**
* Indicates how a peripheral is connected.
**/
public enum ConnectionType {
    /**
     * Values name the link type only; printers report SERIAL or USB.
     */
    SERIAL, USB, BLUETOOTH
}
