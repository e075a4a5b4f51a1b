package com.brivetor.device.enums;

/**
* Indicates whether reading is started by a trigger or happens automatically.
**/
public enum TriggerMode {
    /**
     * Two modes only; TRIGGERED needs a trigger before reading.
     */
    TRIGGERED, AUTO
}
