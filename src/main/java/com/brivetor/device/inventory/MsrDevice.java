/*
 * Lists the known magnetic stripe readers with the USB vendor ID each is recognized by and the
 * public type it reports.
 */
package com.brivetor.device.inventory;

/**
* Contains capabilities of all current Msrs.
**/
enum MsrDevice {
    MAGTEK(0x0801, MsrSupported.MAGTEK) {
    };

    private int vendorId;
    private int deviceId;
    private MsrSupported deviceType;

    MsrDevice(int vendorId, MsrSupported deviceType) {
        this(vendorId, -1, deviceType);
    }

    MsrDevice(int vendorId, int deviceId, MsrSupported deviceType) {
        this.vendorId = vendorId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Linear scan that returns the first constant whose vendor ID matches, or null when none does;
     * the device ID is not consulted.
     */
    static MsrDevice findDevice(int vendorId) {
        for (MsrDevice msr : values()) {
            if (msr.vendorId == vendorId)
                return msr;
        }
        return null;
    }

    MsrSupported getDeviceType() {
        return deviceType;
    }
}
