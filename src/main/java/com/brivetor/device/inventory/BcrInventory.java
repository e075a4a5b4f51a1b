/*
 * Holds the barcode reader matched by USB vendor ID during an inventory pass, along with the
 * platform, and answers capability queries by delegating to the matched BcrDevice. Callers clear
 * it, store the platform, then feed it USB devices; each query gives false or null when no reader
 * was matched.
 */
package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brivetor.device.enums.BcrEnableControl;
import com.brivetor.device.enums.EloPlatform;

class BcrInventory {
    private static final String TAG = BcrInventory.class.getSimpleName();
    private Context context;
    private BcrDevice bcrDevice;
    private EloPlatform eloPlatform;

    BcrInventory(Context context) {
        this.context = context;
    }

    /**
     * Only the matched reader is reset; the stored platform stays until collectPlatformDevice
     * replaces it.
     */
    void clearInventory() {
        bcrDevice = null;
    }

    /**
     * Remembers the platform, which determines the enable control of the barcode reader.
     **/
    void collectPlatformDevice(EloPlatform eloPlatform) {
        this.eloPlatform = eloPlatform;
    }

    /**
     * Barcode readers are recognized by the vendor id of the USB device.
     **/
    void collectUsbDevice(UsbDevice usbDevice) {
        // A device with an unknown vendor ID leaves an earlier match in place, so with several
        // readers attached the last matching one wins.
        BcrDevice bcr = BcrDevice.findDevice(usbDevice.getVendorId());
        if (bcr != null)
            bcrDevice = bcr;
    }

    boolean hasBcr() {
        return (bcrDevice != null);
    }

    BcrSupported getDeviceType() {
        return (bcrDevice != null) ? bcrDevice.getDeviceType() : null;
    }

    boolean bcrSupports2d() {
        return hasBcr() && bcrDevice.supports2d();
    }

    boolean supportsKeyboardMode() {
        return hasBcr() && bcrDevice.supportsKeyboardMode();
    }

    boolean supportsVComMode() {
        return hasBcr() && bcrDevice.supportsVComMode();
    }

    boolean canSetKeyboardMode() {
        return hasBcr() && bcrDevice.canSetKeyboardMode();
    }

    boolean canSetVComMode() {
        return hasBcr() && bcrDevice.canSetVComMode();
    }

    BcrEnableControl enableControl() {
        // Resolved against the stored platform at call time, e.g. a NUMA reader on PAYPOINT_1
        // gives TOGGLE but on PAYPOINT_2 gives NONE.
        return hasBcr() ? bcrDevice.enableControl(eloPlatform) : null;
    }
}
