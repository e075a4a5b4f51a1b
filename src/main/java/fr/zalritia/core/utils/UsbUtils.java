/*
 * Lists USB devices from the system UsbManager, finds one by serial number and forwards permission
 * requests to the shared USB helper with the general logger.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.List;

public class UsbUtils {

    public static UsbManager getManager(){
        return (UsbManager) CommonsCore.getContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Copies the manager's device map values into a new list. Any exception is printed and yields
     * an empty list, so callers never get null.
     */
    public static List<UsbDevice> getPairedDevices() {
        try {
            return new ArrayList<UsbDevice>(getManager().getDeviceList().values());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Devices without a serial number are skipped. Returns null when nothing matches.
     */
    public static UsbDevice getPairedDeviceBySerialNumber(String usdIdent) {
        for (UsbDevice dev : getPairedDevices()) {
            if (dev.getSerialNumber() != null && dev.getSerialNumber().equals(usdIdent)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Passes Log_Dev.general as the logger for the delegated request.
     */
    public static void askPermission(Context context, UsbDevice usbDevice, fr.zalritia.tpe.utils.Utils.USBUtils.UsbReceiver.USBPermissionListener permissionListener){
        fr.zalritia.tpe.utils.Utils.USBUtils.askPermission(context, usbDevice, Log_Dev.general, permissionListener);
    }

}
