package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brivetor.device.enums.EloPlatform;

class CashDrawerInventory {
    private Context context;
    private CashDrawerDevice cashDrawerDevice;
    private static final String TAG = CashDrawerInventory.class.getSimpleName();
    /**
     * Built-in drawers count as one even behind a printer.
     */
    private boolean isBuiltIn;
    private boolean isOpenSenseLevelSettable;
    private int numCashDrawers;

    CashDrawerInventory(Context context) {
        this.context = context;
    }

    /**
     * isBuiltIn and the sense flag survive a clear, since collectPlatformDevice sets them again.
     */
    void clearInventory() {
        cashDrawerDevice = null;
        numCashDrawers = 0;
    }

    /**
     * USB cash drawers are not collected here; they are added when an external printer is collected.
     **/
    void collectUsbDevice(UsbDevice usbDevice) {
    }

    void collectPlatformDevice(EloPlatform eloPlatform) {
        // PayPoint 2 reports one built-in drawer but sets no device, so hasCashDrawer stays false
        // until a printer adds one.
        switch (eloPlatform) {
            case PAYPOINT_1:
            case PAYPOINT_REFRESH:
                cashDrawerDevice = CashDrawerDevice.GENERIC_VIA_GPIO;
                numCashDrawers = 1;
                isBuiltIn = true;
                isOpenSenseLevelSettable = false;
                break;
            case PAYPOINT_2:
                numCashDrawers = 1;
                isBuiltIn = true;
                isOpenSenseLevelSettable = false;
                break;
            case I_SERIES_1:
            case I_SERIES_2:
            case AECM:
            default:
                isBuiltIn = false;
                isOpenSenseLevelSettable = true;
                break;
        }
    }

    /**
     * Marks the drawer as printer driven, replacing any GPIO drawer. For example, a printer
     * supporting 2 drawers gives 2 on an i-Series, but 1 on a built-in platform.
     */
    void addCashDrawerDevice(int numCashDrawersSupported) {
        cashDrawerDevice = CashDrawerDevice.GENERIC_VIA_PRINTER;
        if (isBuiltIn)
            numCashDrawers = 1;
        else
            numCashDrawers = numCashDrawersSupported;
    }

    boolean hasCashDrawer() {
        return (cashDrawerDevice != null);
    }

    CashDrawerSupported getDeviceType() {
        return (cashDrawerDevice != null) ? cashDrawerDevice.getDeviceType() : null;
    }

    int getNumCashDrawers() {
        return numCashDrawers;
    }

    boolean isBuiltIn() {
        return isBuiltIn;
    }

    /**
     * Returns true if the sense level can be set for any of the cash drawer interfaces.
     */
    boolean isOpenSenseLevelSettable() { return isOpenSenseLevelSettable; }

    /**
     * Returns true if the cash drawer interface state can be read for any cash drawers.
     **/
    boolean isStateReadable() {
        return true;
    }
}
