/*
 * Defines a 124-method Binder contract and the two sides that carry it: Proxy packs each call into
 * a Parcel and sends it under a fixed transaction code, and Stub.onTransact unpacks it and calls
 * the matching abstract method on a concrete subclass. Stub.asInterface returns the service object
 * itself when it lives in the same process, and a Proxy otherwise. Each request holds the
 * interface token and then the arguments in parameter order. Each reply holds an exception header
 * and then any result or updated arrays, so Proxy write order and Stub read order must match.
 * Every method takes an int id first, and every call waits for its reply.
 */
package com.hp.android.possdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implemented by the service through Stub and by Proxy on the calling side, so code holding this
 * type cannot tell which one it has. Any method may throw RemoteException when the transaction
 * itself fails. Through a Proxy, a call may also rethrow an exception that readException finds
 * recorded in the reply.
 */
public abstract interface IPointCardRW
  extends IInterface
{
  /**
   * The listener crosses as its binder, or as a null binder when listener is null. The Stub side
   * converts it back with IDataListener.Stub.asInterface, so across processes the implementation
   * receives whatever that call builds from the binder, not the caller's own instance.
   * removeDataListener sends the listener the same way under a different code.
   */
  public abstract void addDataListener(int id, IDataListener listener)
    throws RemoteException;
  
  /**
   * Same wire shape as addDataListener under its own code: id, then the listener's binder or null.
   * The service side rebuilds the listener with IDirectIOListener.Stub.asInterface before calling
   * the implementation.
   */
  public abstract void addDirectIOListener(int id, IDirectIOListener listener)
    throws RemoteException;
  
  /**
   * Same wire shape as the other add methods. The Stub rebuilds the listener with
   * IErrorListener.Stub.asInterface, and the reply carries only the exception header.
   */
  public abstract void addErrorListener(int id, IErrorListener listener)
    throws RemoteException;
  
  /**
   * Sends id and then the output-complete listener's binder. The listener is rebuilt on the
   * service side with IOutputCompleteListener.Stub.asInterface.
   */
  public abstract void addOutputCompleteListener(int id, IOutputCompleteListener listener)
    throws RemoteException;
  
  /**
   * Sends id and then the status-update listener's binder under code 20, the lowest of the five
   * add codes. The Stub rebuilds it with IStatusUpdateListener.Stub.asInterface.
   */
  public abstract void addStatusUpdateListener(int id, IStatusUpdateListener listener)
    throws RemoteException;
  
  /**
   * id and timeout are written as two ints in that order and read back in that order. Swapping the
   * parameters here without also swapping the Proxy writes and the Stub reads would hand the
   * timeout to the service as the id.
   */
  public abstract void beginInsertion(int id, int timeout)
    throws RemoteException;
  
  /**
   * Shares its wire shape with beginInsertion: two ints, id then timeout, and nothing back beyond
   * the exception header.
   */
  public abstract void beginRemoval(int id, int timeout)
    throws RemoteException;
  
  /**
   * level passes through unchanged as an int. The reply carries only the exception header, so this
   * call itself returns no data to the caller.
   */
  public abstract void checkHealth(int id, int level)
    throws RemoteException;
  
  /**
   * Returns nothing over the wire. getClaimed is a separate transaction that asks the service for
   * a boolean, so reading that state costs a second round trip.
   */
  public abstract void claim(int id, int timeout)
    throws RemoteException;
  
  public abstract void cleanCard(int id)
    throws RemoteException;
  
  /**
   * clearInput, clearInputProperties and clearOutput each send only the id and read back only the
   * exception header. On the wire they differ solely in their transaction codes, 95, 96 and 97.
   */
  public abstract void clearInput(int id)
    throws RemoteException;
  
  public abstract void clearInputProperties(int id)
    throws RemoteException;
  
  public abstract void clearOutput(int id)
    throws RemoteException;
  
  /**
   * Sends six ints in parameter order: id, kind, hPosition, vPosition, width, height. The Stub
   * reads them with six readInt calls inside one argument list, so the parameter order declared
   * here is the wire order.
   */
  public abstract void clearPrintWrite(int id, int kind, int hPosition, int vPosition, int width, int height)
    throws RemoteException;
  
  /**
   * Carries only the id. Neither Proxy nor Stub holds any state besides the remote binder, so
   * nothing local is released by this call.
   */
  public abstract void close(int id)
    throws RemoteException;
  
  /**
   * result is an output-only array. The Proxy sends just its length, the Stub hands the
   * implementation a fresh zero-filled array of that length, and the reply's array is copied into
   * the caller's array. A null result is sent as length -1 and reaches the implementation as null.
   */
  public abstract void compareFirmwareVersion(int id, String firmwareFileName, int[] result)
    throws RemoteException;
  
  /**
   * ioData is sent whole and written back after the call, so the implementation may change its
   * elements and the caller sees those changes. object is sent behind a presence flag. When the
   * reply reports it present, it is read back into the caller's own object with readFromParcel.
   */
  public abstract void directIO(int id, int command, int[] ioData, SObjectExt object)
    throws RemoteException;
  
  /**
   * endInsertion and endRemoval each send only the id. The Binder code keeps nothing linking them
   * to an earlier beginInsertion or beginRemoval.
   */
  public abstract void endInsertion(int id)
    throws RemoteException;
  
  public abstract void endRemoval(int id)
    throws RemoteException;
  
  /**
   * Every boolean getter's result crosses as an int. The Stub writes 1 or 0, and the Proxy reads
   * any nonzero value as true.
   */
  public abstract boolean getCapBold(int id)
    throws RemoteException;
  
  /**
   * Int capability getters such as this one pass the service's value through unchanged. The Binder
   * code attaches no meaning to particular values.
   */
  public abstract int getCapCardEntranceSensor(int id)
    throws RemoteException;
  
  public abstract int getCapCharacterSet(int id)
    throws RemoteException;
  
  public abstract boolean getCapCleanCard(int id)
    throws RemoteException;
  
  public abstract boolean getCapClearPrint(int id)
    throws RemoteException;
  
  public abstract boolean getCapCompareFirmwareVersion(int id)
    throws RemoteException;
  
  public abstract boolean getCapDhigh(int id)
    throws RemoteException;
  
  public abstract boolean getCapDwide(int id)
    throws RemoteException;
  
  public abstract boolean getCapDwideDhigh(int id)
    throws RemoteException;
  
  public abstract boolean getCapItalic(int id)
    throws RemoteException;
  
  public abstract boolean getCapLeft90(int id)
    throws RemoteException;
  
  public abstract boolean getCapMapCharacterSet(int id)
    throws RemoteException;
  
  public abstract int getCapPowerReporting(int id)
    throws RemoteException;
  
  public abstract boolean getCapPrint(int id)
    throws RemoteException;
  
  public abstract boolean getCapPrintMode(int id)
    throws RemoteException;
  
  public abstract boolean getCapRight90(int id)
    throws RemoteException;
  
  public abstract boolean getCapRotate180(int id)
    throws RemoteException;
  
  public abstract boolean getCapStatisticsReporting(int id)
    throws RemoteException;
  
  public abstract int getCapTracksToRead(int id)
    throws RemoteException;
  
  public abstract int getCapTracksToWrite(int id)
    throws RemoteException;
  
  public abstract boolean getCapUpdateFirmware(int id)
    throws RemoteException;
  
  public abstract boolean getCapUpdateStatistics(int id)
    throws RemoteException;
  
  public abstract int getCardState(int id)
    throws RemoteException;
  
  public abstract int getCharacterSet(int id)
    throws RemoteException;
  
  /**
   * String getters send only the id and read back one string. That string may be null, because
   * Parcel writes and reads null strings without error.
   */
  public abstract String getCharacterSetList(int id)
    throws RemoteException;
  
  public abstract String getCheckHealthText(int id)
    throws RemoteException;
  
  /**
   * The result crosses as 1 or 0. The Proxy's version branches on the int rather than comparing
   * inline, with the same outcome as the other boolean getters.
   */
  public abstract boolean getClaimed(int id)
    throws RemoteException;
  
  public abstract int getDataCount(int id)
    throws RemoteException;
  
  public abstract boolean getDataEventEnabled(int id)
    throws RemoteException;
  
  public abstract String getDeviceControlDescription(int id)
    throws RemoteException;
  
  public abstract int getDeviceControlVersion(int id)
    throws RemoteException;
  
  /**
   * getDeviceEnabled and setDeviceEnabled use separate codes, 11 and 12. The value crosses as an
   * int flag in both directions, so a set followed by a get is two independent round trips.
   */
  public abstract boolean getDeviceEnabled(int id)
    throws RemoteException;
  
  public abstract String getDeviceServiceDescription(int id)
    throws RemoteException;
  
  public abstract int getDeviceServiceVersion(int id)
    throws RemoteException;
  
  public abstract String getFontTypeFaceList(int id)
    throws RemoteException;
  
  /**
   * getFreezeEvents and setFreezeEvents follow the same boolean-as-int pattern as the
   * device-enabled pair, under codes 15 and 16.
   */
  public abstract boolean getFreezeEvents(int id)
    throws RemoteException;
  
  public abstract int getLineChars(int id)
    throws RemoteException;
  
  public abstract String getLineCharsList(int id)
    throws RemoteException;
  
  public abstract int getLineHeight(int id)
    throws RemoteException;
  
  public abstract int getLineSpacing(int id)
    throws RemoteException;
  
  public abstract int getLineWidth(int id)
    throws RemoteException;
  
  public abstract boolean getMapCharacterSet(int id)
    throws RemoteException;
  
  public abstract int getMapMode(int id)
    throws RemoteException;
  
  public abstract int getMaxLines(int id)
    throws RemoteException;
  
  public abstract int getOutputID(int id)
    throws RemoteException;
  
  public abstract String getPhysicalDeviceDescription(int id)
    throws RemoteException;
  
  public abstract String getPhysicalDeviceName(int id)
    throws RemoteException;
  
  public abstract int getPowerNotify(int id)
    throws RemoteException;
  
  public abstract int getPowerState(int id)
    throws RemoteException;
  
  public abstract int getPrintHeight(int id)
    throws RemoteException;
  
  /**
   * getReadState1, getReadState2, getWriteState1 and getWriteState2 each return one int read
   * straight from the reply after the exception header.
   */
  public abstract int getReadState1(int id)
    throws RemoteException;
  
  public abstract int getReadState2(int id)
    throws RemoteException;
  
  public abstract int getRecvLength1(int id)
    throws RemoteException;
  
  public abstract int getRecvLength2(int id)
    throws RemoteException;
  
  public abstract int getSidewaysMaxChars(int id)
    throws RemoteException;
  
  public abstract int getSidewaysMaxLines(int id)
    throws RemoteException;
  
  public abstract int getState(int id)
    throws RemoteException;
  
  /**
   * The six track getters share one shape, the id out and a string back, under consecutive codes
   * 33 through 38 in track order.
   */
  public abstract String getTrack1Data(int id)
    throws RemoteException;
  
  public abstract String getTrack2Data(int id)
    throws RemoteException;
  
  public abstract String getTrack3Data(int id)
    throws RemoteException;
  
  public abstract String getTrack4Data(int id)
    throws RemoteException;
  
  public abstract String getTrack5Data(int id)
    throws RemoteException;
  
  public abstract String getTrack6Data(int id)
    throws RemoteException;
  
  public abstract int getTracksToRead(int id)
    throws RemoteException;
  
  public abstract int getTracksToWrite(int id)
    throws RemoteException;
  
  /**
   * getWrite1Data and setWrite1Data travel under different codes, 39 and 116. Neither side of the
   * Binder code keeps the value, so what the getter returns after a set depends only on the
   * implementation.
   */
  public abstract String getWrite1Data(int id)
    throws RemoteException;
  
  public abstract String getWrite2Data(int id)
    throws RemoteException;
  
  public abstract String getWrite3Data(int id)
    throws RemoteException;
  
  public abstract String getWrite4Data(int id)
    throws RemoteException;
  
  public abstract String getWrite5Data(int id)
    throws RemoteException;
  
  public abstract String getWrite6Data(int id)
    throws RemoteException;
  
  public abstract int getWriteState1(int id)
    throws RemoteException;
  
  public abstract int getWriteState2(int id)
    throws RemoteException;
  
  /**
   * The only call that sends a string together with listener binders: id, logicalName, then six
   * binders in the order data, directIO, error, statusUpdate, outputComplete, transition, each
   * null when its listener is null. The reply carries an int result after the exception header.
   */
  public abstract int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
    throws RemoteException;
  
  /**
   * Sends four ints and then a string: id, kind, hPosition, vPosition, text. The string goes last
   * on the wire, so the Stub's readString must stay after its four readInt calls.
   */
  public abstract void printWrite(int id, int kind, int hPosition, int vPosition, String text)
    throws RemoteException;
  
  public abstract void release(int id)
    throws RemoteException;
  
  /**
   * Each remove method mirrors its add method exactly on the wire and differs only in its code.
   * Passing null sends a null binder.
   */
  public abstract void removeDataListener(int id, IDataListener listener)
    throws RemoteException;
  
  public abstract void removeDirectIOListener(int id, IDirectIOListener listener)
    throws RemoteException;
  
  public abstract void removeErrorListener(int id, IErrorListener listener)
    throws RemoteException;
  
  public abstract void removeOutputCompleteListener(int id, IOutputCompleteListener listener)
    throws RemoteException;
  
  public abstract void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
    throws RemoteException;
  
  /**
   * resetStatistics and updateStatistics each send one string after the id and get back only the
   * exception header. retrieveStatistics differs by sending an array and receiving it back.
   */
  public abstract void resetStatistics(int id, String statistics)
    throws RemoteException;
  
  /**
   * statistics is an in-out array. The Proxy sends every element, and the Stub rebuilds a new
   * array and passes it to the implementation. The Stub then writes that array back, and it is
   * copied element by element into the caller's array.
   */
  public abstract void retrieveStatistics(int id, String[] statistics)
    throws RemoteException;
  
  /**
   * rotation goes out as a plain int after id. The Binder code does not restrict its values.
   */
  public abstract void rotatePrint(int id, int rotation)
    throws RemoteException;
  
  /**
   * The int setters all write id and then value, and they read back only the exception header.
   * None of them reports the value now in effect; that needs the matching getter.
   */
  public abstract void setCharacterSet(int id, int value)
    throws RemoteException;
  
  public abstract void setDataEventEnabled(int id, boolean value)
    throws RemoteException;
  
  public abstract void setDeviceEnabled(int id, boolean value)
    throws RemoteException;
  
  public abstract void setFreezeEvents(int id, boolean value)
    throws RemoteException;
  
  public abstract void setLineChars(int id, int value)
    throws RemoteException;
  
  public abstract void setLineHeight(int id, int value)
    throws RemoteException;
  
  public abstract void setLineSpacing(int id, int value)
    throws RemoteException;
  
  public abstract void setMapCharacterSet(int id, boolean value)
    throws RemoteException;
  
  public abstract void setMapMode(int id, int value)
    throws RemoteException;
  
  public abstract void setPowerNotify(int id, int value)
    throws RemoteException;
  
  public abstract void setTracksToRead(int id, int value)
    throws RemoteException;
  
  public abstract void setTracksToWrite(int id, int value)
    throws RemoteException;
  
  /**
   * The six write-data setters send id and then a string that may be null. Codes 116 through 121
   * belong to setWrite1Data through setWrite6Data in order.
   */
  public abstract void setWrite1Data(int id, String value)
    throws RemoteException;
  
  public abstract void setWrite2Data(int id, String value)
    throws RemoteException;
  
  public abstract void setWrite3Data(int id, String value)
    throws RemoteException;
  
  public abstract void setWrite4Data(int id, String value)
    throws RemoteException;
  
  public abstract void setWrite5Data(int id, String value)
    throws RemoteException;
  
  public abstract void setWrite6Data(int id, String value)
    throws RemoteException;
  
  /**
   * Sends id and the firmware file name as a string. Only the name crosses the Binder boundary,
   * never any file contents.
   */
  public abstract void updateFirmware(int id, String firmwareFileName)
    throws RemoteException;
  
  public abstract void updateStatistics(int id, String statistics)
    throws RemoteException;
  
  /**
   * Sends id and one string, the same shape as the write-data setters. The reply carries only the
   * exception header, so any outcome the implementation signals reaches the caller as an exception
   * that readException rethrows.
   */
  public abstract void validateData(int id, String value)
    throws RemoteException;
  
  /**
   * Receiving side. A concrete service subclasses Stub, implements every IPointCardRW method, and
   * hands the object out as an IBinder. Incoming transactions reach onTransact, which unpacks them
   * and calls those methods on whichever Binder thread received the call.
   */
  public static abstract class Stub
    extends Binder
    implements IPointCardRW
  {
    /**
     * Each token check and token write in this file spells out this same string. All copies must
     * stay identical, because enforceInterface rejects a parcel whose token differs from the name
     * it is given.
     */
    private static final String DESCRIPTOR = "com.hp.android.possdk.IPointCardRW";
    /**
     * Each method owns one transaction code, used by Proxy when sending and by the switch in
     * onTransact when dispatching. The codes run from 1 to 124 with no gaps or repeats. They are
     * wire values, so renumbering one breaks calls between a client and a service built
     * separately.
     */
    static final int TRANSACTION_addDataListener = 21;
    static final int TRANSACTION_addDirectIOListener = 22;
    static final int TRANSACTION_addErrorListener = 23;
    static final int TRANSACTION_addOutputCompleteListener = 24;
    static final int TRANSACTION_addStatusUpdateListener = 20;
    static final int TRANSACTION_beginInsertion = 92;
    static final int TRANSACTION_beginRemoval = 93;
    static final int TRANSACTION_checkHealth = 5;
    static final int TRANSACTION_claim = 3;
    static final int TRANSACTION_cleanCard = 94;
    static final int TRANSACTION_clearInput = 95;
    static final int TRANSACTION_clearInputProperties = 96;
    static final int TRANSACTION_clearOutput = 97;
    static final int TRANSACTION_clearPrintWrite = 98;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_compareFirmwareVersion = 99;
    static final int TRANSACTION_directIO = 4;
    static final int TRANSACTION_endInsertion = 100;
    static final int TRANSACTION_endRemoval = 101;
    static final int TRANSACTION_getCapBold = 45;
    static final int TRANSACTION_getCapCardEntranceSensor = 64;
    static final int TRANSACTION_getCapCharacterSet = 65;
    static final int TRANSACTION_getCapCleanCard = 46;
    static final int TRANSACTION_getCapClearPrint = 47;
    static final int TRANSACTION_getCapCompareFirmwareVersion = 48;
    static final int TRANSACTION_getCapDhigh = 49;
    static final int TRANSACTION_getCapDwide = 50;
    static final int TRANSACTION_getCapDwideDhigh = 51;
    static final int TRANSACTION_getCapItalic = 52;
    static final int TRANSACTION_getCapLeft90 = 53;
    static final int TRANSACTION_getCapMapCharacterSet = 54;
    static final int TRANSACTION_getCapPowerReporting = 66;
    static final int TRANSACTION_getCapPrint = 55;
    static final int TRANSACTION_getCapPrintMode = 56;
    static final int TRANSACTION_getCapRight90 = 57;
    static final int TRANSACTION_getCapRotate180 = 58;
    static final int TRANSACTION_getCapStatisticsReporting = 59;
    static final int TRANSACTION_getCapTracksToRead = 67;
    static final int TRANSACTION_getCapTracksToWrite = 68;
    static final int TRANSACTION_getCapUpdateFirmware = 60;
    static final int TRANSACTION_getCapUpdateStatistics = 61;
    static final int TRANSACTION_getCardState = 69;
    static final int TRANSACTION_getCharacterSet = 70;
    static final int TRANSACTION_getCharacterSetList = 30;
    static final int TRANSACTION_getCheckHealthText = 7;
    static final int TRANSACTION_getClaimed = 8;
    static final int TRANSACTION_getDataCount = 71;
    static final int TRANSACTION_getDataEventEnabled = 62;
    static final int TRANSACTION_getDeviceControlDescription = 9;
    static final int TRANSACTION_getDeviceControlVersion = 10;
    static final int TRANSACTION_getDeviceEnabled = 11;
    static final int TRANSACTION_getDeviceServiceDescription = 13;
    static final int TRANSACTION_getDeviceServiceVersion = 14;
    static final int TRANSACTION_getFontTypeFaceList = 31;
    static final int TRANSACTION_getFreezeEvents = 15;
    static final int TRANSACTION_getLineChars = 72;
    static final int TRANSACTION_getLineCharsList = 32;
    static final int TRANSACTION_getLineHeight = 73;
    static final int TRANSACTION_getLineSpacing = 74;
    static final int TRANSACTION_getLineWidth = 75;
    static final int TRANSACTION_getMapCharacterSet = 63;
    static final int TRANSACTION_getMapMode = 76;
    static final int TRANSACTION_getMaxLines = 77;
    static final int TRANSACTION_getOutputID = 78;
    static final int TRANSACTION_getPhysicalDeviceDescription = 17;
    static final int TRANSACTION_getPhysicalDeviceName = 18;
    static final int TRANSACTION_getPowerNotify = 79;
    static final int TRANSACTION_getPowerState = 80;
    static final int TRANSACTION_getPrintHeight = 81;
    static final int TRANSACTION_getReadState1 = 82;
    static final int TRANSACTION_getReadState2 = 83;
    static final int TRANSACTION_getRecvLength1 = 84;
    static final int TRANSACTION_getRecvLength2 = 85;
    static final int TRANSACTION_getSidewaysMaxChars = 86;
    static final int TRANSACTION_getSidewaysMaxLines = 87;
    static final int TRANSACTION_getState = 19;
    static final int TRANSACTION_getTrack1Data = 33;
    static final int TRANSACTION_getTrack2Data = 34;
    static final int TRANSACTION_getTrack3Data = 35;
    static final int TRANSACTION_getTrack4Data = 36;
    static final int TRANSACTION_getTrack5Data = 37;
    static final int TRANSACTION_getTrack6Data = 38;
    static final int TRANSACTION_getTracksToRead = 88;
    static final int TRANSACTION_getTracksToWrite = 89;
    static final int TRANSACTION_getWrite1Data = 39;
    static final int TRANSACTION_getWrite2Data = 40;
    static final int TRANSACTION_getWrite3Data = 41;
    static final int TRANSACTION_getWrite4Data = 42;
    static final int TRANSACTION_getWrite5Data = 43;
    static final int TRANSACTION_getWrite6Data = 44;
    static final int TRANSACTION_getWriteState1 = 90;
    static final int TRANSACTION_getWriteState2 = 91;
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_printWrite = 102;
    static final int TRANSACTION_release = 6;
    static final int TRANSACTION_removeDataListener = 26;
    static final int TRANSACTION_removeDirectIOListener = 27;
    static final int TRANSACTION_removeErrorListener = 28;
    static final int TRANSACTION_removeOutputCompleteListener = 29;
    static final int TRANSACTION_removeStatusUpdateListener = 25;
    static final int TRANSACTION_resetStatistics = 103;
    static final int TRANSACTION_retrieveStatistics = 104;
    static final int TRANSACTION_rotatePrint = 105;
    static final int TRANSACTION_setCharacterSet = 106;
    static final int TRANSACTION_setDataEventEnabled = 107;
    static final int TRANSACTION_setDeviceEnabled = 12;
    static final int TRANSACTION_setFreezeEvents = 16;
    static final int TRANSACTION_setLineChars = 108;
    static final int TRANSACTION_setLineHeight = 109;
    static final int TRANSACTION_setLineSpacing = 110;
    static final int TRANSACTION_setMapCharacterSet = 111;
    static final int TRANSACTION_setMapMode = 112;
    static final int TRANSACTION_setPowerNotify = 113;
    static final int TRANSACTION_setTracksToRead = 114;
    static final int TRANSACTION_setTracksToWrite = 115;
    static final int TRANSACTION_setWrite1Data = 116;
    static final int TRANSACTION_setWrite2Data = 117;
    static final int TRANSACTION_setWrite3Data = 118;
    static final int TRANSACTION_setWrite4Data = 119;
    static final int TRANSACTION_setWrite5Data = 120;
    static final int TRANSACTION_setWrite6Data = 121;
    static final int TRANSACTION_updateFirmware = 122;
    static final int TRANSACTION_updateStatistics = 123;
    static final int TRANSACTION_validateData = 124;
    
    /**
     * attachInterface registers this object under the descriptor. That registration lets
     * queryLocalInterface on this same binder return the object itself, which is how asInterface
     * skips the Proxy within one process.
     */
    public Stub()
    {
      attachInterface(this, "com.hp.android.possdk.IPointCardRW");
    }
    
    /**
     * Turns a raw binder into an IPointCardRW. There are three cases: null in gives null out, a
     * local Stub is returned as itself, and anything else is wrapped in a new Proxy.
     */
    public static IPointCardRW asInterface(IBinder binder)
    {
      // A null binder yields null instead of a Proxy around nothing, so callers must check the
      // result before use.
      if (binder == null) {
        return null;
      }
      // queryLocalInterface finds the object registered in the Stub constructor only when the
      // binder is that Stub in this process. The instanceof check rejects an object registered
      // under the same name that does not implement this interface.
      IInterface localInterface = binder.queryLocalInterface("com.hp.android.possdk.IPointCardRW");
      if ((localInterface != null) && ((localInterface instanceof IPointCardRW))) {
        return (IPointCardRW)localInterface;
      }
      // Every call on the returned Proxy goes through Parcel marshalling and a blocking transact,
      // even when the remote end happens to be cheap to reach.
      return new IPointCardRW.Stub.Proxy(binder);
    }
    
    /**
     * A Stub is itself the Binder, so handing it to the platform shares this object directly.
     */
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Dispatches one incoming transaction by code. Each handled case checks the token, reads
     * arguments in the Proxy's write order, calls the implementation, writes the no-exception
     * header, and then writes any result. Returning true tells Binder the code was handled. Locals
     * are declared once at the top and reused by many cases.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Stays null unless compareFirmwareVersion receives a non-negative length, which is how a
      // null array on the calling side reaches the implementation as null.
      int[] versionResult = null;
      // Stays null unless directIO's presence flag is nonzero, so the implementation receives null
      // exactly when the caller passed null.
      SObjectExt ext = null;
      int id;
      int command;
      int length;
      int result;
      int[] ioData;
      String text;
      String[] statistics;
      switch (code)
      {
      // Unknown codes go to Binder.onTransact, which handles the platform's own codes and reports
      // other codes as unhandled.
      default: 
        return super.onTransact(code, data, reply, flags);
      // Answers the platform's interface-descriptor query with the same name used in every token
      // check. No token is enforced for this case.
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.hp.android.possdk.IPointCardRW");
        return true;
      case TRANSACTION_open: 
        // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
        // it differs, so no argument is read from a parcel meant for another interface.
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Java evaluates arguments left to right, so the readInt, readString and six
        // readStrongBinder calls consume the parcel in exactly the order Proxy.open wrote it. The
        // listener types must also stay in that order, or each binder is wrapped as the wrong
        // listener type.
        result = open(data.readInt(), data.readString(), IDataListener.Stub.asInterface(data.readStrongBinder()), IDirectIOListener.Stub.asInterface(data.readStrongBinder()), IErrorListener.Stub.asInterface(data.readStrongBinder()), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()), IOutputCompleteListener.Stub.asInterface(data.readStrongBinder()), ITransitionListener.Stub.asInterface(data.readStrongBinder()));
        // The no-exception header must precede the result, because the Proxy calls readException
        // before reading the int. Writing the result first would make the caller misread it as a
        // header.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_close: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        close(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_claim: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // The first readInt is the id and the second the timeout, relying on left-to-right
        // argument evaluation. Splitting this into separate statements must keep the same order.
        claim(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_directIO: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        command = data.readInt();
        // createIntArray returns a new array, or null when the Proxy wrote a null array. The
        // implementation works on this copy, and the copy is what goes back in the reply.
        ioData = data.createIntArray();
        // The Proxy writes 1 before a present object and 0 for null. The flag must be read before
        // createFromParcel so the object's fields are not mistaken for the flag.
        if (data.readInt() != 0) {
          ext = SObjectExt.CREATOR.createFromParcel(data);
        }
        // The implementation may change ioData's elements and ext's state. Both are serialized
        // into the reply only after this call returns.
        directIO(id, command, ioData, ext);
        reply.writeNoException();
        // Written straight after the exception header, because the Proxy reads the array before it
        // reads the object flag.
        reply.writeIntArray(ioData);
        // The reply repeats the presence flag so the Proxy knows whether an object's data follows.
        // For example, a call sent with an object gets 1 and the object back, and one sent with
        // null gets just 0.
        if (ext != null)
        {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being written as a
          // result. How SObjectExt uses that flag is up to its own writeToParcel.
          ext.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_checkHealth: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        checkHealth(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_release: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        release(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_getCheckHealthText: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getCheckHealthText(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getClaimed: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Boolean results become 1 or 0 here because Parcel carries them as ints. The Proxy side
        // reads any nonzero value as true.
        result = getClaimed(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getDeviceControlDescription: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getDeviceControlDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getDeviceControlVersion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getDeviceControlVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getDeviceEnabled: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getDeviceEnabled(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_setDeviceEnabled: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        // The id is read into a local first, then the flag is read and compared with zero. Any
        // nonzero int from the caller becomes true.
        setDeviceEnabled(id, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getDeviceServiceDescription: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getDeviceServiceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getDeviceServiceVersion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getDeviceServiceVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getFreezeEvents: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getFreezeEvents(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_setFreezeEvents: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        setFreezeEvents(id, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getPhysicalDeviceDescription: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getPhysicalDeviceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getPhysicalDeviceName: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getPhysicalDeviceName(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getState: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getState(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_addStatusUpdateListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // readStrongBinder returns null when the Proxy sent a null listener. What the
        // implementation then receives is whatever IStatusUpdateListener.Stub.asInterface makes of
        // null.
        addStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDataListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        addDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDirectIOListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        addDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addErrorListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        addErrorListener(data.readInt(), IErrorListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addOutputCompleteListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        addOutputCompleteListener(data.readInt(), IOutputCompleteListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeStatusUpdateListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        removeStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDataListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        removeDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDirectIOListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        removeDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeErrorListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        removeErrorListener(data.readInt(), IErrorListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeOutputCompleteListener: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        removeOutputCompleteListener(data.readInt(), IOutputCompleteListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getCharacterSetList: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // String results are written after the header as-is, including null, which the Proxy's
        // readString returns as null.
        text = getCharacterSetList(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getFontTypeFaceList: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getFontTypeFaceList(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getLineCharsList: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getLineCharsList(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack1Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack1Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack2Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack2Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack3Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack3Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack4Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack4Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack5Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack5Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getTrack6Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getTrack6Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite1Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite1Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite2Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite2Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite3Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite3Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite4Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite4Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite5Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite5Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getWrite6Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        text = getWrite6Data(data.readInt());
        reply.writeNoException();
        reply.writeString(text);
        return true;
      case TRANSACTION_getCapBold: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapBold(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapCleanCard: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapCleanCard(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapClearPrint: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapClearPrint(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapCompareFirmwareVersion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapCompareFirmwareVersion(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapDhigh: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapDhigh(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapDwide: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapDwide(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapDwideDhigh: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapDwideDhigh(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapItalic: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapItalic(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapLeft90: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapLeft90(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapMapCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapMapCharacterSet(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapPrint: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapPrint(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapPrintMode: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapPrintMode(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapRight90: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapRight90(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapRotate180: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapRotate180(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapStatisticsReporting: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapStatisticsReporting(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapUpdateFirmware: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapUpdateFirmware(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapUpdateStatistics: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapUpdateStatistics(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getDataEventEnabled: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getDataEventEnabled(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getMapCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getMapCharacterSet(data.readInt()) ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapCardEntranceSensor: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Int results need no conversion: the service's value is written as-is and read back
        // unchanged.
        result = getCapCardEntranceSensor(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapCharacterSet(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapPowerReporting: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapPowerReporting(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapTracksToRead: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapTracksToRead(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCapTracksToWrite: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCapTracksToWrite(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCardState: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCardState(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getCharacterSet(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getDataCount: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getDataCount(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getLineChars: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getLineChars(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getLineHeight: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getLineHeight(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getLineSpacing: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getLineSpacing(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getLineWidth: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getLineWidth(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getMapMode: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getMapMode(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getMaxLines: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getMaxLines(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getOutputID: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getOutputID(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getPowerNotify: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getPowerNotify(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getPowerState: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getPowerState(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getPrintHeight: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getPrintHeight(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getReadState1: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getReadState1(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getReadState2: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getReadState2(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getRecvLength1: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getRecvLength1(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getRecvLength2: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getRecvLength2(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getSidewaysMaxChars: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getSidewaysMaxChars(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getSidewaysMaxLines: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getSidewaysMaxLines(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getTracksToRead: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getTracksToRead(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getTracksToWrite: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getTracksToWrite(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getWriteState1: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getWriteState1(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_getWriteState2: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        result = getWriteState2(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      case TRANSACTION_beginInsertion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        beginInsertion(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_beginRemoval: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        beginRemoval(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_cleanCard: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        cleanCard(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearInput: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        clearInput(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearInputProperties: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        clearInputProperties(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearOutput: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        clearOutput(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearPrintWrite: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Six readInt calls in one argument list, evaluated left to right, give id, kind,
        // hPosition, vPosition, width and height in the order Proxy.clearPrintWrite wrote them.
        clearPrintWrite(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_compareFirmwareVersion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // id, the file name string and the array length are read as three separate statements in
        // the Proxy's write order. The length must be read before the call, since it sizes the
        // array given to the implementation.
        id = data.readInt();
        text = data.readString();
        length = data.readInt();
        // A length of -1 marks a null array from the caller and leaves versionResult null. For
        // example, a caller array of length 2 arrives as 2, giving new int[2] filled with zeros
        // for the implementation to set.
        if (length >= 0) {
          versionResult = new int[length];
        }
        compareFirmwareVersion(id, text, versionResult);
        reply.writeNoException();
        // Writes the array the implementation filled, or -1 when it is null. The Proxy copies
        // these elements into the caller's own array.
        reply.writeIntArray(versionResult);
        return true;
      case TRANSACTION_endInsertion: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        endInsertion(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_endRemoval: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        endRemoval(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_printWrite: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Four readInt calls and then readString, in the Proxy's write order: id, kind, hPosition,
        // vPosition, text.
        printWrite(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_resetStatistics: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        resetStatistics(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_retrieveStatistics: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        // createStringArray rebuilds the caller's elements, including any that are null, into a
        // new array the implementation may change.
        statistics = data.createStringArray();
        retrieveStatistics(id, statistics);
        reply.writeNoException();
        // Sends the possibly changed array back after the header. The caller's array receives
        // these elements, so the implementation must not change the array's length expectations of
        // the caller.
        reply.writeStringArray(statistics);
        return true;
      case TRANSACTION_rotatePrint: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        rotatePrint(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setCharacterSet(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setDataEventEnabled: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        // Same flag decoding as setDeviceEnabled: the id is read first, then any nonzero int means
        // true.
        setDataEventEnabled(id, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setLineChars: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setLineChars(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setLineHeight: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setLineHeight(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setLineSpacing: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setLineSpacing(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setMapCharacterSet: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        id = data.readInt();
        setMapCharacterSet(id, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_setMapMode: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setMapMode(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setPowerNotify: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setPowerNotify(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setTracksToRead: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setTracksToRead(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setTracksToWrite: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setTracksToWrite(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite1Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // The write-data setters read an int and then a string. A null string sent by the caller
        // arrives here as null.
        setWrite1Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite2Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setWrite2Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite3Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setWrite3Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite4Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setWrite4Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite5Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setWrite5Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setWrite6Data: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        setWrite6Data(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_updateFirmware: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        // Only the name string arrives. The implementation receives it exactly as the caller wrote
        // it, null included.
        updateFirmware(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_updateStatistics: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        updateStatistics(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      // The last code, 124. validateData follows the same id-then-string shape as the other string
      // setters.
      case TRANSACTION_validateData: 
        data.enforceInterface("com.hp.android.possdk.IPointCardRW");
        validateData(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Calling side. Each method obtains two parcels, writes the token and the arguments, sends
     * them with transact, rethrows any recorded exception, reads results, and recycles both
     * parcels in finally. The class holds no state besides the remote binder.
     */
    private static class Proxy
      implements IPointCardRW
    {
      /**
       * The only field. Every call goes through it, and asBinder hands it out unchanged, so two
       * Proxies over the same binder behave identically.
       */
      private IBinder mRemote;
      
      /**
       * Built only by Stub.asInterface, after that method has found no local object. The binder is
       * stored as given, without any check.
       */
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      /**
       * Template for the listener methods: token, id, listener binder. readException runs before
       * returning, so a failure the service recorded reaches the caller as an exception rather
       * than being lost.
       */
      public void addDataListener(int id, IDataListener listener)
        throws RemoteException
      {
        // data carries the request and reply receives the answer. Both come from Parcel's pool and
        // must be recycled, which the finally block does on every path.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be written first, because the Stub's enforceInterface reads it before
          // any argument.
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // A null listener is sent as a null binder instead of calling asBinder on null, so
          // passing null does not fail on this side.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Flag 0 makes this a two-way call: transact blocks until the service's onTransact
          // returns and the reply is filled.
          this.mRemote.transact(TRANSACTION_addDataListener, data, reply, 0);
          // Reads the exception header the Stub wrote. A recorded exception is thrown here, before
          // any result is read.
          reply.readException();
          // Returning inside try still runs finally, so both parcels are recycled on success and
          // when transact or readException throws.
          return;
        }
        finally
        {
          // After recycle neither parcel may be touched. Every result is therefore read out in the
          // try block, before finally runs.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void addDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void addErrorListener(int id, IErrorListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void addOutputCompleteListener(int id, IOutputCompleteListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_addOutputCompleteListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void addStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      /**
       * Returns the remote binder, not this object. Passing that binder to Stub.asInterface in
       * another process therefore reaches the same service.
       */
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void beginInsertion(int id, int timeout)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // The timeout follows the id directly. Changing this order requires the same change in
          // the Stub, which reads them with two left-to-right readInt calls.
          data.writeInt(timeout);
          this.mRemote.transact(TRANSACTION_beginInsertion, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void beginRemoval(int id, int timeout)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(timeout);
          this.mRemote.transact(TRANSACTION_beginRemoval, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void checkHealth(int id, int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void claim(int id, int timeout)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void cleanCard(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_cleanCard, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void clearInput(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void clearInputProperties(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void clearOutput(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_clearOutput, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Writes all six ints with no range checks. Values such as negative widths pass to the
       * service unchanged.
       */
      public void clearPrintWrite(int id, int kind, int hPosition, int vPosition, int width, int height)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(kind);
          data.writeInt(hPosition);
          data.writeInt(vPosition);
          data.writeInt(width);
          data.writeInt(height);
          this.mRemote.transact(TRANSACTION_clearPrintWrite, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void close(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      /**
       * Only the array's length crosses on the way out, and the filled values come back in the
       * reply. For example, with result = new int[1] the Proxy sends 1, the service fills one
       * element, and readIntArray copies it into result[0].
       */
      public void compareFirmwareVersion(int id, String firmwareFileName, int[] result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(firmwareFileName);
          // only the length of the output array is sent
          if (result == null) {
            // -1 is Parcel's marker for a null array. The Stub tests length >= 0, so this value
            // leaves its array null.
            data.writeInt(-1);
          } else {
            data.writeInt(result.length);
          }
          this.mRemote.transact(TRANSACTION_compareFirmwareVersion, data, reply, 0);
          reply.readException();
          // readIntArray fills the caller's array in place and throws if the reply's length
          // differs from result.length. The Stub sizes its array from the length sent, so the two
          // agree.
          reply.readIntArray(result);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Sends ioData, then object behind a presence flag. After the call, it reads ioData back
       * into the same array, and then object's state if the reply flags it.
       */
      public void directIO(int id, int command, int[] ioData, SObjectExt object)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(command);
          // writeIntArray writes the length and then every element, or -1 for null. The Stub's
          // createIntArray reverses that.
          data.writeIntArray(ioData);
          if (object != null)
          {
            data.writeInt(1);
            // Flags 0 marks an ordinary argument write, unlike the Stub's return-value write of
            // the same object.
            object.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_directIO, data, reply, 0);
          reply.readException();
          // Copies the Stub's array back into ioData in place. The Stub writes back the array it
          // received, so the lengths match.
          reply.readIntArray(ioData);
          // The object's state is read back only when the Stub flagged it present. The Stub flags
          // it present exactly when an object was sent, so in that case object here is the same
          // non-null object that was written.
          if (reply.readInt() != 0) {
            object.readFromParcel(reply);
          }
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void endInsertion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_endInsertion, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void endRemoval(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_endRemoval, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapBold(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapBold, data, reply, 0);
          reply.readException();
          // Any nonzero int counts as true, matching the Stub's 1 or 0 encoding with room for
          // other nonzero values.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCapCardEntranceSensor(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapCardEntranceSensor, data, reply, 0);
          reply.readException();
          // Int capability results come back exactly as the service returned them. This method
          // does no checks or mapping.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCapCharacterSet(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapCharacterSet, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapCleanCard(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapCleanCard, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapClearPrint(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapClearPrint, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapCompareFirmwareVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapCompareFirmwareVersion, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapDhigh(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapDhigh, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapDwide(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapDwide, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapDwideDhigh(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapDwideDhigh, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapItalic(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapItalic, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapLeft90(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapLeft90, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapMapCharacterSet(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapMapCharacterSet, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCapPowerReporting(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapPowerReporting, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapPrint(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapPrint, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapPrintMode(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapPrintMode, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapRight90(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapRight90, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapRotate180(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapRotate180, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapStatisticsReporting(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapStatisticsReporting, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCapTracksToRead(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapTracksToRead, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCapTracksToWrite(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapTracksToWrite, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapUpdateFirmware(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapUpdateFirmware, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getCapUpdateStatistics(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapUpdateStatistics, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCardState(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCardState, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCharacterSet(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCharacterSet, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCharacterSetList(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCharacterSetList, data, reply, 0);
          reply.readException();
          // The string may be null. readString returns null when the Stub wrote a null string.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCheckHealthText(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCheckHealthText, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Same wire exchange as the other boolean getters, written with an explicit branch. A
       * nonzero reply returns true and zero returns false.
       */
      public boolean getClaimed(int id)
        throws RemoteException
      {
        // Starts as true so the nonzero branch can return it unchanged. It is set to false only
        // after the reply reads 0.
        boolean claimed = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getClaimed, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          // For example, a reply int of 1 returns true here, and a reply of 0 falls through to the
          // false assignment below.
          if (result != 0) {
            return claimed;
          }
          claimed = false;
          return claimed;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getDataCount(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDataCount, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getDataEventEnabled(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDataEventEnabled, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getDeviceControlDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceControlDescription, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getDeviceControlVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceControlVersion, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getDeviceEnabled(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceEnabled, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getDeviceServiceDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceServiceDescription, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getDeviceServiceVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceServiceVersion, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getFontTypeFaceList(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getFontTypeFaceList, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getFreezeEvents(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getFreezeEvents, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Returns the same name the token writes use. It must stay equal to the Stub's descriptor
       * string.
       */
      public String getInterfaceDescriptor()
      {
        return "com.hp.android.possdk.IPointCardRW";
      }
      
      public int getLineChars(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getLineChars, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getLineCharsList(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getLineCharsList, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getLineHeight(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getLineHeight, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getLineSpacing(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getLineSpacing, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getLineWidth(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getLineWidth, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getMapCharacterSet(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getMapCharacterSet, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getMapMode(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getMapMode, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getMaxLines(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getMaxLines, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getOutputID(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getOutputID, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getPhysicalDeviceDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getPhysicalDeviceDescription, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getPhysicalDeviceName(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getPhysicalDeviceName, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getPowerNotify(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getPowerNotify, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getPowerState(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getPowerState, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getPrintHeight(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getPrintHeight, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getReadState1(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getReadState1, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getReadState2(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getReadState2, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getRecvLength1(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getRecvLength1, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getRecvLength2(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getRecvLength2, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getSidewaysMaxChars(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getSidewaysMaxChars, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getSidewaysMaxLines(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getSidewaysMaxLines, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getState(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack1Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack1Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack2Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack2Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack3Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack3Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack4Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack4Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack5Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack5Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTrack6Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTrack6Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getTracksToRead(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTracksToRead, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getTracksToWrite(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getTracksToWrite, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite1Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite1Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getWriteState1(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWriteState1, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getWriteState2(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWriteState2, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite2Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite2Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite3Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite3Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite4Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite4Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite5Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite5Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWrite6Data(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getWrite6Data, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * The only call sending a string along with listener binders. The Stub reads it back as id,
       * logicalName, then six binders, so the order of these writes must not change.
       */
      public int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // writeString accepts null, and the Stub's readString then passes null on as
          // logicalName.
          data.writeString(logicalName);
          data.writeStrongBinder(dataListener != null ? dataListener.asBinder() : null);
          data.writeStrongBinder(directIOListener != null ? directIOListener.asBinder() : null);
          data.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
          data.writeStrongBinder(statusUpdateListener != null ? statusUpdateListener.asBinder() : null);
          data.writeStrongBinder(outputCompleteListener != null ? outputCompleteListener.asBinder() : null);
          // The transition listener is the sixth binder and has no separate add or remove method
          // in this interface. It reaches the service only through open.
          data.writeStrongBinder(transitionListener != null ? transitionListener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_open, data, reply, 0);
          reply.readException();
          // The int result is read after readException. Reading it before would consume the
          // exception header as the result.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Four ints, then the text. printWrite has no return value and reads back only the exception
       * header.
       */
      public void printWrite(int id, int kind, int hPosition, int vPosition, String text)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(kind);
          data.writeInt(hPosition);
          data.writeInt(vPosition);
          // The text goes after the three position ints, matching the Stub's single readString
          // that follows its four readInt calls.
          data.writeString(text);
          this.mRemote.transact(TRANSACTION_printWrite, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void release(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void removeDataListener(int id, IDataListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void removeDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void removeErrorListener(int id, IErrorListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void removeOutputCompleteListener(int id, IOutputCompleteListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(TRANSACTION_removeOutputCompleteListener, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void resetStatistics(int id, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      /**
       * statistics is in-out: every element is sent, and after the call the Stub's possibly
       * changed elements overwrite the caller's array in place.
       */
      public void retrieveStatistics(int id, String[] statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // writeStringArray writes the length and then every element, null elements included, or
          // -1 when statistics is null.
          data.writeStringArray(statistics);
          this.mRemote.transact(TRANSACTION_retrieveStatistics, data, reply, 0);
          reply.readException();
          // readStringArray copies the reply into the caller's array in place and throws if the
          // lengths differ. The Stub writes back the array it rebuilt from this request, so the
          // lengths match.
          reply.readStringArray(statistics);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void rotatePrint(int id, int rotation)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(rotation);
          this.mRemote.transact(TRANSACTION_rotatePrint, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setCharacterSet(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setCharacterSet, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Same wire shape as setDeviceEnabled, with the boolean turned into an int through a local
       * variable instead of a conditional expression.
       */
      public void setDataEventEnabled(int id, boolean value)
        throws RemoteException
      {
        // Holds the flag to send. It starts at 0 for false and becomes 1 only when value is true.
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // For example, value true sends 1 and value false leaves 0. The Stub treats any nonzero
          // int as true.
          if (value) {
            i = 1;
          }
          data.writeInt(i);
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
      
      public void setDeviceEnabled(int id, boolean value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // true is sent as 1 and false as 0. The Stub reads any nonzero value as true.
          data.writeInt(value ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setDeviceEnabled, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setFreezeEvents(int id, boolean value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // The flag comes after the id, and the Stub reads the id into a local before reading the
          // flag.
          data.writeInt(value ? 1 : 0);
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
      
      public void setLineChars(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setLineChars, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setLineHeight(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setLineHeight, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setLineSpacing(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setLineSpacing, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setMapCharacterSet(int id, boolean value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // Same 1-or-0 flag encoding as the other boolean setters.
          data.writeInt(value ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setMapCharacterSet, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setMapMode(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setMapMode, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setPowerNotify(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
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
      
      public void setTracksToRead(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setTracksToRead, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setTracksToWrite(int id, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeInt(value);
          this.mRemote.transact(TRANSACTION_setTracksToWrite, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite1Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // The value may be null. writeString accepts null, and the Stub's readString returns it
          // as null.
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite1Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite2Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite2Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite3Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite3Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite4Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite4Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite5Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite5Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setWrite6Data(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_setWrite6Data, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void updateFirmware(int id, String firmwareFileName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // Only the file name string is written, so the reply tells the caller nothing beyond
          // whether an exception was recorded.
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
      
      public void updateStatistics(int id, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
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
      
      public void validateData(int id, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IPointCardRW");
          data.writeInt(id);
          // The value string is the last field. The Stub reads it after the id with readString.
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_validateData, data, reply, 0);
          reply.readException();
          return;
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
