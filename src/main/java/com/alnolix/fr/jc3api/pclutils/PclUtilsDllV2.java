/*
 * Declares a wider JNA binding than PclUtilsDll: it adds RS232 and IP device listing, a query for
 * the activated device, activation calls for each transport and one more error code. Each listing
 * call takes a Pointer and two IntBuffers and returns an int status, while the activation calls
 * return a boolean.
 */
package com.alnolix.fr.jc3api.pclutils;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

import java.nio.IntBuffer;

public interface PclUtilsDllV2
  extends Library
{
  public static final int ERROR_SUCCESS = 0;
  public static final int ERROR_INVALID_HANDLE = 6;
  public static final int ERROR_NOT_ENOUGH_MEMORY = 8;
  public static final int ERROR_PCL_UTIL_BASE = 61000;
  public static final int ERROR_PCL_UTIL_NO_COM_PORT = 61000;
  public static final int ERROR_PCL_UTIL_INVALID_COM_PORT = 61001;
  public static final int ERROR_PCL_UTIL_NO_RAS_ENTRY = 61002;
  public static final int ERROR_PCL_UTIL_IP_RECV_ERROR = 61003;
  
  public abstract int getUSBDevices(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract int getPairedDevices(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract int getRS232Devices(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract int getIPDevices(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract boolean getActivatedDevice(Pointer paramPointer, int paramInt, IntBuffer paramIntBuffer);
  
  /**
   * JNA passes Java char arrays as native wide-character arrays.
   */
  public abstract boolean activateBTCompanion(char[] paramArrayOfChar);
  
  public abstract boolean activateUSBDevice(char[] paramArrayOfChar);
  
  public abstract boolean activateRS232Device(char[] paramArrayOfChar);
  
  /**
   * Unlike the other activation calls, this one takes a structure from PclUtilsInterfaceDll
   * instead of a char array.
   */
  public abstract boolean activateIPDevice(PclUtilsInterfaceDll.IP_COMPANION_INFO_STRUCT.ByReference pinfo);
}
