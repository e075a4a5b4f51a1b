/*
 * Represents a Bluetooth-paired companion by adding an address to the base name and activation
 * flag, and renders it as a short label or a longer diagnostic string.
 */
package com.alnolix.fr.jc3api.pclutils;

public class PclUtilsBtCompanion
  extends PclUtilsBaseCompanion
{
  protected String deviceAddress_;
  
  public PclUtilsBtCompanion(String pDeviceName, String pDeviceAddress, boolean pDeviceActivated)
  {
    super(pDeviceName, pDeviceActivated);
    this.deviceAddress_ = pDeviceAddress;
  }
  
  public String getDeviceDescription()
  {
    // For name "X" and address "Y" this yields "X - Y"; a null field prints as "null".
    return getDeviceName() + " - " + getDeviceAddress();
  }
  
  public String toString()
  {
    String s = "Paired BT companion `" + getDeviceName() + "', ";
    s = s + "address `" + getDeviceAddress() + "', ";
    s = s + "activated : " + (isDeviceActivated() ? "yes" : "no");
    return s;
  }
  
  public String getDeviceAddress()
  {
    return this.deviceAddress_;
  }
  
  public void setDeviceAddress(String pDeviceAddress)
  {
    this.deviceAddress_ = pDeviceAddress;
  }
}
