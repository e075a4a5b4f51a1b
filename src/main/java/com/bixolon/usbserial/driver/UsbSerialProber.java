package com.bixolon.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Finds the attached customer display: the first BIXOLON USB device (vendor id 0x1504) that the
 * application may use.
 */
public class UsbSerialProber {

	public static final int BIXOLON_VENDOR_ID = 0x1504;

	private UsbSerialProber() {
	}

	/**
	 * Opens the first usable display.
	 *
	 * @return its driver, not yet open, or null when none is attached or permitted
	 */
	public static UsbSerialDriver acquire(UsbManager usbManager) {
		if (usbManager == null) {
			return null;
		}
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() != BIXOLON_VENDOR_ID || !usbManager.hasPermission(device)) {
				continue;
			}
			UsbDeviceConnection connection = usbManager.openDevice(device);
			if (connection != null) {
				return new UsbSerialDriver(device, connection);
			}
		}
		return null;
	}
}
