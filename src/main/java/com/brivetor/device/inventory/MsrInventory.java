/*
 * Tracks the magnetic stripe reader found among attached USB devices during an inventory pass and
 * reports whether one exists and its type.
 */
package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brivetor.device.enums.EloPlatform;

class MsrInventory {
    private static final String TAG = MsrInventory.class.getSimpleName();
    private Context context;
    private MsrDevice msrDevice;

    MsrInventory(Context context) {
        this.context = context;
    }

    void clearInventory() {
        msrDevice = null;
    }

    /**
     * No platform supplies a built-in reader, so only collectUsbDevice can set one.
     */
    void collectPlatformDevice(EloPlatform eloPlatform) {
    }

    void collectUsbDevice(UsbDevice usbDevice) {
        // The last matching device wins; a non-matching one leaves an earlier match in place.
        MsrDevice msr = MsrDevice.findDevice(usbDevice.getVendorId());
        if (msr != null)
            msrDevice = msr;
    }

    boolean hasMsr() {
        return (msrDevice != null);
    }

    MsrSupported getDeviceType() {
        return (msrDevice != null) ? msrDevice.getDeviceType() : null;
    }
}
