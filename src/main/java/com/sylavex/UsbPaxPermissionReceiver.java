/*
 * Receives the USB permission broadcast that requestPermission asks for and logs whether it was
 * granted or denied. It then wakes the thread blocked in requestPermission by notifying on itself,
 * the same object stored as permissionReceiver.
 */
package com.sylavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sylavex.common.nepsa.utils.SylavexLogger;

final class UsbPaxPermissionReceiver extends BroadcastReceiver {

    private UsbPaxConnection connection;

    UsbPaxPermissionReceiver(UsbPaxConnection owner) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the action is checked; intents with other actions are ignored.
        if (intent.getAction().equals("com.sylavex.mpos.USB_PERMISSION")) {
            // notify() needs this object's monitor, and taking it also waits until
            // requestPermission has entered wait(), so the wake-up cannot arrive too early.
            synchronized (this) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    SylavexLogger.sylavexLogger.info("[USB PAX THREAD] permission granted for USB device: " + usbDevice);
                } else {
                    SylavexLogger.sylavexLogger.info("[USB PAX THREAD] permission denied for USB device: " + usbDevice);
                }
                // wake up the thread waiting for the permission answer
                notify();
                return;
            }
        }
    }
}
