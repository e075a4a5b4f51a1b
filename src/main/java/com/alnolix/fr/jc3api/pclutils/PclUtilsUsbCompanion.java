/*
 * Holds a plugged USB companion, adding a port, the Android system device name, to the base name
 * and activation state. The serial companion extends this class and keeps its device name in the
 * same field.
 */
package com.alnolix.fr.jc3api.pclutils;

/**
 * Object representing a PCL USB companion
 */
public class PclUtilsUsbCompanion extends PclUtilsBaseCompanion {

	protected String devicePort_;
	
	
	public PclUtilsUsbCompanion(String deviceName, String devicePort, boolean activated) {
		super(deviceName, activated);
		devicePort_ = devicePort;
	}
	
	@Override
	public String getDeviceDescription() {
		String desc = getDeviceName();
		
		// The port is optional, and when it is null the description is just the name.
		if (getDevicePort() != null)
			desc += " - " + getDevicePort();
		
		return desc;
	}
	
	@Override
	public String toString() {
		String s = "";
		s += "Plugged USB companion `" + getDeviceName() + "', ";
		// The port clause is left out when the port is null, so the log line then shows only the
		// name and activation state.
		if (getDevicePort() != null)
			s += "port `" + getDevicePort() + "', ";
		s += "activated : " + (isDeviceActivated() ? "yes" : "no");
		return s;
	}

	public String getDevicePort() {
		return devicePort_;
	}

	public void setDevicePort(String devicePort) {
		devicePort_ = devicePort;
	}
	
}
