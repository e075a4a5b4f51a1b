/*
 * Defines a Binder interface for an image scanner service, plus the two classes that carry its
 * calls between processes: Stub receives calls on the service side and Proxy sends them from the
 * client. A client passes the service's IBinder to Stub.asInterface. If the service object lives
 * in the same process, it gets that object back; otherwise it gets a Proxy wrapped around the
 * binder. Each Proxy method writes the interface token, the handle and its arguments into a
 * Parcel, sends them under a numbered transaction code, then reads a rethrown exception or its
 * results from the reply. Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the abstract method and writes results back. The write order in each Proxy method and the
 * read order in its onTransact case must therefore stay identical.
 */
package com.hp.android.possdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method takes the handle as its first argument, and the Proxy always writes it immediately
 * after the interface token. Arrays and the SObjectExt argument noted below carry data back to the
 * caller; all other arguments travel only to the service. RemoteException is raised when a
 * cross-process call fails in transport or when the service side reports one.
 */
public abstract interface IImageScanner extends IInterface
{
  /**
   * Sent as transaction 21 with the handle and the listener's binder. The service receives a
   * binder reference it can call back through, not a copy of the listener. A null listener arrives
   * as a null binder.
   */
  public abstract void addDataListener(int handle, IDataListener listener)
    throws RemoteException;

  /**
   * Transaction 22. It is encoded exactly like addDataListener, with the listener crossing as a
   * binder reference rather than as data.
   */
  public abstract void addDirectIOListener(int handle, IDirectIOListener listener)
    throws RemoteException;

  /**
   * Transaction 23. The error listener is sent as its binder, and removeErrorListener, transaction
   * 27, sends one the same way.
   */
  public abstract void addErrorListener(int handle, IErrorListener listener)
    throws RemoteException;

  /**
   * Transaction 20, the lowest of the listener codes. The adds run from 20 to 23 and the removes
   * from 24 to 27, and each group starts with the status update listener.
   */
  public abstract void addStatusUpdateListener(int handle, IStatusUpdateListener listener)
    throws RemoteException;

  /**
   * Transaction 5. The handle and level go out as two ints, and only the exception header comes
   * back. getCheckHealthText, transaction 7, is a separate round trip that returns a string.
   */
  public abstract void checkHealth(int handle, int level)
    throws RemoteException;

  /**
   * Transaction 3. timeout is a plain int that neither Stub nor Proxy checks, so zero and negative
   * values reach the implementation unchanged.
   */
  public abstract void claim(int handle, int timeout)
    throws RemoteException;

  /**
   * Transaction 58. The handle is the only argument, and nothing but the exception header returns.
   */
  public abstract void clearInput(int handle)
    throws RemoteException;

  /**
   * Transaction 59, with the same shape as clearInput: the handle goes in and the exception header
   * comes out.
   */
  public abstract void clearInputProperties(int handle)
    throws RemoteException;

  /**
   * Transaction 2. It sends only the handle and gets back only the exception header.
   */
  public abstract void close(int handle)
    throws RemoteException;

  /**
   * Transaction 60. result is output only: the Proxy sends its length, or -1 for null, but never
   * its contents. After the call it copies the service's values into the array, so the caller must
   * pass an array already sized for the values it wants filled.
   */
  public abstract void compareFirmwareVersion(int handle, String firmwareFileName, int[] result)
    throws RemoteException;

  /**
   * Transaction 4. ioData and ioObject travel both ways: their current contents are sent, and on
   * return the service's values are written back into the same array and object. The caller
   * therefore reads the results from its own arguments, since the method returns nothing.
   */
  public abstract void directIO(int handle, int command, int[] ioData, SObjectExt ioObject)
    throws RemoteException;

  /**
   * Transaction 28, the first of the boolean getters, which occupy codes 28 to 42. The reply
   * carries an int, and the Proxy reports any nonzero value as true.
   */
  public abstract boolean getAimMode(int handle)
    throws RemoteException;

  /**
   * Transaction 29. The boolean is encoded as an int in the reply, and Stub writes only 1 or 0.
   */
  public abstract boolean getAutoDisable(int handle)
    throws RemoteException;

  /**
   * Transaction 44. The service's int comes back unchanged, with no range check on either side.
   */
  public abstract int getBitsPerPixel(int handle)
    throws RemoteException;

  /**
   * Transaction 30, the first of the boolean capability getters, which take codes 30 to 40.
   */
  public abstract boolean getCapAim(int handle)
    throws RemoteException;

  /**
   * Transaction 31. The capability flag is returned as an int and turned into a boolean by the
   * Proxy.
   */
  public abstract boolean getCapCompareFirmwareVersion(int handle)
    throws RemoteException;

  /**
   * Transaction 32. This is a boolean capability with the same encoding as getCapAim.
   */
  public abstract boolean getCapDecodeData(int handle)
    throws RemoteException;

  /**
   * Transaction 33. The flag crosses as 1 or 0.
   */
  public abstract boolean getCapHostTriggered(int handle)
    throws RemoteException;

  /**
   * Transaction 34. This capability getter is separate from getIlluminateMode, transaction 42,
   * which reads the current mode rather than the capability.
   */
  public abstract boolean getCapIlluminate(int handle)
    throws RemoteException;

  /**
   * Transaction 35. The flag crosses as 1 or 0 and is read back as nonzero-means-true.
   */
  public abstract boolean getCapImageData(int handle)
    throws RemoteException;

  /**
   * Transaction 36. It returns a boolean, whereas getImageQuality, transaction 51, returns an int.
   */
  public abstract boolean getCapImageQuality(int handle)
    throws RemoteException;

  /**
   * Transaction 45. This is the only capability getter that returns an int rather than a boolean.
   * Its code therefore sits among the int getters, 43 to 57, instead of with codes 30 to 40.
   */
  public abstract int getCapPowerReporting(int handle)
    throws RemoteException;

