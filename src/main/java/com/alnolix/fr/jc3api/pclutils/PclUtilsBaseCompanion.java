/*
 * Holds the name and activation flag that every kind of companion device shares, with plain
 * getters and setters; subclasses add their own fields and must describe themselves.
 */
package com.alnolix.fr.jc3api.pclutils;

public abstract class PclUtilsBaseCompanion
{
  protected boolean deviceActivated_;
  protected String deviceName_;
  
  public PclUtilsBaseCompanion(String pDeviceName, boolean pDeviceActivated)
  {
    this.deviceName_ = pDeviceName;
    this.deviceActivated_ = pDeviceActivated;
  }
  
  public String getDeviceName()
  {
    return this.deviceName_;
  }
  
  public void setDeviceName(String pDeviceName)
  {
    this.deviceName_ = pDeviceName;
  }
  
  public boolean isDeviceActivated()
  {
    return this.deviceActivated_;
  }
  
  public void setDeviceActivated(boolean pDeviceActivated)
  {
    this.deviceActivated_ = pDeviceActivated;
  }
  
  /**
   * Implementations build a display label from their own fields.
   */
  public abstract String getDeviceDescription();
}
