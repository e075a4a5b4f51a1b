package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brivetor.device.enums.ConnectionType;
import com.brivetor.device.enums.EloPlatform;

/**
* Printer information collected from the platform and the attached USB devices.
**/
class PrinterInventory {
    private static final String TAG = PrinterInventory.class.getSimpleName();
    private Context context;
    /**
     * Null means no printer. A later USB match replaces the platform printer.
     */
    private PrinterDevice printerDevice;
    private int numCashDrawersSupported;

    PrinterInventory(Context context) {
        this.context = context;
    }

    void clearInventory() {
        printerDevice = null;
        numCashDrawersSupported = 0;
    }

    /**
     * PayPoint 1 contains an internal Rongta Printer, the other platforms have no internal printer.
     **/
    void collectPlatformDevice(EloPlatform eloPlatform) {
        // Other platforms leave the field null unless a USB printer is found.
        switch (eloPlatform) {
            // PayPoint Rev1 contains an internal Rongta Printer
            case PAYPOINT_REFRESH:
            case PAYPOINT_1:
                printerDevice = PrinterDevice.RONGTA;
                break;
            default:
                break;
        }
    }

    void collectUsbDevice(UsbDevice usbDevice) {
        PrinterDevice pd = PrinterDevice.findDevice(usbDevice.getVendorId());
        if (pd != null)
            printerDevice = pd;
    }

    boolean hasPrinter() {
        return (printerDevice != null);
    }

    PrinterSupported getDeviceType() {
        return (printerDevice != null) ? printerDevice.getDeviceType() : null;
    }

    /**
     * Indicates the number of cash drawers supported by this printer.
     *
     * @return number of the cash drawers supported by this printer.
     **/
    int numCashDrawersSupported() {
        return printerDevice.numCashDrawersSupported();
    }

    ConnectionType connectionType() {
        return hasPrinter() ? printerDevice.connectionType() : null;
    }

    /**
     * Indicates whether this printer supports Chinese mode.
     *
     * @return <code>true</code> if Chinese mode is supported otherwise Chinese mode is not supported.
     */
    boolean isChineseModeSupported() {
        return hasPrinter() && printerDevice.isChineseModeSupported();
    }

    /**
     * Indicates whether this printer supports paper out state.
     *
     * @return <code>true</code> if paper out state is supported otherwise this state is not supported.
     */
    boolean isPaperOutSupported() {
        return hasPrinter() && printerDevice.isPaperOutSupported();
    }
}