  /**
   * Transaction 37. This is a boolean capability, encoded as an int.
   */
  public abstract boolean getCapStatisticsReporting(int handle)
    throws RemoteException;

  /**
   * Transaction 38. This is a boolean capability, encoded as an int.
   */
  public abstract boolean getCapUpdateFirmware(int handle)
    throws RemoteException;

  /**
   * Transaction 39. This is a boolean capability, encoded as an int.
   */
  public abstract boolean getCapUpdateStatistics(int handle)
    throws RemoteException;

  /**
   * Transaction 40, the last of the boolean capability codes.
   */
  public abstract boolean getCapVideoData(int handle)
    throws RemoteException;

  /**
   * Transaction 7. The string comes back through readString and is null if the service returns
   * null.
   */
  public abstract String getCheckHealthText(int handle)
    throws RemoteException;

  /**
   * Transaction 8. The result is a boolean carried as an int.
   */
  public abstract boolean getClaimed(int handle)
    throws RemoteException;

  /**
   * Transaction 46. The service's int is returned as is.
   */
  public abstract int getDataCount(int handle)
    throws RemoteException;

  /**
   * Transaction 41. This getter is numbered apart from its setter, setDataEventEnabled, which uses
   * transaction 65.
   */
  public abstract boolean getDataEventEnabled(int handle)
    throws RemoteException;

  /**
   * Transaction 9. A null string from the service reaches the caller as null.
   */
  public abstract String getDeviceControlDescription(int handle)
    throws RemoteException;

  /**
   * Transaction 10. The int is passed through without change.
   */
  public abstract int getDeviceControlVersion(int handle)
    throws RemoteException;

  /**
   * Transaction 11. Its setter uses the neighbouring code, 12.
   */
  public abstract boolean getDeviceEnabled(int handle)
    throws RemoteException;

  /**
   * Transaction 13. The string may come back null.
   */
  public abstract String getDeviceServiceDescription(int handle)
    throws RemoteException;

  /**
   * Transaction 14. The int is passed through without change.
   */
  public abstract int getDeviceServiceVersion(int handle)
    throws RemoteException;

  /**
   * Transaction 43. The bytes come back in a new array built from the reply, or as null if the
   * service returned null, so the caller never shares the array the service holds.
   */
  public abstract byte[] getFrameData(int handle)
    throws RemoteException;

  /**
   * Transaction 47. The int is passed through without change.
   */
  public abstract int getFrameType(int handle)
    throws RemoteException;

  /**
   * Transaction 15. Its setter uses the neighbouring code, 16.
   */
  public abstract boolean getFreezeEvents(int handle)
    throws RemoteException;

  /**
   * Transaction 42, the last of the boolean getter codes.
   */
  public abstract boolean getIlluminateMode(int handle)
    throws RemoteException;

  /**
   * Transaction 48. The image getters take the consecutive codes 48 to 53, in alphabetical order.
   */
  public abstract int getImageHeight(int handle)
    throws RemoteException;

  /**
   * Transaction 49. The int is passed through without change.
   */
  public abstract int getImageLength(int handle)
    throws RemoteException;

  /**
   * Transaction 50. It returns the same kind of int that setImageMode, transaction 67, sends.
   */
  public abstract int getImageMode(int handle)
    throws RemoteException;

  /**
   * Transaction 51. It returns an int, unlike getCapImageQuality, which returns a boolean.
   */
  public abstract int getImageQuality(int handle)
    throws RemoteException;

  /**
   * Transaction 52. The int is passed through without change.
   */
  public abstract int getImageType(int handle)
    throws RemoteException;

  /**
   * Transaction 53. The int is passed through without change.
   */
  public abstract int getImageWidth(int handle)
    throws RemoteException;

  /**
   * Transaction 17. The string may come back null.
   */
  public abstract String getPhysicalDeviceDescription(int handle)
    throws RemoteException;

  /**
   * Transaction 18. The string may come back null.
   */
  public abstract String getPhysicalDeviceName(int handle)
    throws RemoteException;

  /**
   * Transaction 54. It returns the same kind of int that setPowerNotify, transaction 69, sends.
   */
  public abstract int getPowerNotify(int handle)
    throws RemoteException;

  /**
   * Transaction 55. The int is passed through without change.
   */
  public abstract int getPowerState(int handle)
    throws RemoteException;

  /**
   * Transaction 19, the last of the low codes 1 to 19, which hold open, close, claim, release,
   * directIO, checkHealth and the getters and setters numbered alongside them.
   */
  public abstract int getState(int handle)
    throws RemoteException;

  /**
   * Transaction 56. It returns the same kind of int that setVideoCount, transaction 70, sends.
   */
  public abstract int getVideoCount(int handle)
    throws RemoteException;

  /**
   * Transaction 57, the last of the non-boolean getter codes.
   */
  public abstract int getVideoRate(int handle)
    throws RemoteException;

