/*
 * Defines a Binder IPC contract for driving a bill acceptor, plus the two classes that carry calls
 * across process boundaries. A caller gets an IBillAcceptor from Stub.asInterface. Inside the
 * service's own process that is the Stub subclass itself; elsewhere it is a Proxy that flattens
 * each call into a Parcel, sends it with a fixed transaction code and unpacks the reply. On the
 * service side, Stub.onTransact switches on that code, checks the interface token, reads the
 * arguments in the order the Proxy wrote them, calls the abstract method, then writes an exception
 * status and any results. Every method takes an int id first, and Proxy and Stub must agree
 * exactly on codes and field order.
 */
package com.hp.android.possdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because the Proxy's transact can fail, for example when
 * the service process has died; exceptions that the service reports through the reply parcel are
 * rethrown by readException in the Proxy instead.
 */
public interface IBillAcceptor extends IInterface
{
  /**
   * Travels as transaction 21, carrying id and then the listener's binder, or a null binder when
   * listener is null. The Stub turns the binder back into an IDataListener through
   * IDataListener.Stub.asInterface before calling, and the reply holds only the exception status.
   */
  void addDataListener(int id, IDataListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 22 with the same layout as addDataListener: id, then the listener's
   * binder or null, rebuilt on the service side through IDirectIOListener.Stub.asInterface.
   */
  void addDirectIOListener(int id, IDirectIOListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 20: id, then the listener's binder or null. The matching removal is
   * removeStatusUpdateListener under code 23.
   */
  void addStatusUpdateListener(int id, IStatusUpdateListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 49 with id and one String. The counts cross as a single string, so any
   * inner format is parsed only by the service implementation, never by this layer.
   */
  void adjustCashCounts(int id, String cashCounts)
    throws RemoteException;

  /**
   * Travels as transaction 50 with only the id; no value comes back apart from the exception
   * status.
   */
  void beginDeposit(int id)
    throws RemoteException;

  /**
   * Travels as transaction 5 with id and then level. Nothing is returned by this call; the only
   * health text this interface exposes is read through getCheckHealthText, code 7.
   */
  void checkHealth(int id, int level)
    throws RemoteException;

  /**
   * Travels as transaction 3 with id and then timeout, both plain ints passed through unchanged.
   */
  void claim(int id, int timeout)
    throws RemoteException;

  /**
   * Travels as transaction 51 with only the id.
   */
  void clearInput(int id)
    throws RemoteException;

  /**
   * Travels as transaction 2 with only the id.
   */
  void close(int id)
    throws RemoteException;

  /**
   * Travels as transaction 52. result is output only: its contents are never sent, only its
   * length, or -1 when it is null. The service fills a fresh array of that length, and the Proxy
   * copies the reply into the caller's array. For example, passing new int[1] sends 1, the Stub
   * allocates int[1], and the value the service stores at index 0 ends up in the caller's array.
   */
  void compareFirmwareVersion(int id, String firmwareFileName, int[] result)
    throws RemoteException;

  /**
   * Travels as transaction 4. buffer and object go both ways: their contents are sent, and after
   * the call the Proxy writes the service's version back into the same caller-owned array and
   * object. So a caller sees changes in place, not through a return value.
   */
  void directIO(int id, int command, int[] buffer, SObjectExt object)
    throws RemoteException;

  /**
   * Travels as transaction 53 with id and then action.
   */
  void endDeposit(int id, int action)
    throws RemoteException;

  /**
   * Travels as transaction 54 with only the id.
   */
  void fixDeposit(int id)
    throws RemoteException;

  /**
   * Travels as transaction 30. Like every boolean here, the answer crosses as an int that the
   * Proxy reads as true when it is nonzero.
   */
  boolean getCapCompareFirmwareVersion(int id)
    throws RemoteException;

  /**
   * Travels as transaction 31, with the boolean answer carried as an int.
   */
  boolean getCapDiscrepancy(int id)
    throws RemoteException;

  /**
   * Travels as transaction 32, with the boolean answer carried as an int.
   */
  boolean getCapFullSensor(int id)
    throws RemoteException;

  /**
   * Travels as transaction 33, with the boolean answer carried as an int.
   */
  boolean getCapJamSensor(int id)
    throws RemoteException;

  /**
   * Travels as transaction 34, with the boolean answer carried as an int.
   */
  boolean getCapNearFullSensor(int id)
    throws RemoteException;

  /**
   * Travels as transaction 35, with the boolean answer carried as an int.
   */
  boolean getCapPauseDeposit(int id)
    throws RemoteException;

  /**
   * Travels as transaction 42. Unlike the other capability getters it returns a raw int, passed
   * through unchanged, so its values are defined only by the service.
   */
  int getCapPowerReporting(int id)
    throws RemoteException;

  /**
   * Travels as transaction 36, with the boolean answer carried as an int.
   */
  boolean getCapRealTimeData(int id)
    throws RemoteException;

  /**
   * Travels as transaction 37, with the boolean answer carried as an int.
   */
  boolean getCapStatisticsReporting(int id)
    throws RemoteException;

  /**
   * Travels as transaction 38, with the boolean answer carried as an int.
   */
  boolean getCapUpdateFirmware(int id)
    throws RemoteException;

  /**
   * Travels as transaction 39, with the boolean answer carried as an int.
   */
  boolean getCapUpdateStatistics(int id)
    throws RemoteException;

  /**
   * Travels as transaction 7. The String is sent with writeString, so a null from the service
   * reaches the caller as null.
   */
  String getCheckHealthText(int id)
    throws RemoteException;

  /**
   * Travels as transaction 8, with the boolean answer carried as an int.
   */
  boolean getClaimed(int id)
    throws RemoteException;

  /**
   * Travels as transaction 26, returning a String. The matching setter is setCurrencyCode under
   * code 59.
   */
  String getCurrencyCode(int id)
    throws RemoteException;

  /**
   * Travels as transaction 43, returning an int unchanged.
   */
  int getDataCount(int id)
    throws RemoteException;

  /**
   * Travels as transaction 40, with the boolean carried as an int. It is set through
   * setDataEventEnabled, code 60.
   */
  boolean getDataEventEnabled(int id)
    throws RemoteException;

  /**
   * Travels as transaction 44. The int is passed through with no scaling or unit conversion in
   * this layer.
   */
  int getDepositAmount(int id)
    throws RemoteException;

  /**
   * Travels as transaction 27, returning a String that may be null.
   */
  String getDepositCashList(int id)
    throws RemoteException;

  /**
   * Travels as transaction 28, returning a String that may be null.
   */
  String getDepositCodeList(int id)
    throws RemoteException;

  /**
   * Travels as transaction 29, returning a String that may be null.
   */
  String getDepositCounts(int id)
    throws RemoteException;

  /**
   * Travels as transaction 45, returning an int unchanged.
   */
  int getDepositStatus(int id)
    throws RemoteException;

  /**
   * Travels as transaction 9, returning a String.
   */
  String getDeviceControlDescription(int id)
    throws RemoteException;

  /**
   * Travels as transaction 10, returning an int unchanged.
   */
  int getDeviceControlVersion(int id)
    throws RemoteException;

  /**
   * Travels as transaction 11, with the boolean carried as an int. It is set through
   * setDeviceEnabled, code 12.
   */
  boolean getDeviceEnabled(int id)
    throws RemoteException;

  /**
   * Travels as transaction 13, returning a String.
   */
  String getDeviceServiceDescription(int id)
    throws RemoteException;

  /**
   * Travels as transaction 14, returning an int unchanged.
   */
  int getDeviceServiceVersion(int id)
    throws RemoteException;

  /**
   * Travels as transaction 15, with the boolean carried as an int. It is set through
   * setFreezeEvents, code 16.
   */
  boolean getFreezeEvents(int id)
    throws RemoteException;

  /**
   * Travels as transaction 46, returning an int unchanged.
   */
  int getFullStatus(int id)
    throws RemoteException;

  /**
   * Travels as transaction 17, returning a String.
   */
  String getPhysicalDeviceDescription(int id)
    throws RemoteException;

  /**
   * Travels as transaction 18, returning a String.
   */
  String getPhysicalDeviceName(int id)
    throws RemoteException;

  /**
   * Travels as transaction 47, returning an int. It is set through setPowerNotify, code 61.
   */
  int getPowerNotify(int id)
    throws RemoteException;

  /**
   * Travels as transaction 48, returning an int unchanged.
   */
  int getPowerState(int id)
    throws RemoteException;

  /**
   * Travels as transaction 41, with the boolean carried as an int. It is set through
   * setRealTimeDataEnabled, code 62.
   */
  boolean getRealTimeDataEnabled(int id)
    throws RemoteException;

  /**
   * Travels as transaction 19, returning an int unchanged.
   */
  int getState(int id)
    throws RemoteException;

  /**
   * Travels as transaction 1 and is the only call that passes six listeners at once. The order is
   * id, logicalName, then the data, directIO, error, statusUpdate, outputComplete and transition
   * binders, each null when its listener is null, and the Stub reads them back in that same order.
   * Swapping two writes on one side would hand each listener to the wrong parameter without any
   * error. The int result returns unchanged.
   */
  int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
    throws RemoteException;

  /**
   * Travels as transaction 55 with id and then control.
   */
  void pauseDeposit(int id, int control)
    throws RemoteException;

  /**
   * Travels as transaction 56. Both arrays go both ways: their current contents are sent, and
   * after the call the service's contents are copied back into the caller's arrays.
   */
  void readCashCounts(int id, String[] cashCounts, boolean[] discrepancy)
    throws RemoteException;

  /**
   * Travels as transaction 6 with only the id.
   */
  void release(int id)
    throws RemoteException;

  /**
   * Travels as transaction 24 with id and the listener's binder. Removal can only match a listener
   * if the service compares the binder it rebuilds with the one it got from addDataListener.
   */
  void removeDataListener(int id, IDataListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 25 with id and the listener's binder, mirroring addDirectIOListener
   * under code 22.
   */
  void removeDirectIOListener(int id, IDirectIOListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 23 with id and the listener's binder, mirroring addStatusUpdateListener
   * under code 20.
   */
  void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
    throws RemoteException;

  /**
   * Travels as transaction 57 with id and one String passed through unchanged.
   */
  void resetStatistics(int id, String statistics)
    throws RemoteException;

  /**
   * Travels as transaction 58. statistics goes both ways: its contents are sent, and the service's
   * version is copied back into the caller's array.
   */
  void retrieveStatistics(int id, String[] statistics)
    throws RemoteException;

  /**
   * Travels as transaction 59 with id and the String.
   */
  void setCurrencyCode(int id, String currencyCode)
    throws RemoteException;

  /**
   * Travels as transaction 60. The flag is sent as 1 or 0, and the Stub treats any nonzero int as
   * true.
   */
  void setDataEventEnabled(int id, boolean enabled)
    throws RemoteException;

  /**
   * Travels as transaction 12. The flag is sent as 1 or 0 and decoded as nonzero equals true.
   */
  void setDeviceEnabled(int id, boolean enabled)
    throws RemoteException;

  /**
   * Travels as transaction 16. The flag is sent as 1 or 0 and decoded as nonzero equals true.
   */
  void setFreezeEvents(int id, boolean freezeEvents)
    throws RemoteException;

  /**
   * Travels as transaction 61 with id and then the int.
   */
  void setPowerNotify(int id, int powerNotify)
    throws RemoteException;

  /**
   * Travels as transaction 62. The flag is sent as 1 or 0 and decoded as nonzero equals true.
   */
  void setRealTimeDataEnabled(int id, boolean enabled)
    throws RemoteException;

  /**
   * Travels as transaction 63 with id and the file name String; only the name crosses the process
   * boundary, not the file contents.
   */
  void updateFirmware(int id, String firmwareFileName)
    throws RemoteException;

  /**
   * Travels as transaction 64, which is also the case that onTransact handles after its switch.
   */
  void updateStatistics(int id, String statistics)
    throws RemoteException;

  /**
   * Service implementations extend this class and fill in the interface methods. Because it is a
   * Binder, one instance can be handed out as an IBinder, and onTransact turns each incoming
   * parcel into a call on those methods.
   */
  public static abstract class Stub extends Binder
    implements IBillAcceptor
  {
    /**
     * Interface token text. The Proxy writes it first into every request, and each handler checks
     * it with enforceInterface, so both sides must use identical text or every call is refused.
     */
    private static final String DESCRIPTOR = "com.hp.android.possdk.IBillAcceptor";
    /**
     * Transaction codes shared by the onTransact switch and the Proxy. The values 1 through 64 are
     * each used exactly once, and the order of the constants here does not matter. Changing a
     * value breaks calls between builds that disagree, because the receiving switch would run a
     * different method on the same bytes.
     */
    static final int TRANSACTION_addDataListener = 21;
    static final int TRANSACTION_addDirectIOListener = 22;
    static final int TRANSACTION_addStatusUpdateListener = 20;
    static final int TRANSACTION_adjustCashCounts = 49;
    static final int TRANSACTION_beginDeposit = 50;
    static final int TRANSACTION_checkHealth = 5;
    static final int TRANSACTION_claim = 3;
    static final int TRANSACTION_clearInput = 51;
    static final int TRANSACTION_close = 2;
    static final int TRANSACTION_compareFirmwareVersion = 52;
    static final int TRANSACTION_directIO = 4;
    static final int TRANSACTION_endDeposit = 53;
    static final int TRANSACTION_fixDeposit = 54;
    static final int TRANSACTION_getCapCompareFirmwareVersion = 30;
    static final int TRANSACTION_getCapDiscrepancy = 31;
    static final int TRANSACTION_getCapFullSensor = 32;
    static final int TRANSACTION_getCapJamSensor = 33;
    static final int TRANSACTION_getCapNearFullSensor = 34;
    static final int TRANSACTION_getCapPauseDeposit = 35;
    static final int TRANSACTION_getCapPowerReporting = 42;
    static final int TRANSACTION_getCapRealTimeData = 36;
    static final int TRANSACTION_getCapStatisticsReporting = 37;
    static final int TRANSACTION_getCapUpdateFirmware = 38;
    static final int TRANSACTION_getCapUpdateStatistics = 39;
    static final int TRANSACTION_getCheckHealthText = 7;
    static final int TRANSACTION_getClaimed = 8;
    static final int TRANSACTION_getCurrencyCode = 26;
    static final int TRANSACTION_getDataCount = 43;
    static final int TRANSACTION_getDataEventEnabled = 40;
    static final int TRANSACTION_getDepositAmount = 44;
    static final int TRANSACTION_getDepositCashList = 27;
    static final int TRANSACTION_getDepositCodeList = 28;
    static final int TRANSACTION_getDepositCounts = 29;
    static final int TRANSACTION_getDepositStatus = 45;
    static final int TRANSACTION_getDeviceControlDescription = 9;
    static final int TRANSACTION_getDeviceControlVersion = 10;
    static final int TRANSACTION_getDeviceEnabled = 11;
    static final int TRANSACTION_getDeviceServiceDescription = 13;
    static final int TRANSACTION_getDeviceServiceVersion = 14;
    static final int TRANSACTION_getFreezeEvents = 15;
    static final int TRANSACTION_getFullStatus = 46;
    static final int TRANSACTION_getPhysicalDeviceDescription = 17;
    static final int TRANSACTION_getPhysicalDeviceName = 18;
    static final int TRANSACTION_getPowerNotify = 47;
    static final int TRANSACTION_getPowerState = 48;
    static final int TRANSACTION_getRealTimeDataEnabled = 41;
    static final int TRANSACTION_getState = 19;
    static final int TRANSACTION_open = 1;
    static final int TRANSACTION_pauseDeposit = 55;
    static final int TRANSACTION_readCashCounts = 56;
    static final int TRANSACTION_release = 6;
    static final int TRANSACTION_removeDataListener = 24;
    static final int TRANSACTION_removeDirectIOListener = 25;
    static final int TRANSACTION_removeStatusUpdateListener = 23;
    static final int TRANSACTION_resetStatistics = 57;
    static final int TRANSACTION_retrieveStatistics = 58;
    static final int TRANSACTION_setCurrencyCode = 59;
    static final int TRANSACTION_setDataEventEnabled = 60;
    static final int TRANSACTION_setDeviceEnabled = 12;
    static final int TRANSACTION_setFreezeEvents = 16;
    static final int TRANSACTION_setPowerNotify = 61;
    static final int TRANSACTION_setRealTimeDataEnabled = 62;
    static final int TRANSACTION_updateFirmware = 63;
    static final int TRANSACTION_updateStatistics = 64;

    /**
     * attachInterface records this object under the descriptor, so queryLocalInterface on it
     * returns the object itself and asInterface can skip the Proxy in the same process.
     */
    public Stub()
    {
      attachInterface(this, "com.hp.android.possdk.IBillAcceptor");
    }

    /**
     * Returns null for a null binder, and the local implementation when the binder lives in this
     * process. In that case calls are plain Java calls, with no parcel copying, so array arguments
     * are shared directly. Any other binder is wrapped in a new Proxy.
     */
    public static IBillAcceptor asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.hp.android.possdk.IBillAcceptor");
      // The instanceof check guards the cast in case some other local interface was registered
      // under the same descriptor.
      if ((localInterface != null) && ((localInterface instanceof IBillAcceptor)))
        return (IBillAcceptor)localInterface;
      return new Proxy(binder);
    }

    /**
     * The Stub is its own binder, so it hands back itself.
     */
    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Runs on the service side for each incoming call. It picks the handler by code, and each
     * handler reads the request in the exact order the matching Proxy method wrote it, calls the
     * implementation, and writes the reply. It returns true once a code is handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Codes outside this interface go to Binder's own handling, which deals with the standard
      // system transactions.
      default:
        return super.onTransact(code, data, reply, flags);
      // No token is checked for this query and no exception header is written; the reply is just
      // the descriptor text.
      case INTERFACE_TRANSACTION:
        // interface descriptor query
        reply.writeString("com.hp.android.possdk.IBillAcceptor");
        return true;
      case TRANSACTION_open:
      {
        // Checks that the request starts with this interface's token, which the Proxy wrote first.
        // It must run before any argument is read, since the token sits ahead of the arguments in
        // the parcel.
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        // Java evaluates the arguments left to right, so the reads run in the same order as the
        // Proxy's writes: id, name, then the six listener binders. Splitting this line into locals
        // must keep that order.
        int result = open(data.readInt(), data.readString(), IDataListener.Stub.asInterface(data.readStrongBinder()), IDirectIOListener.Stub.asInterface(data.readStrongBinder()), IErrorListener.Stub.asInterface(data.readStrongBinder()), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()), IOutputCompleteListener.Stub.asInterface(data.readStrongBinder()), ITransitionListener.Stub.asInterface(data.readStrongBinder()));
        // The exception header has to come before the result, because the Proxy calls
        // readException before it reads the int.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_close:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        close(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_claim:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        claim(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_directIO:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        int command = data.readInt();
        // createIntArray rebuilds the array from the sent contents and yields null when the Proxy
        // sent a null array. The same array object is handed to directIO, so the service's edits
        // to it are what gets written back.
        int[] buffer = data.createIntArray();
        SObjectExt object = null;
        // The Proxy writes a 1 or 0 marker before the optional object, and the object is
        // unparceled only when the marker is nonzero.
        if (data.readInt() != 0)
          object = SObjectExt.CREATOR.createFromParcel(data);
        directIO(id, command, buffer, object);
        reply.writeNoException();
        // The buffer goes back after the call, even if the service left it unchanged, so the Proxy
        // can copy it into the caller's array.
        reply.writeIntArray(buffer);
        if (object != null)
        {
          // The 1 marker tells the Proxy to read the object back. PARCELABLE_WRITE_RETURN_VALUE
          // marks this write as a returned value rather than an argument.
          reply.writeInt(1);
          object.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        // Without an object, a 0 marker tells the Proxy there is nothing to read after the buffer.
        reply.writeInt(0);
        return true;
      }
      case TRANSACTION_checkHealth:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        checkHealth(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_release:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        release(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_getCheckHealthText:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getCheckHealthText(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getClaimed:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getClaimed(data.readInt());
        reply.writeNoException();
        // Booleans go out as 1 for true and 0 for false; the Proxy reads any nonzero value as
        // true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getDeviceControlDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getDeviceControlDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDeviceControlVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getDeviceControlVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getDeviceEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getDeviceEnabled(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setDeviceEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        // Any nonzero int counts as true, so a stray 2 from a peer still means enabled.
        boolean enabled = data.readInt() != 0;
        setDeviceEnabled(id, enabled);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getDeviceServiceDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getDeviceServiceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDeviceServiceVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getDeviceServiceVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getFreezeEvents:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getFreezeEvents(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setFreezeEvents:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        boolean freezeEvents = data.readInt() != 0;
        setFreezeEvents(id, freezeEvents);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getPhysicalDeviceDescription:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getPhysicalDeviceDescription(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getPhysicalDeviceName:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getPhysicalDeviceName(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getState:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getState(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_addStatusUpdateListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        // The binder is converted to a listener interface before the call, so the implementation
        // receives a listener object rather than a raw IBinder.
        addStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDataListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        addDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_addDirectIOListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        addDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeStatusUpdateListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        removeStatusUpdateListener(data.readInt(), IStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDataListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        removeDataListener(data.readInt(), IDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_removeDirectIOListener:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        removeDirectIOListener(data.readInt(), IDirectIOListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getCurrencyCode:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getCurrencyCode(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDepositCashList:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getDepositCashList(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDepositCodeList:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getDepositCodeList(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDepositCounts:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        String result = getDepositCounts(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getCapCompareFirmwareVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapCompareFirmwareVersion(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapDiscrepancy:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapDiscrepancy(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapFullSensor:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapFullSensor(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapJamSensor:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapJamSensor(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapNearFullSensor:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapNearFullSensor(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapPauseDeposit:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapPauseDeposit(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapRealTimeData:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapRealTimeData(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapStatisticsReporting:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapStatisticsReporting(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapUpdateFirmware:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapUpdateFirmware(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapUpdateStatistics:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getCapUpdateStatistics(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getDataEventEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getDataEventEnabled(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getRealTimeDataEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        boolean result = getRealTimeDataEnabled(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getCapPowerReporting:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getCapPowerReporting(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getDataCount:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getDataCount(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getDepositAmount:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getDepositAmount(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getDepositStatus:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getDepositStatus(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getFullStatus:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getFullStatus(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getPowerNotify:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getPowerNotify(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getPowerState:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int result = getPowerState(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_adjustCashCounts:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        // The counts String is passed on as it arrived; this layer does not parse or check it.
        adjustCashCounts(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_beginDeposit:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        beginDeposit(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_clearInput:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        clearInput(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_compareFirmwareVersion:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        String firmwareFileName = data.readString();
        // Only the length of the caller's array crosses the process boundary, not its contents;
        // the Proxy sends -1 when the caller passed null.
        int length = data.readInt();
        int[] result = null;
        // A negative length leaves result null, so the service gets null. Otherwise it gets a
        // zero-filled array of the requested size, for example int[2] for a length of 2.
        if (length >= 0)
          result = new int[length];
        compareFirmwareVersion(id, firmwareFileName, result);
        reply.writeNoException();
        // The array the service filled is sent back for the Proxy to copy into the caller's array.
        reply.writeIntArray(result);
        return true;
      }
      case TRANSACTION_endDeposit:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        endDeposit(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_fixDeposit:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        fixDeposit(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_pauseDeposit:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        pauseDeposit(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_readCashCounts:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        // Both arrays are rebuilt from the sent contents. They reach the implementation as fresh
        // objects, and they are written back after the call in the same order, strings before
        // booleans.
        String[] cashCounts = data.createStringArray();
        boolean[] discrepancy = data.createBooleanArray();
        readCashCounts(id, cashCounts, discrepancy);
        reply.writeNoException();
        // The write order here must match the Proxy's readStringArray and then readBooleanArray.
        reply.writeStringArray(cashCounts);
        reply.writeBooleanArray(discrepancy);
        return true;
      }
      case TRANSACTION_resetStatistics:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        resetStatistics(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_retrieveStatistics:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        // The array arrives with the caller's current contents, so the service can read the
        // requested entries from it and overwrite them before it is sent back.
        String[] statistics = data.createStringArray();
        retrieveStatistics(id, statistics);
        reply.writeNoException();
        reply.writeStringArray(statistics);
        return true;
      }
      case TRANSACTION_setCurrencyCode:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        setCurrencyCode(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setDataEventEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        // Nonzero means true, matching the 1 or 0 that the Proxy writes.
        boolean enabled = data.readInt() != 0;
        setDataEventEnabled(id, enabled);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_setPowerNotify:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        setPowerNotify(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_setRealTimeDataEnabled:
      {
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        int id = data.readInt();
        // Nonzero means true, matching the 1 or 0 that the Proxy writes.
        boolean enabled = data.readInt() != 0;
        setRealTimeDataEnabled(id, enabled);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_updateFirmware:
        data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
        updateFirmware(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      // This last label has no statements inside the switch, so control leaves the switch and runs
      // the updateStatistics handling below it. Any case added after this label would instead take
      // that path.
      case TRANSACTION_updateStatistics:
      }
      // Reached only for code 64: every other case returns from inside the switch.
      data.enforceInterface("com.hp.android.possdk.IBillAcceptor");
      updateStatistics(data.readInt(), data.readString());
      reply.writeNoException();
      return true;
    }

    /**
     * Client-side implementation used when the service is in another process. Each method obtains
     * request and reply parcels, writes the interface token and arguments, calls transact
     * synchronously, rethrows any service-side exception, reads the results, and recycles both
     * parcels.
     */
    private static class Proxy
      implements IBillAcceptor
    {
      /**
       * Binder of the remote service; every call is sent through it, and asBinder returns it.
       */
      private IBinder mRemote;

      /**
       * Only asInterface creates this, after it has found no local implementation for the binder.
       */
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      /**
       * Returns the remote binder, so passing this proxy to another call forwards the original
       * service binder, not a new wrapper.
       */
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public void addDataListener(int id, IDataListener listener)
        throws RemoteException
      {
        // Stays null when listener is null, so a null binder is written in that case.
        IBinder binder = null;
        // Parcels come from a shared pool, so they are recycled in the finally block below and
        // must not be used after that.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must come first, since the Stub's enforceInterface reads it before any
          // argument.
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          // The listener's binder is written, not the listener object, so the service can call the
          // listener back across processes.
          data.writeStrongBinder(binder);
          // Flag 0 makes the call synchronous: this thread waits until the Stub has written the
          // reply.
          this.mRemote.transact(TRANSACTION_addDataListener, data, reply, 0);
          // Checks the exception header the Stub wrote. An exception recorded by the service is
          // rethrown here instead of the method returning normally.
          reply.readException();
          return;
        }
        finally
        {
          // Runs even when transact or readException throws, so both parcels always go back to the
          // pool.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          data.writeStrongBinder(binder);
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
      public void addStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          data.writeStrongBinder(binder);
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
      public void adjustCashCounts(int id, String cashCounts)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The counts String is written as one value; the Stub reads it back with readString.
          data.writeString(cashCounts);
          this.mRemote.transact(TRANSACTION_adjustCashCounts, data, reply, 0);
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
      public void beginDeposit(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_beginDeposit, data, reply, 0);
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
      public void checkHealth(int id, int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The level follows the id, matching the Stub's two readInt calls.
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
      public void claim(int id, int timeout)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The timeout follows the id, in the order the Stub reads them.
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
      public void clearInput(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public void close(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public void compareFirmwareVersion(int id, String firmwareFileName, int[] result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          data.writeString(firmwareFileName);
          // Only the length is sent, as -1 when there is no array, so the Stub can allocate an
          // output array of the same size.
          if (result == null)
            data.writeInt(-1);
          else
            data.writeInt(result.length);
          this.mRemote.transact(TRANSACTION_compareFirmwareVersion, data, reply, 0);
          reply.readException();
          // Copies the returned values into the caller's own array, which is how this void method
          // hands back its results.
          reply.readIntArray(result);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void directIO(int id, int command, int[] buffer, SObjectExt object)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          data.writeInt(command);
          // The buffer's contents are sent, and the service's version comes back into the same
          // array below.
          data.writeIntArray(buffer);
          // The 1 or 0 marker lets the Stub know whether an object follows the buffer.
          if (object != null)
          {
            data.writeInt(1);
            object.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_directIO, data, reply, 0);
          reply.readException();
          // The buffer is read back before the object marker because the Stub wrote it first.
          reply.readIntArray(buffer);
          // When the marker is nonzero, the returned fields are read into the caller's existing
          // object instead of a new one.
          if (reply.readInt() != 0)
            object.readFromParcel(reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void endDeposit(int id, int action)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The action follows the id, in the order the Stub reads them.
          data.writeInt(action);
          this.mRemote.transact(TRANSACTION_endDeposit, data, reply, 0);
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
      public void fixDeposit(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_fixDeposit, data, reply, 0);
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
      public boolean getCapCompareFirmwareVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapCompareFirmwareVersion, data, reply, 0);
          reply.readException();
          // The Stub sends 1 or 0, and any nonzero value is taken as true.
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
      public boolean getCapDiscrepancy(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapDiscrepancy, data, reply, 0);
          reply.readException();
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
      public boolean getCapFullSensor(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapFullSensor, data, reply, 0);
          reply.readException();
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
      public boolean getCapJamSensor(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapJamSensor, data, reply, 0);
          reply.readException();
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
      public boolean getCapNearFullSensor(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapNearFullSensor, data, reply, 0);
          reply.readException();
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
      public boolean getCapPauseDeposit(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapPauseDeposit, data, reply, 0);
          reply.readException();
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
      public int getCapPowerReporting(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapPowerReporting, data, reply, 0);
          reply.readException();
          // The int is returned as is, with no boolean conversion as in the other capability
          // getters.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCapRealTimeData(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapRealTimeData, data, reply, 0);
          reply.readException();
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
      public boolean getCapStatisticsReporting(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapStatisticsReporting, data, reply, 0);
          reply.readException();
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
      public boolean getCapUpdateFirmware(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapUpdateFirmware, data, reply, 0);
          reply.readException();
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
      public boolean getCapUpdateStatistics(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCapUpdateStatistics, data, reply, 0);
          reply.readException();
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
      public String getCheckHealthText(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCheckHealthText, data, reply, 0);
          reply.readException();
          // A null written by the service comes back as null.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getClaimed(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getClaimed, data, reply, 0);
          reply.readException();
          // The Stub sends 1 or 0, and any nonzero value is taken as true.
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
      public String getCurrencyCode(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getCurrencyCode, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getDataCount(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public boolean getDataEventEnabled(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDataEventEnabled, data, reply, 0);
          reply.readException();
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
      public int getDepositAmount(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDepositAmount, data, reply, 0);
          reply.readException();
          // The amount comes back exactly as the service produced it, with no conversion.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDepositCashList(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDepositCashList, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDepositCodeList(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDepositCodeList, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDepositCounts(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDepositCounts, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getDepositStatus(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDepositStatus, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceControlDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public int getDeviceControlVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public boolean getDeviceEnabled(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getDeviceEnabled, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          // The Stub sends 1 or 0, and any nonzero value is taken as true.
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceServiceDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public int getDeviceServiceVersion(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public boolean getFreezeEvents(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getFreezeEvents, data, reply, 0);
          reply.readException();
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
      public int getFullStatus(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getFullStatus, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Returns the same descriptor text that every request writes as its token.
       */
      public String getInterfaceDescriptor()
      {
        return "com.hp.android.possdk.IBillAcceptor";
      }

      @Override
      public String getPhysicalDeviceDescription(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public String getPhysicalDeviceName(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public int getPowerNotify(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public int getPowerState(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public boolean getRealTimeDataEnabled(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          this.mRemote.transact(TRANSACTION_getRealTimeDataEnabled, data, reply, 0);
          reply.readException();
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
      public int getState(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          data.writeString(logicalName);
          // Each listener is replaced by its binder, or by a null binder when it is absent. The
          // six writes follow the parameter order, which is also the order the Stub reads them in.
          data.writeStrongBinder(dataListener != null ? dataListener.asBinder() : null);
          data.writeStrongBinder(directIOListener != null ? directIOListener.asBinder() : null);
          data.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
          data.writeStrongBinder(statusUpdateListener != null ? statusUpdateListener.asBinder() : null);
          data.writeStrongBinder(outputCompleteListener != null ? outputCompleteListener.asBinder() : null);
          data.writeStrongBinder(transitionListener != null ? transitionListener.asBinder() : null);
          // Waits for the service to finish opening before the returned int is read.
          this.mRemote.transact(TRANSACTION_open, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void pauseDeposit(int id, int control)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The control value follows the id, in the order the Stub reads them.
          data.writeInt(control);
          this.mRemote.transact(TRANSACTION_pauseDeposit, data, reply, 0);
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
      public void readCashCounts(int id, String[] cashCounts, boolean[] discrepancy)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // Both arrays are sent with their current contents, and afterwards they are filled from
          // the reply in the same order, strings first.
          data.writeStringArray(cashCounts);
          data.writeBooleanArray(discrepancy);
          this.mRemote.transact(TRANSACTION_readCashCounts, data, reply, 0);
          reply.readException();
          // The returned values are copied into the caller's arrays, which is how this void method
          // delivers its results.
          reply.readStringArray(cashCounts);
          reply.readBooleanArray(discrepancy);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void release(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public void removeDataListener(int id, IDataListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          // The binder written here is what the service has to match against a listener added
          // earlier.
          data.writeStrongBinder(binder);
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
      public void removeDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          data.writeStrongBinder(binder);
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
      public void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          if (listener != null)
            binder = listener.asBinder();
          data.writeStrongBinder(binder);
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
      public void resetStatistics(int id, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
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

      @Override
      public void retrieveStatistics(int id, String[] statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The current contents go out so the service can see which entries are requested; the
          // reply contents are copied back below.
          data.writeStringArray(statistics);
          this.mRemote.transact(TRANSACTION_retrieveStatistics, data, reply, 0);
          reply.readException();
          // The service's version of the array is copied into the caller's statistics array.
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
      public void setCurrencyCode(int id, String currencyCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The currency code is sent as a String, and null is allowed by writeString.
          data.writeString(currencyCode);
          this.mRemote.transact(TRANSACTION_setCurrencyCode, data, reply, 0);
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
      public void setDataEventEnabled(int id, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The boolean is sent as 1 or 0 to match the Stub's nonzero test.
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setDataEventEnabled, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setDeviceEnabled(int id, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The boolean is sent as 1 or 0 to match the Stub's nonzero test.
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setDeviceEnabled, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setFreezeEvents(int id, boolean freezeEvents)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The boolean is sent as 1 or 0 to match the Stub's nonzero test.
          data.writeInt(freezeEvents ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setFreezeEvents, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPowerNotify(int id, int powerNotify)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The value follows the id, in the order the Stub reads them.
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
      public void setRealTimeDataEnabled(int id, boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // The boolean is sent as 1 or 0 to match the Stub's nonzero test.
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setRealTimeDataEnabled, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateFirmware(int id, String firmwareFileName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          // Only the file name string is sent; resolving that name is left to the service.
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
      public void updateStatistics(int id, String statistics)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hp.android.possdk.IBillAcceptor");
          data.writeInt(id);
          data.writeString(statistics);
          // Uses code 64, which the Stub handles in the code after its switch rather than inside a
          // case.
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
    }
  }
}
