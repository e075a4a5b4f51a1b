package com.sylavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sylavex.common.nepsa.utils.SylavexLogger;

/**
 * Receives the answer to a USB permission request and wakes the thread waiting on this receiver
 * (the same as UsbCardReaderPermissionReceiver, for the helpers outside this package).
 */
public final class UsbPermissionReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if ("com.sylavex.mpos.USB_PERMISSION".equals(intent.getAction())) {
			synchronized (this) {
				final UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					SylavexLogger.sylavexLogger.info("permission granted for USB device: " + usbDevice);
				} else {
					SylavexLogger.sylavexLogger.info("permission denied for USB device: " + usbDevice);
				}
				notify();
			}
		}
	}
}
