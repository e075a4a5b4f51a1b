/*
 * Holds a network terminal companion: name and activation state are kept by the base class, and
 * this class adds the IP address, MAC address and SSL flag. PclUtilsInterfaceAndroid builds these
 * from discovered terminals and turns them to and from an underscore-separated text form.
 */
package com.alnolix.fr.jc3api.pclutils;

/**
 * Object representing a PCL IP companion
 */
public class PclUtilsIpCompanion extends PclUtilsBaseCompanion {

	protected String deviceIpAddress_;
	protected String deviceMacAddress_;
	protected boolean deviceSsl_;
	
	
	public PclUtilsIpCompanion(String deviceName, String deviceIpAddress, String deviceMacAddress, boolean deviceSsl, boolean activated) {
		super(deviceName, activated);
		deviceIpAddress_ = deviceIpAddress;
		deviceMacAddress_ = deviceMacAddress;
		deviceSsl_ = deviceSsl;
	}
	
	@Override
	public String getDeviceDescription() {
		// The description uses the name and the MAC address, not the IP address.
		return getDeviceName() + " - " + getDeviceMacAddress();
	}
	
	@Override
	public String toString() {
		String s = "";
		s += "IP companion `" + getDeviceName() + "', ";
		s += "IP address `" + getDeviceIpAddress() + "', ";
		s += "MAC address `" + getDeviceMacAddress() + "', ";
		s += "SSL : " + (isDeviceSsl() ? "yes" : "no") + ", ";
		s += "activated : " + (isDeviceActivated() ? "yes" : "no");
		return s;
	}


	public String getDeviceIpAddress() {
		return deviceIpAddress_;
	}
	public void setDeviceIpAddress(String deviceIpAddress) {
		deviceIpAddress_ = deviceIpAddress;
	}
	public String getDeviceMacAddress() {
		return deviceMacAddress_;
	}
	public void setDeviceMacAddress(String deviceMacAddress) {
		deviceMacAddress_ = deviceMacAddress;
	}
	public boolean isDeviceSsl() {
		return deviceSsl_;
	}
	public void setDeviceSsl(boolean deviceSsl) {
		deviceSsl_ = deviceSsl;
	}
	
}
