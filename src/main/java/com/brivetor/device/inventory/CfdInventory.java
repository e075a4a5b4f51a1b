/*
 * Records whether the platform has a built-in customer facing display and reports its kind;
 * attached USB devices add nothing here.
 */
package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brivetor.device.enums.EloPlatform;

class CfdInventory {
    private Context context;
    private CfdDevice cfdDevice;
    private static final String TAG = CfdInventory.class.getSimpleName();

    CfdInventory(Context context) {
        this.context = context;
    }

    void clearInventory() {
        cfdDevice = null;
    }

    void collectUsbDevice(UsbDevice usbDevice) {
    }

    /**
     * PayPoint 1, its refresh and PayPoint 2 get the two line display; every other platform leaves
     * the field untouched, so after clearInventory it stays null and hasCfd returns false.
     */
    void collectPlatformDevice(EloPlatform eloPlatform) {
        switch (eloPlatform) {
            case PAYPOINT_1:
            case PAYPOINT_REFRESH:
            case PAYPOINT_2:
                cfdDevice = CfdDevice.TWO_LINE;
               break;
            case I_SERIES_1:
            case I_SERIES_2:
            case AECM:
                break;
            default:
                break;
        }
    }

    boolean hasCfd() {
        return (cfdDevice != null);
    }

    CfdSupported getDeviceType() {
        return (cfdDevice != null) ? cfdDevice.getDeviceType() : null;
    }
}
