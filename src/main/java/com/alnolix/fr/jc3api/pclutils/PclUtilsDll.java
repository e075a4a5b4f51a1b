/*
 * Declares, through JNA, the native calls that list USB and paired companions and activate one,
 * together with the integer codes they return; an instance comes from loading a native library
 * against this interface.
 */
package com.alnolix.fr.jc3api.pclutils;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

import java.nio.IntBuffer;

public interface PclUtilsDll
  extends Library
{
  public static final int ERROR_SUCCESS = 0;
  public static final int ERROR_INVALID_HANDLE = 6;
  public static final int ERROR_NOT_ENOUGH_MEMORY = 8;
  /**
   * The base equals the first library-specific code, so those codes run from 61000 upward, while
   * 0, 6 and 8 sit below it.
   */
  public static final int ERROR_PCL_UTIL_BASE = 61000;
  public static final int ERROR_PCL_UTIL_NO_COM_PORT = 61000;
  public static final int ERROR_PCL_UTIL_INVALID_COM_PORT = 61001;
  public static final int ERROR_PCL_UTIL_NO_RAS_ENTRY = 61002;
  
  public abstract int apiGetUsbCompanions(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract int apiGetPairedCompanions(Pointer paramPointer, IntBuffer paramIntBuffer1, IntBuffer paramIntBuffer2);
  
  public abstract boolean apiActivateCompanion(char[] paramArrayOfChar);
  
  public abstract boolean apiActivateCompanionCom(char[] paramArrayOfChar);
}
