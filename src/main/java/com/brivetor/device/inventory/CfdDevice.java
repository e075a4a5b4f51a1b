/*
 * Maps each customer facing display kind to the public CfdSupported value that CfdInventory
 * reports through getDeviceType.
 */
package com.brivetor.device.inventory;

/**
* Contains capabilities of all current customer facing displays.
**/
enum CfdDevice {
    TWO_LINE(CfdSupported.TWO_LINE) {
    };

    private CfdSupported deviceType;

    CfdDevice(CfdSupported deviceType) {
        this.deviceType = deviceType;
    }

    CfdSupported getDeviceType() {
        return deviceType;
    }

    static CfdDevice findDevice(int productId) {
        return null;
    }
}
