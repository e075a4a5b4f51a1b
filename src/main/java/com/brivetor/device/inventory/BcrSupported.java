package com.brivetor.device.inventory;

/**
 * Public name of each reader type recognized by BcrDevice.
 */
public enum BcrSupported {
    /** Numa barcode reader. **/
    NUMA,
    /** Honeywell N3680 barcode reader. **/
    HONEYWELL_N3680;
}