  /**
   * Transaction 1, the lowest code. Besides the handle and logical name, it sends six listener
   * binders in fixed positions, and any of them may be null. The int the service returns is handed
   * back to the caller.
   */
  public abstract int open(int handle, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
    throws RemoteException;

  /**
   * Transaction 6. It sends only the handle.
   */
  public abstract void release(int handle)
    throws RemoteException;

  /**
   * Transaction 25. The listener is sent as its binder, exactly as addDataListener sends it.
   */
  public abstract void removeDataListener(int handle, IDataListener listener)
    throws RemoteException;

  /**
   * Transaction 26. It is encoded like addDirectIOListener.
   */
  public abstract void removeDirectIOListener(int handle, IDirectIOListener listener)
    throws RemoteException;

  /**
   * Transaction 27, the highest of the listener codes.
   */
  public abstract void removeErrorListener(int handle, IErrorListener listener)
    throws RemoteException;

  /**
   * Transaction 24, the first of the remove codes.
   */
  public abstract void removeStatusUpdateListener(int handle, IStatusUpdateListener listener)
    throws RemoteException;

  /**
   * Transaction 61. statistics is sent as one string, and null is allowed.
   */
  public abstract void resetStatistics(int handle, String statistics)
    throws RemoteException;

  /**
   * Transaction 62. statistics travels both ways: its strings are sent, and the service's version
   * of the array is copied back into it element by element. Its length must therefore stay the
   * same.
   */
  public abstract void retrieveStatistics(int handle, String[] statistics)
    throws RemoteException;

  /**
   * Transaction 63, the first of the setters numbered after the getters, which run from 63 to 71.
   * true is sent as 1.
   */
  public abstract void setAimMode(int handle, boolean aimMode)
    throws RemoteException;

  /**
   * Transaction 64. The boolean is sent as 1 or 0.
   */
  public abstract void setAutoDisable(int handle, boolean autoDisable)
    throws RemoteException;

  /**
   * Transaction 65. The boolean is sent as 1 or 0.
   */
  public abstract void setDataEventEnabled(int handle, boolean enabled)
    throws RemoteException;

  /**
   * Transaction 12. This setter is numbered next to its getter, 11, unlike the later setters,
   * which take codes 63 to 71.
   */
  public abstract void setDeviceEnabled(int handle, boolean enabled)
    throws RemoteException;

  /**
   * Transaction 16, next to getFreezeEvents at 15.
   */
  public abstract void setFreezeEvents(int handle, boolean freezeEvents)
    throws RemoteException;

  /**
   * Transaction 66. The boolean is sent as 1 or 0.
   */
  public abstract void setIlluminateMode(int handle, boolean illuminateMode)
    throws RemoteException;

  /**
   * Transaction 67. mode is sent as a raw int with no check on this side.
   */
  public abstract void setImageMode(int handle, int mode)
    throws RemoteException;

  /**
   * Transaction 68. quality is sent as a raw int with no check on this side.
   */
  public abstract void setImageQuality(int handle, int quality)
    throws RemoteException;

  /**
   * Transaction 69. The int is forwarded unchanged.
   */
  public abstract void setPowerNotify(int handle, int powerNotify)
    throws RemoteException;

  /**
   * Transaction 70. The int is forwarded unchanged.
   */
  public abstract void setVideoCount(int handle, int count)
    throws RemoteException;

  /**
   * Transaction 71. The int is forwarded unchanged.
   */
  public abstract void setVideoRate(int handle, int rate)
    throws RemoteException;

  /**
   * Transaction 72. It sends only the handle.
   */
  public abstract void startSession(int handle)
    throws RemoteException;

  /**
   * Transaction 73. It sends only the handle.
   */
  public abstract void stopSession(int handle)
    throws RemoteException;

  /**
   * Transaction 74. The file name is sent as a string and only the exception header returns, so
   * the call completes when the service's updateFirmware returns or throws.
   */
  public abstract void updateFirmware(int handle, String firmwareFileName)
    throws RemoteException;

  /**
   * Transaction 75, the highest code in the table.
   */
  public abstract void updateStatistics(int handle, String statistics)
    throws RemoteException;

  /**
   * This is the service-side base. A subclass implements the abstract methods, and calls from
   * other processes reach them through onTransact. Those calls run on the Binder thread pool, so
   * an implementation can be entered by several threads at once.
   */
  public static abstract class Stub extends Binder
    implements IImageScanner
  {
    /**
     * The same string also appears as a literal in the constructor, asInterface, onTransact and
     * every Proxy method. All copies must match exactly, because enforceInterface compares the
     * token a Proxy wrote with the one it expects and rejects the call if they differ.
     */
    private static final String DESCRIPTOR = "com.hp.android.possdk.IImageScanner";
    /**
     * There is one transaction code per interface method. The 75 constants use each value from 1
     * to 75 exactly once, starting at IBinder.FIRST_CALL_TRANSACTION, and are listed
     * alphabetically by method rather than by code. Client and service must agree on every value,
     * so changing one code without the other sends calls to the wrong method.
     */
    static final int TRANSACTION_addDataListener = 21;
    static final int TRANSACTION_addDirectIOListener = 22;
    static final int TRANSACTION_addErrorListener = 23;
    static final int TRANSACTION_addStatusUpdateListener = 20;
    static final int TRANSACTION_checkHealth = 5;
    static final int TRANSACTION_claim = 3;
    static final int TRANSACTION_clearInput = 58;
    static final int TRANSACTION_clearInputProperties = 59;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_compareFirmwareVersion = 60;
    static final int TRANSACTION_directIO = 4;
    /**
     * Codes 28 to 42 belong to the getters that return a boolean. Codes 43 to 57 belong to the
     * getters returning an int or a byte array.
     */
    static final int TRANSACTION_getAimMode = 28;
    static final int TRANSACTION_getAutoDisable = 29;
    static final int TRANSACTION_getBitsPerPixel = 44;
    static final int TRANSACTION_getCapAim = 30;
    static final int TRANSACTION_getCapCompareFirmwareVersion = 31;
    static final int TRANSACTION_getCapDecodeData = 32;
    static final int TRANSACTION_getCapHostTriggered = 33;
    static final int TRANSACTION_getCapIlluminate = 34;
    static final int TRANSACTION_getCapImageData = 35;
    static final int TRANSACTION_getCapImageQuality = 36;
    /**
     * This code sits in the int-getter range because this capability returns an int.
     */
    static final int TRANSACTION_getCapPowerReporting = 45;
    static final int TRANSACTION_getCapStatisticsReporting = 37;
    static final int TRANSACTION_getCapUpdateFirmware = 38;
    static final int TRANSACTION_getCapUpdateStatistics = 39;
    static final int TRANSACTION_getCapVideoData = 40;
    static final int TRANSACTION_getCheckHealthText = 7;
    static final int TRANSACTION_getClaimed = 8;
    static final int TRANSACTION_getDataCount = 46;
    static final int TRANSACTION_getDataEventEnabled = 41;
    static final int TRANSACTION_getDeviceControlDescription = 9;
    static final int TRANSACTION_getDeviceControlVersion = 10;
    static final int TRANSACTION_getDeviceEnabled = 11;
    static final int TRANSACTION_getDeviceServiceDescription = 13;
    static final int TRANSACTION_getDeviceServiceVersion = 14;
    static final int TRANSACTION_getFrameData = 43;
    static final int TRANSACTION_getFrameType = 47;
    static final int TRANSACTION_getFreezeEvents = 15;
    static final int TRANSACTION_getIlluminateMode = 42;
    static final int TRANSACTION_getImageHeight = 48;
    static final int TRANSACTION_getImageLength = 49;
    static final int TRANSACTION_getImageMode = 50;
    static final int TRANSACTION_getImageQuality = 51;
    static final int TRANSACTION_getImageType = 52;
    static final int TRANSACTION_getImageWidth = 53;
    static final int TRANSACTION_getPhysicalDeviceDescription = 17;
    static final int TRANSACTION_getPhysicalDeviceName = 18;
    static final int TRANSACTION_getPowerNotify = 54;
    static final int TRANSACTION_getPowerState = 55;
    static final int TRANSACTION_getState = 19;
    static final int TRANSACTION_getVideoCount = 56;
    static final int TRANSACTION_getVideoRate = 57;
    /**
     * open has code 1. Together with close, claim, directIO, checkHealth and release it takes the
     * lowest six values.
     */
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_release = 6;
    static final int TRANSACTION_removeDataListener = 25;
    static final int TRANSACTION_removeDirectIOListener = 26;
    static final int TRANSACTION_removeErrorListener = 27;
    static final int TRANSACTION_removeStatusUpdateListener = 24;
    static final int TRANSACTION_resetStatistics = 61;
    static final int TRANSACTION_retrieveStatistics = 62;
    static final int TRANSACTION_setAimMode = 63;
    static final int TRANSACTION_setAutoDisable = 64;
    static final int TRANSACTION_setDataEventEnabled = 65;
    static final int TRANSACTION_setDeviceEnabled = 12;
    static final int TRANSACTION_setFreezeEvents = 16;
    static final int TRANSACTION_setIlluminateMode = 66;
    static final int TRANSACTION_setImageMode = 67;
    static final int TRANSACTION_setImageQuality = 68;
    static final int TRANSACTION_setPowerNotify = 69;
    static final int TRANSACTION_setVideoCount = 70;
    static final int TRANSACTION_setVideoRate = 71;
    static final int TRANSACTION_startSession = 72;
    static final int TRANSACTION_stopSession = 73;
    static final int TRANSACTION_updateFirmware = 74;
    static final int TRANSACTION_updateStatistics = 75;

    /**
     * attachInterface stores this object under the descriptor. That is what lets
     * queryLocalInterface in asInterface find it again when the caller shares the process.
     */
    public Stub()
    {
      attachInterface(this, "com.hp.android.possdk.IImageScanner");
    }

    /**
     * Returns null for a null binder. If queryLocalInterface finds an object registered under the
     * descriptor, it returns that object; otherwise it returns a new Proxy. In the local case no
     * Parcel is used, so arrays and SObjectExt are passed by reference and the copy-in, copy-out
     * behaviour of the Proxy does not apply. For example, a directIO implementation then writes
     * straight into the caller's array.
     */
    public static IImageScanner asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.hp.android.possdk.IImageScanner");
      // The instanceof test means that an object attached under this descriptor but not
      // implementing IImageScanner is treated as remote and wrapped.
      if ((localInterface != null) && ((localInterface instanceof IImageScanner)))
        return (IImageScanner)localInterface;
      // A fresh Proxy is made on every call. Proxies over the same binder are distinct objects,
      // but their asBinder results are the same.
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is its own binder, so passing it to another process exposes onTransact directly.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // interface descriptor query
      case INTERFACE_TRANSACTION:
        // This framework query carries no token, so enforceInterface is not called. The reply
        // holds only the descriptor string, with no exception header.
        reply.writeString("com.hp.android.possdk.IImageScanner");
        return true;
      case TRANSACTION_open:
      {
        // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
        // it differs from this descriptor, so a call with the wrong interface never reaches open.
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The read order is fixed by Proxy.open: the handle, the logical name, then the data,
        // direct I/O, error, status update, output complete and transition listener binders. Each
        // binder is turned back into a typed object by that listener's own Stub.asInterface before
        // open is called.
        int result = open(data.readInt(), data.readString(), IDataListener.Stub.asInterface(data.readStrongBinder()), IDirectIOListener.Stub.asInterface(data.readStrongBinder()), IErrorListener.Stub.asInterface(data.readStrongBinder()), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()), IOutputCompleteListener.Stub.asInterface(data.readStrongBinder()), ITransitionListener.Stub.asInterface(data.readStrongBinder()));
        // The exception header must come before the result, because Proxy.open calls readException
        // before readInt. Swapping these writes would make the client read the header as the open
        // result.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_close:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is the only argument, so a single readInt follows the token check.
        close(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_claim:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The first int read is the handle and the second is the timeout, matching the order
        // Proxy.claim wrote them.
        claim(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_directIO:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int handle = data.readInt();
        int command = data.readInt();
        // createIntArray reads the length and values that writeIntArray sent and returns a new
        // array, or null when the client sent null, which travels as a length of -1.
        int[] ioData = data.createIntArray();
        SObjectExt ioObject = null;
        // The int before the object is a presence flag. 0 means the client passed null and no
        // object data follows; any other value means an SObjectExt follows in the parcel.
        if (data.readInt() != 0)
          ioObject = SObjectExt.CREATOR.createFromParcel(data);
        // The implementation may change the elements of ioData and the state of ioObject. Both are
        // written back below, which is how directIO returns data without a return value.
        directIO(handle, command, ioData, ioObject);
        reply.writeNoException();
        // The array is written back even if the implementation left it unchanged. A null array is
        // sent as length -1.
        reply.writeIntArray(ioData);
        if (ioObject != null)
        {
          // The object is sent back only when the client sent one, marked with 1.
          // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that it is writing a return value
          // rather than an argument.
          reply.writeInt(1);
          ioObject.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        // 0 tells Proxy.directIO that no object follows, so it skips readFromParcel.
        reply.writeInt(0);
        return true;
      }
      case TRANSACTION_checkHealth:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is read first, then the level, matching Proxy.checkHealth.
        checkHealth(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_release:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is the only argument.
        release(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_getCheckHealthText:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        String checkHealthText = getCheckHealthText(data.readInt());
        reply.writeNoException();
        // writeString sends a null result as a null marker, which the Proxy's readString turns
        // back into null.
        reply.writeString(checkHealthText);
        return true;
      }
      case TRANSACTION_getClaimed:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean claimed = getClaimed(data.readInt());
        reply.writeNoException();
        // Booleans cross as ints: this side writes 1 for true and 0 for false, and the Proxy
        // treats any nonzero int as true.
        reply.writeInt(claimed ? 1 : 0);
        return true;
      }
      case TRANSACTION_getDeviceControlDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        String deviceControlDescription = getDeviceControlDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(deviceControlDescription);
        return true;
      }
      case TRANSACTION_getDeviceControlVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int deviceControlVersion = getDeviceControlVersion(data.readInt());
        reply.writeNoException();
        // The int result follows the exception header, matching the Proxy's
        // readException-then-readInt order.
        reply.writeInt(deviceControlVersion);
        return true;
      }
      case TRANSACTION_getDeviceEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean deviceEnabled = getDeviceEnabled(data.readInt());
        reply.writeNoException();
        reply.writeInt(deviceEnabled ? 1 : 0);
        return true;
      }
      case TRANSACTION_setDeviceEnabled:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // Any nonzero int from the client becomes true. Proxy.setDeviceEnabled only ever sends 1
        // or 0.
        setDeviceEnabled(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getDeviceServiceDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        String deviceServiceDescription = getDeviceServiceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(deviceServiceDescription);
        return true;
      }
      case TRANSACTION_getDeviceServiceVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int deviceServiceVersion = getDeviceServiceVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(deviceServiceVersion);
        return true;
      }
      case TRANSACTION_getFreezeEvents:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean freezeEvents = getFreezeEvents(data.readInt());
        reply.writeNoException();
        reply.writeInt(freezeEvents ? 1 : 0);
        return true;
      }
      case TRANSACTION_setFreezeEvents:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The boolean argument is decoded with the same nonzero-is-true rule as every other setter
        // here.
        setFreezeEvents(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getPhysicalDeviceDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        String physicalDeviceDescription = getPhysicalDeviceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(physicalDeviceDescription);
        return true;
      }
      case TRANSACTION_getPhysicalDeviceName:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        String physicalDeviceName = getPhysicalDeviceName(data.readInt());
        reply.writeNoException();
        reply.writeString(physicalDeviceName);
        return true;
      }
      case TRANSACTION_getState:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int state = getState(data.readInt());
        reply.writeNoException();
        reply.writeInt(state);
        return true;
      }
      case TRANSACTION_addStatusUpdateListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The received binder is wrapped through IStatusUpdateListener.Stub.asInterface before
        // being passed on, so the implementation works with a typed listener and a null binder is
        // handed to that asInterface.
        addStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDataListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The read order is the handle, then the listener binder, as Proxy.addDataListener writes
        // it.
        addDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDirectIOListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        addDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addErrorListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        addErrorListener(data.readInt(), IErrorListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeStatusUpdateListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // Removal decodes the listener exactly as addStatusUpdateListener does. The wrapper passed
        // to the implementation may be a different object on each call, so matching a removal to
        // an earlier add is only reliable through the underlying binder from asBinder.
        removeStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDataListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        removeDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDirectIOListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        removeDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeErrorListener:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        removeErrorListener(data.readInt(), IErrorListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getAimMode:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean aimMode = getAimMode(data.readInt());
        reply.writeNoException();
        // The boolean result is written as 1 or 0 after the exception header.
        reply.writeInt(aimMode ? 1 : 0);
        return true;
      }
      case TRANSACTION_getAutoDisable:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean autoDisable = getAutoDisable(data.readInt());
        reply.writeNoException();
        reply.writeInt(autoDisable ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapAim:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capAim = getCapAim(data.readInt());
        reply.writeNoException();
        reply.writeInt(capAim ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapCompareFirmwareVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capCompareFirmwareVersion = getCapCompareFirmwareVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(capCompareFirmwareVersion ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapDecodeData:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capDecodeData = getCapDecodeData(data.readInt());
        reply.writeNoException();
        reply.writeInt(capDecodeData ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapHostTriggered:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capHostTriggered = getCapHostTriggered(data.readInt());
        reply.writeNoException();
        reply.writeInt(capHostTriggered ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapIlluminate:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capIlluminate = getCapIlluminate(data.readInt());
        reply.writeNoException();
        reply.writeInt(capIlluminate ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapImageData:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capImageData = getCapImageData(data.readInt());
        reply.writeNoException();
        reply.writeInt(capImageData ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapImageQuality:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capImageQuality = getCapImageQuality(data.readInt());
        reply.writeNoException();
        reply.writeInt(capImageQuality ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapStatisticsReporting:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capStatisticsReporting = getCapStatisticsReporting(data.readInt());
        reply.writeNoException();
        reply.writeInt(capStatisticsReporting ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapUpdateFirmware:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capUpdateFirmware = getCapUpdateFirmware(data.readInt());
        reply.writeNoException();
        reply.writeInt(capUpdateFirmware ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapUpdateStatistics:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capUpdateStatistics = getCapUpdateStatistics(data.readInt());
        reply.writeNoException();
        reply.writeInt(capUpdateStatistics ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapVideoData:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean capVideoData = getCapVideoData(data.readInt());
        reply.writeNoException();
        reply.writeInt(capVideoData ? 1 : 0);
        return true;
      }
      case TRANSACTION_getDataEventEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean dataEventEnabled = getDataEventEnabled(data.readInt());
        reply.writeNoException();
        reply.writeInt(dataEventEnabled ? 1 : 0);
        return true;
      }
      case TRANSACTION_getIlluminateMode:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        boolean illuminateMode = getIlluminateMode(data.readInt());
        reply.writeNoException();
        reply.writeInt(illuminateMode ? 1 : 0);
        return true;
      }
      case TRANSACTION_getFrameData:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The implementation's array is sent as a length followed by the bytes, or -1 if it is
        // null. The Proxy rebuilds it with createByteArray, so the caller always gets a new array
        // or null.
        byte[] frameData = getFrameData(data.readInt());
        reply.writeNoException();
        reply.writeByteArray(frameData);
        return true;
      }
      case TRANSACTION_getBitsPerPixel:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int bitsPerPixel = getBitsPerPixel(data.readInt());
        reply.writeNoException();
        reply.writeInt(bitsPerPixel);
        return true;
      }
      case TRANSACTION_getCapPowerReporting:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int capPowerReporting = getCapPowerReporting(data.readInt());
        reply.writeNoException();
        // The int capability value is written directly, with no boolean conversion.
        reply.writeInt(capPowerReporting);
        return true;
      }
      case TRANSACTION_getDataCount:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int dataCount = getDataCount(data.readInt());
        reply.writeNoException();
        reply.writeInt(dataCount);
        return true;
      }
      case TRANSACTION_getFrameType:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int frameType = getFrameType(data.readInt());
        reply.writeNoException();
        reply.writeInt(frameType);
        return true;
      }
      case TRANSACTION_getImageHeight:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageHeight = getImageHeight(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageHeight);
        return true;
      }
      case TRANSACTION_getImageLength:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageLength = getImageLength(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageLength);
        return true;
      }
      case TRANSACTION_getImageMode:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageMode = getImageMode(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageMode);
        return true;
      }
      case TRANSACTION_getImageQuality:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageQuality = getImageQuality(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageQuality);
        return true;
      }
      case TRANSACTION_getImageType:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageType = getImageType(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageType);
        return true;
      }
      case TRANSACTION_getImageWidth:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int imageWidth = getImageWidth(data.readInt());
        reply.writeNoException();
        reply.writeInt(imageWidth);
        return true;
      }
      case TRANSACTION_getPowerNotify:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int powerNotify = getPowerNotify(data.readInt());
        reply.writeNoException();
        reply.writeInt(powerNotify);
        return true;
      }
      case TRANSACTION_getPowerState:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int powerState = getPowerState(data.readInt());
        reply.writeNoException();
        reply.writeInt(powerState);
        return true;
      }
      case TRANSACTION_getVideoCount:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int videoCount = getVideoCount(data.readInt());
        reply.writeNoException();
        reply.writeInt(videoCount);
        return true;
      }
      case TRANSACTION_getVideoRate:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int videoRate = getVideoRate(data.readInt());
        reply.writeNoException();
        reply.writeInt(videoRate);
        return true;
      }
      case TRANSACTION_clearInput:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is the only argument and no result is written.
        clearInput(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearInputProperties:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        clearInputProperties(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_compareFirmwareVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int handle = data.readInt();
        String firmwareFileName = data.readString();
        // Only a length arrives for result, never its contents.
        int resultLength = data.readInt();
        int[] result = null;
        // If the length is 0 or more, the implementation gets a zero-filled array of that size to
        // fill. If it is -1, meaning the client passed null, the implementation gets null. For
        // example, a caller passing new int[1] leads to a fresh int[1] holding 0 here.
        if (resultLength >= 0)
          result = new int[resultLength];
        compareFirmwareVersion(handle, firmwareFileName, result);
        reply.writeNoException();
        // The filled array goes back with its length. For example, if the implementation set
        // result[0] to 5, the reply carries length 1 and the value 5, and
        // Proxy.compareFirmwareVersion copies 5 into the caller's own result[0].
        reply.writeIntArray(result);
        return true;
      }
      case TRANSACTION_resetStatistics:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is read first, then the statistics string, which may be null.
        resetStatistics(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_retrieveStatistics:
      {
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        int handle = data.readInt();
        // createStringArray rebuilds the array the client sent, contents included, so the
        // implementation sees the client's strings and can replace them before the whole array is
        // written back.
        String[] statistics = data.createStringArray();
        retrieveStatistics(handle, statistics);
        reply.writeNoException();
        // The array goes back with the same length it arrived with, which Proxy.retrieveStatistics
        // relies on when copying into the caller's array.
        reply.writeStringArray(statistics);
        return true;
      }
      case TRANSACTION_setAimMode:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setAimMode(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setAutoDisable:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setAutoDisable(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setDataEventEnabled:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setDataEventEnabled(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setIlluminateMode:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setIlluminateMode(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setImageMode:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The mode is read as a raw int and passed on unchecked.
        setImageMode(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setImageQuality:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setImageQuality(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setPowerNotify:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setPowerNotify(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setVideoCount:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        setVideoCount(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setVideoRate:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // Both values are plain ints read in call order: the handle, then the rate.
        setVideoRate(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_startSession:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        startSession(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_stopSession:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is the only argument.
        stopSession(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_updateFirmware:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        // The handle is read, then the file name, which arrives as null if the client sent null.
        updateFirmware(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_updateStatistics:
        data.enforceInterface("com.hp.android.possdk.IImageScanner");
        updateStatistics(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      default:
        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for anything else.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * This is the client side, which turns each interface call into one transaction on mRemote.
     * Every method obtains two Parcels, writes the token, the handle and the arguments, transacts
     * with flags 0, calls readException and reads any results. Both Parcels are recycled in
     * finally.
     */
    private static class Proxy
      implements IImageScanner
    {
      /**
       * This is the service's binder. Every call goes through it, and asBinder returns it, so it
       * identifies the remote service regardless of how many Proxy objects wrap it.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /**
       * This method is not part of IImageScanner. It returns the same descriptor that every method
       * writes as its token.
       */
      public String getInterfaceDescriptor()
      {
        return "com.hp.android.possdk.IImageScanner";
      }

      @Override
      public void compareFirmwareVersion(int handle, String firmwareFileName, int[] result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be the first thing written, because onTransact calls enforceInterface
          // before reading anything else.
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          data.writeString(firmwareFileName);
          // Only the length of the array is sent, with -1 marking null, so the service knows
          // whether to allocate an array and of what size.
          if (result == null)
            data.writeInt(-1);
          else
            data.writeInt(result.length);
          // Flags 0 make this a blocking two-way call: the calling thread waits until the
          // service's method has returned or thrown.
          this.mRemote.transact(TRANSACTION_compareFirmwareVersion, data, reply, 0);
          // readException must come before any result read. It rethrows an exception recorded in
          // the reply, or consumes the no-exception header so that the next read starts at the
          // results.
          reply.readException();
          // readIntArray copies the returned values into the caller's array in place and throws a
          // RuntimeException if the returned length differs from result.length.
          reply.readIntArray(result);
          return;
        }
        finally
        {
          // Both Parcels go back to the pool in finally, even when transact or readException
          // throws, and neither may be used after recycle.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setDeviceEnabled(int handle, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // true is sent as 1 and false as 0, and onTransact reads any nonzero int as true.
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setDeviceEnabled, data, reply, 0);
          // Only the exception header comes back, so readException is the last read.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setFreezeEvents(int handle, boolean freezeEvents)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The boolean is encoded as 1 or 0, the same encoding every boolean setter here uses.
          data.writeInt(freezeEvents ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setFreezeEvents, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setAimMode(int handle, boolean aimMode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The aim flag is written as an int after the handle, the order onTransact reads it in.
          data.writeInt(aimMode ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setAimMode, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setAutoDisable(int handle, boolean autoDisable)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The auto-disable flag is encoded as 1 or 0.
          data.writeInt(autoDisable ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setAutoDisable, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setDataEventEnabled(int handle, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The flag is encoded as 1 or 0 and read back on the service side as nonzero-is-true.
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setDataEventEnabled, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setIlluminateMode(int handle, boolean illuminateMode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The illumination flag is encoded as 1 or 0.
          data.writeInt(illuminateMode ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setIlluminateMode, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setImageMode(int handle, int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // mode is written as a raw int, so any int value reaches the service.
          data.writeInt(mode);
          this.mRemote.transact(TRANSACTION_setImageMode, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setImageQuality(int handle, int quality)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // quality is written as a raw int with no range check here.
          data.writeInt(quality);
          this.mRemote.transact(TRANSACTION_setImageQuality, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPowerNotify(int handle, int powerNotify)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // powerNotify is forwarded as a raw int.
          data.writeInt(powerNotify);
          this.mRemote.transact(TRANSACTION_setPowerNotify, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setVideoCount(int handle, int count)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // count is forwarded as a raw int. Zero and negative values are not filtered here.
          data.writeInt(count);
          this.mRemote.transact(TRANSACTION_setVideoCount, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setVideoRate(int handle, int rate)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // rate is forwarded as a raw int.
          data.writeInt(rate);
          this.mRemote.transact(TRANSACTION_setVideoRate, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void startSession(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument, so the request holds just the token and one int.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_startSession, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void stopSession(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument, so the request holds just the token and one int.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_stopSession, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateFirmware(int handle, String firmwareFileName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // A null file name is written as a null string and arrives as null in onTransact.
          data.writeString(firmwareFileName);
          this.mRemote.transact(TRANSACTION_updateFirmware, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateStatistics(int handle, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The statistics string is sent as is, and null is allowed.
          data.writeString(statistics);
          this.mRemote.transact(TRANSACTION_updateStatistics, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addDataListener(int handle, IDataListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // Only the listener's binder is sent, so the service can call back into it. A null
          // listener is written as a null binder.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_addDataListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addDirectIOListener(int handle, IDirectIOListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The binder is written the same way as in addDataListener, and null is allowed.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_addDirectIOListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addErrorListener(int handle, IErrorListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The binder is written the same way as in addDataListener, and null is allowed.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_addErrorListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addStatusUpdateListener(int handle, IStatusUpdateListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The binder is written the same way as in addDataListener, and null is allowed.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_addStatusUpdateListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void checkHealth(int handle, int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // level follows the handle, the order onTransact reads them in.
          data.writeInt(level);
          this.mRemote.transact(TRANSACTION_checkHealth, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void claim(int handle, int timeout)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // timeout follows the handle as a raw int.
          data.writeInt(timeout);
          this.mRemote.transact(TRANSACTION_claim, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void clearInput(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_clearInput, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void clearInputProperties(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_clearInputProperties, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void close(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument, and the reply carries only the exception header.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_close, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void directIO(int handle, int command, int[] ioData, SObjectExt ioObject)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          data.writeInt(command);
          // The array's length and contents are sent, or -1 if ioData is null.
          data.writeIntArray(ioData);
          // A presence flag, 1 or 0, tells onTransact whether an object follows. writeToParcel
          // with flags 0 marks the object as an argument rather than a return value.
          if (ioObject != null)
          {
            data.writeInt(1);
            ioObject.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_directIO, data, reply, 0);
          reply.readException();
          // The returned values are copied into the caller's own ioData array, so its elements
          // change in place.
          reply.readIntArray(ioData);
          // The service returns an object only when one was sent, so the flag is nonzero only when
          // ioObject is non-null. readFromParcel is then called on the caller's existing object
          // rather than on a new one.
          if (reply.readInt() != 0)
            ioObject.readFromParcel(reply);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void release(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          // The handle is the only argument.
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_release, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeDataListener(int handle, IDataListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The same binder encoding as addDataListener is used, with null written as a null
          // binder.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_removeDataListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeDirectIOListener(int handle, IDirectIOListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The same binder encoding as addDirectIOListener is used.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_removeDirectIOListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeErrorListener(int handle, IErrorListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The same binder encoding as addErrorListener is used.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_removeErrorListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeStatusUpdateListener(int handle, IStatusUpdateListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The same binder encoding as addStatusUpdateListener is used.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_removeStatusUpdateListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void resetStatistics(int handle, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The statistics string is sent as is, and null is allowed.
          data.writeString(statistics);
          this.mRemote.transact(TRANSACTION_resetStatistics, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void retrieveStatistics(int handle, String[] statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The array's strings are sent in full, or a null marker if the array is null.
          data.writeStringArray(statistics);
          this.mRemote.transact(TRANSACTION_retrieveStatistics, data, reply, 0);
          reply.readException();
          // The service's strings are copied back into the same array element by element, and
          // readStringArray throws a RuntimeException if the returned length does not match.
          reply.readStringArray(statistics);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int open(int handle, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          // The logical name goes out as a string right after the handle, before any listener.
          data.writeString(logicalName);
          // The six listeners are written in a fixed order that onTransact reads back by position.
          // A null listener still takes its slot as a null binder, so the positions of the others
          // do not shift.
          data.writeStrongBinder(dataListener != null ? dataListener.asBinder() : null);
          data.writeStrongBinder(directIOListener != null ? directIOListener.asBinder() : null);
          data.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
          data.writeStrongBinder(statusUpdateListener != null ? statusUpdateListener.asBinder() : null);
          data.writeStrongBinder(outputCompleteListener != null ? outputCompleteListener.asBinder() : null);
          data.writeStrongBinder(transitionListener != null ? transitionListener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_open, data, reply, 0);
          reply.readException();
          // The int is read before the finally block recycles reply. The return value is computed
          // first and then finally runs.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getBitsPerPixel(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getBitsPerPixel, data, reply, 0);
          reply.readException();
          // The int result follows the exception header, the only two values in this reply.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getCapPowerReporting(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapPowerReporting, data, reply, 0);
          reply.readException();
          // Unlike the other capability getters, this one returns an int, which is read directly
          // with no boolean conversion.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getDataCount(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDataCount, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getDeviceControlVersion(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDeviceControlVersion, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getDeviceServiceVersion(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDeviceServiceVersion, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getFrameType(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getFrameType, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageHeight(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageHeight, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged, with no range check here.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageLength(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageLength, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageMode(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageMode, data, reply, 0);
          reply.readException();
          // The int read here is the same kind of value setImageMode sends.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageQuality(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageQuality, data, reply, 0);
          reply.readException();
          // The int read here is the same kind of value setImageQuality sends.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageType(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageType, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getImageWidth(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getImageWidth, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPowerNotify(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getPowerNotify, data, reply, 0);
          reply.readException();
          // The int read here is the same kind of value setPowerNotify sends.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPowerState(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getPowerState, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getState(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
          reply.readException();
          // The service's int is returned unchanged.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getVideoCount(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getVideoCount, data, reply, 0);
          reply.readException();
          // The int read here is the same kind of value setVideoCount sends.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getVideoRate(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getVideoRate, data, reply, 0);
          reply.readException();
          // The int read here is the same kind of value setVideoRate sends.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getCheckHealthText(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCheckHealthText, data, reply, 0);
          reply.readException();
          // readString returns null when the service wrote a null string, so callers must allow
          // for null.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceControlDescription(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDeviceControlDescription, data, reply, 0);
          reply.readException();
          // The result may be null, just as in getCheckHealthText.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceServiceDescription(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDeviceServiceDescription, data, reply, 0);
          reply.readException();
          // The result may be null, just as in getCheckHealthText.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getPhysicalDeviceDescription(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getPhysicalDeviceDescription, data, reply, 0);
          reply.readException();
          // The result may be null, just as in getCheckHealthText.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getPhysicalDeviceName(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getPhysicalDeviceName, data, reply, 0);
          reply.readException();
          // The result may be null, just as in getCheckHealthText.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getAimMode(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getAimMode, data, reply, 0);
          reply.readException();
          // Any nonzero int counts as true, and Stub writes only 1 or 0.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getAutoDisable(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getAutoDisable, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the same nonzero-is-true rule.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapAim(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapAim, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapCompareFirmwareVersion(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapCompareFirmwareVersion, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapDecodeData(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapDecodeData, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapHostTriggered(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapHostTriggered, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapIlluminate(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapIlluminate, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapImageData(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapImageData, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapImageQuality(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapImageQuality, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapStatisticsReporting(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapStatisticsReporting, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapUpdateFirmware(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapUpdateFirmware, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapUpdateStatistics(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapUpdateStatistics, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapVideoData(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getCapVideoData, data, reply, 0);
          reply.readException();
          // The capability flag is decoded as nonzero-is-true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public byte[] getFrameData(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getFrameData, data, reply, 0);
          reply.readException();
          // createByteArray builds a new array sized from the length in the reply, or returns null
          // when the service sent null.
          byte[] frameData = reply.createByteArray();
          return frameData;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getClaimed(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getClaimed, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the nonzero-is-true rule.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getDataEventEnabled(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDataEventEnabled, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the nonzero-is-true rule.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getDeviceEnabled(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getDeviceEnabled, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the nonzero-is-true rule.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getFreezeEvents(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getFreezeEvents, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the nonzero-is-true rule.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getIlluminateMode(int handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IImageScanner");
          data.writeInt(handle);
          this.mRemote.transact(TRANSACTION_getIlluminateMode, data, reply, 0);
          reply.readException();
          // The boolean is decoded with the nonzero-is-true rule, like every boolean getter in
          // this Proxy.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
