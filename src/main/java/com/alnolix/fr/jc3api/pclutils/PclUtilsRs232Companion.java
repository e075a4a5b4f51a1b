/*
 * Represents a serial companion by reusing the USB companion's port field to hold the serial
 * device name. Only the log text differs from the parent.
 */
package com.alnolix.fr.jc3api.pclutils;

/**
 * Object representing a RS232 PCL companion
 */
public class PclUtilsRs232Companion extends PclUtilsUsbCompanion {
	
	public PclUtilsRs232Companion(String deviceName, String devicePort, boolean activated) {
		super(deviceName, devicePort, activated);
	}

	@Override
	public String toString() {
		String s = "";
		s += "RS232 companion `" + getDeviceName() + "', ";
		s += "port `" + getDevicePort() + "', ";
		s += "activated : " + (isDeviceActivated() ? "yes" : "no");
		return s;
	}
}
