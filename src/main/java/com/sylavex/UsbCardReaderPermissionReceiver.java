/*
 * Handles the answer to a USB permission request: it logs whether the device in the broadcast was
 * granted access, then wakes the thread that requested permission and waits on this receiver.
 */
package com.sylavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sylavex.common.nepsa.utils.SylavexLogger;

/**
 * 
 * This class is a receiver used to verify permission response
 *
 */
final class UsbCardReaderPermissionReceiver extends BroadcastReceiver {

	/**
	 * Owning USB client instance
	 */
	private UsbCardReaderClient owner;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            owning USB client instance
	 */
	UsbCardReaderPermissionReceiver(UsbCardReaderClient owner) {
	}

	/**
	 * Receive response
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.sylavex.mpos.USB_PERMISSION")) {
			// notify() must run while holding this object's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (this) {
				final UsbDevice usbDevice = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
						false)) {
					SylavexLogger.sylavexLogger.info(
							"permission granted for USB device: " + usbDevice);
				} else {
					SylavexLogger.sylavexLogger.info(
							"permission denied for USB device: " + usbDevice);
				}
				// Wakes the wait() in requestPermission, which then asks UsbManager for the
				// permission again rather than reading this intent's extra.
				notify();
			}
		}
	}
    

}
