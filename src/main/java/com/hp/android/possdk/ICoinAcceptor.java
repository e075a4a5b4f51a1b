/*
 * Defines a Binder contract of 64 remote calls and the two halves that carry them between
 * processes. On the caller's side, Proxy packs each method's arguments into a Parcel and sends it
 * under that method's numeric code. On the service side, Stub.onTransact unpacks the Parcel and
 * calls the same method on a concrete subclass. asInterface picks between the two: it returns the
 * local object when caller and service share a process, and a Proxy otherwise. Every request
 * starts with an interface token and an int handle, followed by the method's own arguments in a
 * fixed order that both halves must write and read identically. Arrays and parcelables that the
 * service fills are copied from the reply back into the caller's own objects, so some methods
 * return results through their parameters.
 */
package com.hp.android.possdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method takes an int handle as its first argument, and it is always written right after the
 * interface token. Every method declares RemoteException, which a Proxy call raises when the
 * transaction fails or when the service reports an error in the reply.
 */
public interface ICoinAcceptor extends IInterface {
	/**
	 * The device string and six listener objects cross as Binder references, so the service can
	 * call back into the caller's process. Any listener may be null: it is sent as a null binder
	 * and arrives as null. The int returned is read directly from the service's reply.
	 */
	int open(int handle, String strDevice, IDataListener dataListener,
			IDirectIOListener directIOListener, IErrorListener errEvtListener,
			IStatusUpdateListener statusUpdateListener,
			IOutputCompleteListener outputCompleteListener,
			ITransitionListener transitionListener) throws RemoteException;

	void close(int handle) throws RemoteException;

	/**
	 * Both ints reach the service unchanged, handle first and then tout.
	 */
	void claim(int handle, int tout) throws RemoteException;

	/**
	 * data and obj are in-out. The service's changes to the array's elements and to obj's fields
	 * are copied back into the caller's own array and object once the call returns. The caller's
	 * references stay the same and the array keeps its length.
	 */
	void directIO(int handle, int cmd, int[] data, SObjectExt obj)
			throws RemoteException;

	void checkHealth(int handle, int level) throws RemoteException;

	void release(int handle) throws RemoteException;

	String getCheckHealthText(int handle) throws RemoteException;

	/**
	 * Boolean results cross the process boundary as an int, written as 1 or 0. The reading side
	 * treats any non-zero value as true.
	 */
	boolean getClaimed(int handle) throws RemoteException;

	String getDeviceControlDescription(int handle) throws RemoteException;

	int getDeviceControlVersion(int handle) throws RemoteException;

	boolean getDeviceEnabled(int handle) throws RemoteException;

	/**
	 * bOn is encoded as 1 or 0 and decoded by the Stub as non-zero equals true.
	 */
	void setDeviceEnabled(int handle, boolean bOn) throws RemoteException;

	String getDeviceServiceDescription(int handle) throws RemoteException;

	int getDeviceServiceVersion(int handle) throws RemoteException;

	boolean getFreezeEvents(int handle) throws RemoteException;

	void setFreezeEvents(int handle, boolean bOn) throws RemoteException;

	String getPhysicalDeviceDescription(int handle) throws RemoteException;

	String getPhysicalDeviceName(int handle) throws RemoteException;

	int getState(int handle) throws RemoteException;

	/**
	 * The listener is sent as a Binder reference, so the service receives a wrapper it can call
	 * back across processes. The matching remove call sends the same kind of reference.
	 */
	void addStatusUpdateListener(int handle,
			IStatusUpdateListener statusUpdateListener) throws RemoteException;

	void addDataListener(int handle, IDataListener dataListener)
			throws RemoteException;

	void addDirectIOListener(int handle, IDirectIOListener directIOListener)
			throws RemoteException;

	/**
	 * Mirrors the add call: only the handle and the listener's binder travel, and nothing comes
	 * back except the exception header.
	 */
	void removeStatusUpdateListener(int handle,
			IStatusUpdateListener statusUpdateListener) throws RemoteException;

	void removeDataListener(int handle, IDataListener dataListener)
			throws RemoteException;

	void removeDirectIOListener(int handle, IDirectIOListener directIOListener)
			throws RemoteException;

	/**
	 * String results cross with writeString and readString, which also carry null, so a null from
	 * the service reaches the caller as null.
	 */
	String getCurrencyCode(int handle) throws RemoteException;

	String getDepositCashList(int handle) throws RemoteException;

	String getDepositCodeList(int handle) throws RemoteException;

	String getDepositCounts(int handle) throws RemoteException;

	boolean getCapCompareFirmwareVersion(int handle) throws RemoteException;

	boolean getCapDiscrepancy(int handle) throws RemoteException;

	boolean getCapFullSensor(int handle) throws RemoteException;

	boolean getCapJamSensor(int handle) throws RemoteException;

	boolean getCapNearFullSensor(int handle) throws RemoteException;

	boolean getCapPauseDeposit(int handle) throws RemoteException;

	boolean getCapRealTimeData(int handle) throws RemoteException;

	boolean getCapStatisticsReporting(int handle) throws RemoteException;

	boolean getCapUpdateFirmware(int handle) throws RemoteException;

	boolean getCapUpdateStatistics(int handle) throws RemoteException;

	boolean getDataEventEnabled(int handle) throws RemoteException;

	boolean getRealTimeDataEnabled(int handle) throws RemoteException;

	int getCapPowerReporting(int handle) throws RemoteException;

	int getDataCount(int handle) throws RemoteException;

	int getDepositAmount(int handle) throws RemoteException;

	int getDepositStatus(int handle) throws RemoteException;

	int getFullStatus(int handle) throws RemoteException;

	int getPowerNotify(int handle) throws RemoteException;

	int getPowerState(int handle) throws RemoteException;

	/**
	 * strCashList is sent as a single string and is not returned, so changes the service makes to
	 * its copy are not seen here.
	 */
	void adjustCashCounts(int handle, String strCashList)
			throws RemoteException;

	void beginDeposit(int handle) throws RemoteException;

	void clearInput(int handle) throws RemoteException;

	/**
	 * result is out-only. Only its length is sent; the service fills a fresh zero-filled array of
	 * that length, and the contents are copied back into result after the call.
	 */
	void compareFirmwareVersion(int handle, String strFirmwareFileName,
			int[] result) throws RemoteException;

	void endDeposit(int handle, int result) throws RemoteException;

	void fixDeposit(int handle) throws RemoteException;

	void pauseDeposit(int handle, int pause) throws RemoteException;

	/**
	 * Both arrays are in-out. They are sent whole, rebuilt on the service side, and the values the
	 * service leaves in them are copied back into these same arrays.
	 */
	void readCashCounts(int handle, String[] strCashList, boolean[] bDiscrepancy)
			throws RemoteException;

	void resetStatistics(int handle, String strStatisticsBuffer)
			throws RemoteException;

	/**
	 * strStatisticsBuffer is in-out: the whole array goes to the service, and its elements are
	 * overwritten from the reply after the call.
	 */
	void retrieveStatistics(int handle, String[] strStatisticsBuffer)
			throws RemoteException;

	void setCurrencyCode(int handle, String strCurrency) throws RemoteException;

	void setDataEventEnabled(int handle, boolean bOn) throws RemoteException;

	void setPowerNotify(int handle, int notify) throws RemoteException;

	void setRealTimeDataEnabled(int handle, boolean bOn) throws RemoteException;

	void updateFirmware(int handle, String strFirmwareFileName)
			throws RemoteException;

	void updateStatistics(int handle, String strStatisticsBuffer)
			throws RemoteException;

	/**
	 * Service-side base class. A subclass implements the interface methods and hands this object
	 * out as the Binder. Each incoming transaction reaches onTransact, which decodes the
	 * arguments, calls the matching method on this same object, and encodes the outcome into the
	 * reply.
	 */
	public static abstract class Stub extends Binder implements ICoinAcceptor {
		/**
		 * Interface token written at the head of every request and checked by enforceInterface.
		 * Proxy and Stub must use the identical string, or every call except the descriptor query
		 * is rejected.
		 */
		private static final String DESCRIPTOR = "com.hp.android.possdk.ICoinAcceptor";
		/**
		 * One code per method, numbered 1 to 64. Proxy sends these constants and onTransact
		 * switches on them, so changing a number on one side only would route calls to the wrong
		 * method or to the default branch.
		 */
		static final int TRANSACTION_open = 1;
		static final int TRANSACTION_close = 2;
		static final int TRANSACTION_claim = 3;
		static final int TRANSACTION_directIO = 4;
		static final int TRANSACTION_checkHealth = 5;
		static final int TRANSACTION_release = 6;
		static final int TRANSACTION_getCheckHealthText = 7;
		static final int TRANSACTION_getClaimed = 8;
		static final int TRANSACTION_getDeviceControlDescription = 9;
		static final int TRANSACTION_getDeviceControlVersion = 10;
		static final int TRANSACTION_getDeviceEnabled = 11;
		static final int TRANSACTION_setDeviceEnabled = 12;
		static final int TRANSACTION_getDeviceServiceDescription = 13;
		static final int TRANSACTION_getDeviceServiceVersion = 14;
		static final int TRANSACTION_getFreezeEvents = 15;
		static final int TRANSACTION_setFreezeEvents = 16;
		static final int TRANSACTION_getPhysicalDeviceDescription = 17;
		static final int TRANSACTION_getPhysicalDeviceName = 18;
		static final int TRANSACTION_getState = 19;
		static final int TRANSACTION_addStatusUpdateListener = 20;
		static final int TRANSACTION_addDataListener = 21;
		static final int TRANSACTION_addDirectIOListener = 22;
		static final int TRANSACTION_removeStatusUpdateListener = 23;
		static final int TRANSACTION_removeDataListener = 24;
		static final int TRANSACTION_removeDirectIOListener = 25;
		static final int TRANSACTION_getCurrencyCode = 26;
		static final int TRANSACTION_getDepositCashList = 27;
		static final int TRANSACTION_getDepositCodeList = 28;
		static final int TRANSACTION_getDepositCounts = 29;
		static final int TRANSACTION_getCapCompareFirmwareVersion = 30;
		static final int TRANSACTION_getCapDiscrepancy = 31;
		static final int TRANSACTION_getCapFullSensor = 32;
		static final int TRANSACTION_getCapJamSensor = 33;
		static final int TRANSACTION_getCapNearFullSensor = 34;
		static final int TRANSACTION_getCapPauseDeposit = 35;
		static final int TRANSACTION_getCapRealTimeData = 36;
		static final int TRANSACTION_getCapStatisticsReporting = 37;
		static final int TRANSACTION_getCapUpdateFirmware = 38;
		static final int TRANSACTION_getCapUpdateStatistics = 39;
		static final int TRANSACTION_getDataEventEnabled = 40;
		static final int TRANSACTION_getRealTimeDataEnabled = 41;
		static final int TRANSACTION_getCapPowerReporting = 42;
		static final int TRANSACTION_getDataCount = 43;
		static final int TRANSACTION_getDepositAmount = 44;
		static final int TRANSACTION_getDepositStatus = 45;
		static final int TRANSACTION_getFullStatus = 46;
		static final int TRANSACTION_getPowerNotify = 47;
		static final int TRANSACTION_getPowerState = 48;
		static final int TRANSACTION_adjustCashCounts = 49;
		static final int TRANSACTION_beginDeposit = 50;
		static final int TRANSACTION_clearInput = 51;
		static final int TRANSACTION_compareFirmwareVersion = 52;
		static final int TRANSACTION_endDeposit = 53;
		static final int TRANSACTION_fixDeposit = 54;
		static final int TRANSACTION_pauseDeposit = 55;
		static final int TRANSACTION_readCashCounts = 56;
		static final int TRANSACTION_resetStatistics = 57;
		static final int TRANSACTION_retrieveStatistics = 58;
		static final int TRANSACTION_setCurrencyCode = 59;
		static final int TRANSACTION_setDataEventEnabled = 60;
		static final int TRANSACTION_setPowerNotify = 61;
		static final int TRANSACTION_setRealTimeDataEnabled = 62;
		static final int TRANSACTION_updateFirmware = 63;
		/**
		 * Last code in use. A new method needs a new unused number here, a matching case in
		 * onTransact, and a Proxy method that writes arguments in the order that case reads them.
		 */
		static final int TRANSACTION_updateStatistics = 64;
		
		
		/**
		 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on this
		 * Binder returns it. That is what lets asInterface skip the Proxy when caller and service
		 * share a process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Turns a Binder obtained from elsewhere, such as a service connection, into an
		 * ICoinAcceptor. Calls on the result are direct when local and marshalled when remote.
		 */
		public static ICoinAcceptor asInterface(IBinder obj) {
			 // A null binder yields null instead of a Proxy, so callers must check the result
			 // before calling through it.
			 if (obj == null) {
                 return null;
			 }
            // queryLocalInterface finds an object only when the binder lives in this process and
            // was attached with the same descriptor; for a remote binder it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            
            // The instanceof check keeps a different interface registered under the same
            // descriptor from being cast and returned.
            if ((iin != null) && (iin instanceof ICoinAcceptor)) {
                    return ((ICoinAcceptor)iin);
            }
            // A remote or foreign binder is wrapped, and every call through the wrapper is sent as
            // a transaction on obj.
            return new ICoinAcceptor.Stub.Proxy(obj);
		}
      
		/**
		 * Runs on a Binder thread of the service process once for each incoming call, and returns
		 * true when the code was handled. Parcel reads are positional, so each case must read the
		 * arguments in exactly the order the Proxy wrote them; a mismatch shifts every later
		 * value.
		 */
		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
			switch (code) {
            // The framework's descriptor query carries no interface token, so it is answered
            // directly with DESCRIPTOR and nothing is enforced.
            case INTERFACE_TRANSACTION: {
            	reply.writeString(DESCRIPTOR);
                return true;
	        }
	        // Reads the handle and the device string, then six binders in the Proxy's order: data,
	        // directIO, error, status update, output complete, and transition.
	        case TRANSACTION_open: {
	          // enforceInterface throws SecurityException when the request's token differs from
	          // DESCRIPTOR, so nothing from a foreign request is read or acted on.
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String logicName = data.readString();
	          // Each listener's asInterface wraps the incoming binder for calls back to the
	          // caller; a null binder, from a null listener, yields null.
	          IDataListener dataListener = IDataListener.Stub
	                  .asInterface(data.readStrongBinder());
	          IDirectIOListener directIOListener = IDirectIOListener.Stub
	                  .asInterface(data.readStrongBinder());
	
	          IErrorListener errEvtListener = IErrorListener.Stub
	                  .asInterface(data.readStrongBinder());
	          IStatusUpdateListener statusUpdateListener = IStatusUpdateListener.Stub
	                  .asInterface(data.readStrongBinder());
	          IOutputCompleteListener outputCompleteListener = IOutputCompleteListener.Stub
	                  .asInterface(data.readStrongBinder());
	          ITransitionListener transitionListener = ITransitionListener.Stub
	                  .asInterface(data.readStrongBinder());
	          // The implementation receives the decoded listener wrappers, not the caller's Java
	          // objects, and its int result is echoed back unchanged.
	          int _result = this.open(_arg0, logicName, dataListener,
	                  directIOListener, errEvtListener, statusUpdateListener,
	                  outputCompleteListener, transitionListener);
	          // The exception header must come before the result, because the Proxy's
	          // readException consumes it before reading the int.
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // Request holds only the token and the handle; the reply carries nothing but the
	      // no-exception header.
	      case TRANSACTION_close: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          this.close(_arg0);
	          reply.writeNoException();
	          return true;
	      }
	      // Two ints follow the token, handle then tout, and are read in that order.
	      case TRANSACTION_claim: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          this.claim(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // In-out exchange: an int array and an optional SObjectExt are decoded, handed to the
	      // implementation, and then written back so the caller's copies pick up any changes.
	      case TRANSACTION_directIO: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          int[] _arg2;
	          // createIntArray allocates a new array of the length that was sent, or returns null
	          // when the caller passed a null array.
	          _arg2 = data.createIntArray();
	          SObjectExt _arg3;
	          // A leading int says whether an SObjectExt follows. A value of 0 means the caller
	          // passed null and no object fields were written, so none are read.
	          if ((0 != data.readInt())) {
	              _arg3 = SObjectExt.CREATOR.createFromParcel(data);
	          } else {
	              _arg3 = null;
	          }
	          this.directIO(_arg0, _arg1, _arg2, _arg3);
	          reply.writeNoException();
	          // The same array, possibly modified, is written after the exception header, in the
	          // position where the Proxy reads it back.
	          reply.writeIntArray(_arg2);
	          // The presence flag mirrors the request. When an object came in, 1 and its current
	          // fields are written; PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel this is a
	          // return value.
	          if (_arg3 != null) {
	              reply.writeInt(1);
	              _arg3.writeToParcel(reply,
	                      android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	          } else {
	              reply.writeInt(0);
	          }
	          return true;
	      }
	      // Handle and level arrive as two plain ints, and only the exception header is returned.
	      case TRANSACTION_checkHealth: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          this.checkHealth(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Same layout as close: the handle is the only argument and the reply has no payload.
	      case TRANSACTION_release: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          this.release(_arg0);
	          reply.writeNoException();
	          return true;
	      }
	      // Reply layout: exception header, then one string that may be null.
	      case TRANSACTION_getCheckHealthText: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getCheckHealthText(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // The boolean result is written as 1 or 0 because the reply carries it as an int.
	      case TRANSACTION_getClaimed: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getClaimed(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // String reply after the header; the Proxy reads it with readString.
	      case TRANSACTION_getDeviceControlDescription: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getDeviceControlDescription(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // The int result is copied into the reply unchanged.
	      case TRANSACTION_getDeviceControlVersion: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getDeviceControlVersion(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // The boolean is encoded as 1 for true and 0 for false, the encoding the Proxy decodes.
	      case TRANSACTION_getDeviceEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getDeviceEnabled(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // The second int becomes the flag: any non-zero value means true, matching the Proxy's
	      // 1/0 write.
	      case TRANSACTION_setDeviceEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _arg1;
	          _arg1 = (0 != data.readInt());
	          this.setDeviceEnabled(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // The handle goes in and a single string comes out.
	      case TRANSACTION_getDeviceServiceDescription: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getDeviceServiceDescription(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // An int result follows the exception header.
	      case TRANSACTION_getDeviceServiceVersion: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getDeviceServiceVersion(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // Reply carries the boolean as an int, 1 or 0.
	      case TRANSACTION_getFreezeEvents: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getFreezeEvents(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Flag decoding is the same as in setDeviceEnabled: 0 is false and anything else is
	      // true.
	      case TRANSACTION_setFreezeEvents: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _arg1;
	          _arg1 = (0 != data.readInt());
	          this.setFreezeEvents(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // The string result, null included, follows the header.
	      case TRANSACTION_getPhysicalDeviceDescription: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getPhysicalDeviceDescription(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // Same shape as the other string getters: handle in, one string out.
	      case TRANSACTION_getPhysicalDeviceName: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getPhysicalDeviceName(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // The int result from the implementation is written without translation.
	      case TRANSACTION_getState: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getState(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // The binder read here refers to the caller's listener, and the implementation gets a
	      // wrapper through which it can call back across processes.
	      case TRANSACTION_addStatusUpdateListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IStatusUpdateListener statusUpdateListener = IStatusUpdateListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.addStatusUpdateListener(_arg0, statusUpdateListener);
	          reply.writeNoException();
	          return true;
	      }
	      // The handle and the data listener's binder are decoded in the order the Proxy wrote
	      // them.
	      case TRANSACTION_addDataListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IDataListener dataListener = IDataListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.addDataListener(_arg0, dataListener);
	          reply.writeNoException();
	          return true;
	      }
	      // The handle is followed by one binder; a null binder is passed on as a null listener.
	      case TRANSACTION_addDirectIOListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IDirectIOListener directIOListener = IDirectIOListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.addDirectIOListener(_arg0, directIOListener);
	          reply.writeNoException();
	          return true;
	      }
	      // Decoding matches the add case, so the implementation receives a wrapper around the
	      // binder the caller sent for removal.
	      case TRANSACTION_removeStatusUpdateListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IStatusUpdateListener statusUpdateListener = IStatusUpdateListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.removeStatusUpdateListener(_arg0, statusUpdateListener);
	          reply.writeNoException();
	          return true;
	      }
	      // Layout is identical to addDataListener; only the transaction code selects removal.
	      case TRANSACTION_removeDataListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IDataListener dataListener = IDataListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.removeDataListener(_arg0, dataListener);
	          reply.writeNoException();
	          return true;
	      }
	      // The handle and one binder are read, and the reply carries only the header.
	      case TRANSACTION_removeDirectIOListener: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          IDirectIOListener directIOListener = IDirectIOListener.Stub
	                  .asInterface(data.readStrongBinder());
	          this.removeDirectIOListener(_arg0, directIOListener);
	          reply.writeNoException();
	          return true;
	      }
	      // Returns one string after the header.
	      case TRANSACTION_getCurrencyCode: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getCurrencyCode(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // Handle in, string out; the Proxy reads exactly one string after the header.
	      case TRANSACTION_getDepositCashList: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getDepositCashList(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // String reply, which may be null.
	      case TRANSACTION_getDepositCodeList: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getDepositCodeList(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // The result travels as a string, not as a structured list.
	      case TRANSACTION_getDepositCounts: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _result = this.getDepositCounts(_arg0);
	          reply.writeNoException();
	          reply.writeString(_result);
	          return true;
	      }
	      // Boolean capability answers are all written as an int of 1 or 0.
	      case TRANSACTION_getCapCompareFirmwareVersion: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapCompareFirmwareVersion(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Same boolean encoding: the implementation's true becomes 1.
	      case TRANSACTION_getCapDiscrepancy: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapDiscrepancy(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Reply: header, then 1 or 0.
	      case TRANSACTION_getCapFullSensor: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapFullSensor(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // The boolean result is sent as an int.
	      case TRANSACTION_getCapJamSensor: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapJamSensor(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Boolean result after the header, as 1 or 0.
	      case TRANSACTION_getCapNearFullSensor: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapNearFullSensor(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Same layout as the other capability getters.
	      case TRANSACTION_getCapPauseDeposit: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapPauseDeposit(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // The reply carries the boolean as 1 or 0.
	      case TRANSACTION_getCapRealTimeData: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapRealTimeData(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // The handle is the only argument and an int-encoded boolean comes back.
	      case TRANSACTION_getCapStatisticsReporting: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapStatisticsReporting(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Reply holds the header and one int, 1 or 0.
	      case TRANSACTION_getCapUpdateFirmware: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapUpdateFirmware(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Boolean capability, sent as an int.
	      case TRANSACTION_getCapUpdateStatistics: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getCapUpdateStatistics(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // The current setting is returned as 1 or 0.
	      case TRANSACTION_getDataEventEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getDataEventEnabled(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // A boolean goes out as an int and is read by the Proxy as non-zero equals true.
	      case TRANSACTION_getRealTimeDataEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _result = this.getRealTimeDataEnabled(_arg0);
	          reply.writeNoException();
	          reply.writeInt(((_result) ? (1) : (0)));
	          return true;
	      }
	      // Unlike the other capability getters, this one returns a plain int and is not reduced
	      // to 1 or 0.
	      case TRANSACTION_getCapPowerReporting: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getCapPowerReporting(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // The int result is passed through unchanged.
	      case TRANSACTION_getDataCount: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getDataCount(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // A plain int follows the header; the Proxy applies no scaling or unit conversion.
	      case TRANSACTION_getDepositAmount: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getDepositAmount(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // The int status value is written as is.
	      case TRANSACTION_getDepositStatus: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getDepositStatus(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // Int result after the header.
	      case TRANSACTION_getFullStatus: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getFullStatus(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // The int returned by the implementation is echoed unchanged.
	      case TRANSACTION_getPowerNotify: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getPowerNotify(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // Reply: header, then one int.
	      case TRANSACTION_getPowerState: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _result = this.getPowerState(_arg0);
	          reply.writeNoException();
	          reply.writeInt(_result);
	          return true;
	      }
	      // A single string follows the handle and is not written back into the reply.
	      case TRANSACTION_adjustCashCounts: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          this.adjustCashCounts(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Only the handle is sent, and the reply is just the header.
	      case TRANSACTION_beginDeposit: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          this.beginDeposit(_arg0);
	          reply.writeNoException();
	          return true;
	      }
	      // Handle only; nothing but the exception header is returned.
	      case TRANSACTION_clearInput: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          this.clearInput(_arg0);
	          reply.writeNoException();
	          return true;
	      }
	      // Out-only array. The Proxy sends just a length, so a zero-filled array of that size is
	      // built here for the implementation to fill.
	      case TRANSACTION_compareFirmwareVersion: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          int _arg2_length;
	          _arg2_length = data.readInt();
	          int[] _arg2;
	          // A negative length stands for a null array. For example, length 2 builds an int[2]
	          // holding {0, 0}, and length -1 passes null.
	          if (_arg2_length < 0) {
	              _arg2 = null;
	          } else {
	              _arg2 = new int[_arg2_length];
	          }
	          this.compareFirmwareVersion(_arg0, _arg1, _arg2);
	          reply.writeNoException();
	          // The filled array goes back in full, and the Proxy copies its values into the
	          // caller's array.
	          reply.writeIntArray(_arg2);
	          return true;
	      }
	      // Handle then result, two ints, are read in write order.
	      case TRANSACTION_endDeposit: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          this.endDeposit(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Only the handle is sent; the reply carries just the header.
	      case TRANSACTION_fixDeposit: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          this.fixDeposit(_arg0);
	          reply.writeNoException();
	          return true;
	      }
	      // pause arrives as a plain int and is not reduced to a boolean here.
	      case TRANSACTION_pauseDeposit: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          this.pauseDeposit(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Both arrays are in-out: sent in full, rebuilt here, and written back after the call in
	      // the same order they were read.
	      case TRANSACTION_readCashCounts: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String[] _arg1;
	          _arg1 = data.createStringArray();
	          boolean[] _arg2;
	          _arg2 = data.createBooleanArray();
	          this.readCashCounts(_arg0, _arg1, _arg2);
	          reply.writeNoException();
	          // String array first, then boolean array, because the Proxy reads them back in
	          // exactly that order.
	          reply.writeStringArray(_arg1);
	          reply.writeBooleanArray(_arg2);
	          return true;
	      }
	      // The handle and one string are read, and nothing is returned besides the header.
	      case TRANSACTION_resetStatistics: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          this.resetStatistics(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // The string array is rebuilt from the request, passed in, and written back after the
	      // call, so the implementation's writes into it reach the caller.
	      case TRANSACTION_retrieveStatistics: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String[] _arg1;
	          _arg1 = data.createStringArray();
	          this.retrieveStatistics(_arg0, _arg1);
	          reply.writeNoException();
	          reply.writeStringArray(_arg1);
	          return true;
	      }
	      // One string follows the handle; it is read with readString, so null may arrive.
	      case TRANSACTION_setCurrencyCode: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          this.setCurrencyCode(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // The flag is decoded as non-zero equals true.
	      case TRANSACTION_setDataEventEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _arg1;
	          _arg1 = (0 != data.readInt());
	          this.setDataEventEnabled(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // notify arrives as a plain int.
	      case TRANSACTION_setPowerNotify: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          int _arg1;
	          _arg1 = data.readInt();
	          this.setPowerNotify(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Flag decoding matches the other setters: 0 is false, anything else is true.
	      case TRANSACTION_setRealTimeDataEnabled: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          boolean _arg1;
	          _arg1 = (0 != data.readInt());
	          this.setRealTimeDataEnabled(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // The string argument is passed on unchanged and not returned.
	      case TRANSACTION_updateFirmware: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          this.updateFirmware(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	      // Same layout as resetStatistics: handle, then one string, with no payload in the reply.
	      case TRANSACTION_updateStatistics: {
	          data.enforceInterface(DESCRIPTOR);
	          int _arg0;
	          _arg0 = data.readInt();
	          String _arg1;
	          _arg1 = data.readString();
	          this.updateStatistics(_arg0, _arg1);
	          reply.writeNoException();
	          return true;
	      }
	          
			}
			// Codes not matched above fall through to Binder.onTransact, which handles the
			// framework's built-in codes and otherwise returns false, meaning the call was not
			// handled.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The Stub is itself the Binder, so handing out this object is how other processes reach
		 * onTransact.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * Caller-side implementation holding the service's binder. Each method builds a request
		 * Parcel, sends it as a blocking call, and decodes the reply before returning.
		 */
		private static class Proxy implements ICoinAcceptor {
			/**
			 * The service's binder; every transaction goes through it, and asBinder hands it back.
			 */
			private IBinder mRemote;
			Proxy(IBinder remote) {
                mRemote = remote;
	        }
			/**
			 * Returns the remote binder, so passing this proxy into another Binder call sends the
			 * service's binder and does not create a new one.
			 */
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Answers from the local constant without a round trip to the service.
			 */
			public String getInterfaceDescriptor() {
		          return DESCRIPTOR; 
		    }
			
			public int open(int handle, String strDevice,
					IDataListener dataListener,
					IDirectIOListener directIOListener,
					IErrorListener errEvtListener,
					IStatusUpdateListener statusUpdateListener,
					IOutputCompleteListener outputCompleteListener,
					ITransitionListener transitionListener)
					throws RemoteException {
				// Both Parcels come from a shared pool and are returned in the finally block, even
				// when transact or readException throws. Neither may be used after recycle.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try {
		            // The token must be written first, because the Stub's enforceInterface reads
		            // it before anything else.
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeInt(handle);
		            data.writeString(strDevice);
		            // A null listener becomes a null binder, which the Stub's asInterface turns
		            // back into null.
		            data.writeStrongBinder((dataListener != null) ? dataListener
		                    .asBinder() : (null));
		            data.writeStrongBinder((directIOListener != null) ? directIOListener
		                    .asBinder() : null);
		            data.writeStrongBinder((errEvtListener != null) ? errEvtListener
		                    .asBinder() : null);
		            data.writeStrongBinder((statusUpdateListener != null) ? statusUpdateListener
		                    .asBinder()
		                    : null);
		            data.writeStrongBinder((outputCompleteListener != null) ? outputCompleteListener
		                    .asBinder() : (null));
		            data.writeStrongBinder((transitionListener != null) ? transitionListener
		                    .asBinder() : null);
		            // Flag 0 makes this a blocking two-way call: the thread waits until the
		            // service's open returns and the reply is filled.
		            mRemote.transact(TRANSACTION_open, data, reply, 0);
		            // readException rethrows any exception the service reported, before the result
		            // is read. Skipping it would make readInt consume the header as the result.
		            reply.readException();
		            // The result is read inside try because the reply Parcel is recycled in
		            // finally.
		            _result = reply.readInt();
		        } finally {
		            reply.recycle();
		            data.recycle();
		        }
		        return _result;
			}
			/**
			 * Request: token and handle. The reply is checked only for an exception.
			 */
			public void close(int handle) throws RemoteException {
	              Parcel data = Parcel.obtain();
	              Parcel reply = Parcel.obtain();
	              try {
	                  data.writeInterfaceToken(DESCRIPTOR);
	                  data.writeInt(handle);
	                  mRemote.transact(TRANSACTION_close, data, reply, 0);
	                  reply.readException();
	              } finally {
	                  reply.recycle();
	                  data.recycle();
	              }
			}
			
			/**
			 * tout is written after the handle, matching the Stub's read order.
			 */
			public void claim(int handle, int tout) throws RemoteException {
	              Parcel data = Parcel.obtain();
	              Parcel reply = Parcel.obtain();
	              try {
	                  data.writeInterfaceToken(DESCRIPTOR);
	                  data.writeInt(handle);
	                  data.writeInt(tout);
	                  mRemote.transact(TRANSACTION_claim, data, reply, 0);
	                  reply.readException();
	              } finally {
	                  reply.recycle();
	                  data.recycle();
	              }
			}
			/**
			 * The int[] parameter is named data, so the request Parcel is called data1; data here
			 * always means the caller's array.
			 */
			public void directIO(int handle, int cmd, int[] data, SObjectExt obj)
					throws RemoteException {
				Parcel data1 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
	            try {
	                data1.writeInterfaceToken(DESCRIPTOR);
	                data1.writeInt(handle);
	                data1.writeInt(cmd);
	                // The whole array is sent. The service writes back the same array it decoded,
	                // so the lengths agree when readIntArray later copies into data.
	                data1.writeIntArray(data);
	                // Writes presence flag 1 followed by the object's fields, or flag 0 alone,
	                // matching the Stub's check on its side.
	                if ((obj != null)) {
	              	  data1.writeInt(1);
	              	  // writeToParcel with flags 0 writes the object as an ordinary argument, not
	              	  // as a return value.
	              	  obj.writeToParcel(data1, 0);
	                } else {
	              	  data1.writeInt(0);
	                }
	                mRemote.transact(Stub.TRANSACTION_directIO, data1, reply, 0);
	                reply.readException();
	                // Copies the returned values into the caller's array in place, so the caller's
	                // reference sees the service's changes.
	                reply.readIntArray(data);
	                // The service sends flag 1 only when it received an object, which happens only
	                // when obj was non-null here. readFromParcel therefore updates the caller's
	                // own object in place.
	                if ((0 != reply.readInt())) {              	 
	                	obj.readFromParcel(reply);
	                }
	            } finally {
	                reply.recycle();
	                data1.recycle();
	            }
			}
			/**
			 * level follows the handle as a plain int, and no payload comes back.
			 */
			public void checkHealth(int handle, int level)
					throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(level);
	                mRemote.transact(TRANSACTION_checkHealth, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			
			/**
			 * Handle-only request, with only the header checked in the reply.
			 */
			public void release(int handle) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_release, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			
			/**
			 * _result starts as null, but that value is never returned: any exception from
			 * transact or readException leaves the method before the return.
			 */
			public String getCheckHealthText(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getCheckHealthText, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * Any non-zero int in the reply becomes true.
			 */
			public boolean getClaimed(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getClaimed, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Reads one string after the header, and a null sent by the service stays null.
			 */
			public String getDeviceControlDescription(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDeviceControlDescription, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * The int is read directly; the initial 0 is returned only if the read itself yields
			 * 0.
			 */
			public int getDeviceControlVersion(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDeviceControlVersion, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The reply's int is turned into a boolean by comparing it with 0.
			 */
			public boolean getDeviceEnabled(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getDeviceEnabled, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * true is encoded as 1 and false as 0, the values the Stub decodes.
			 */
			public void setDeviceEnabled(int handle, boolean bOn)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(((bOn) ? (1) : (0)));
	                mRemote.transact(TRANSACTION_setDeviceEnabled, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * String result, read after readException has checked the header.
			 */
			public String getDeviceServiceDescription(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDeviceServiceDescription, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Request: token and handle. Reply: header and one int.
			 */
			public int getDeviceServiceVersion(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDeviceServiceVersion, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The boolean comes back as an int, and any non-zero value reads as true.
			 */
			public boolean getFreezeEvents(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getFreezeEvents, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The flag is written as 1 or 0 after the handle.
			 */
			public void setFreezeEvents(int handle, boolean bOn)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(((bOn) ? (1) : (0)));
	                mRemote.transact(TRANSACTION_setFreezeEvents, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Returns the string from the reply, which may be null.
			 */
			public String getPhysicalDeviceDescription(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getPhysicalDeviceDescription, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * Same pattern as the other string getters: header check, then readString.
			 */
			public String getPhysicalDeviceName(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getPhysicalDeviceName, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * The int from the reply is returned unchanged.
			 */
			public int getState(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getState, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Sends the listener's binder so the service can call it back later; a null listener
			 * crosses as a null binder.
			 */
			public void addStatusUpdateListener(int handle,
					IStatusUpdateListener statusUpdateListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((statusUpdateListener != null) ? statusUpdateListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_addStatusUpdateListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The data listener crosses as a Binder reference after the handle.
			 */
			public void addDataListener(int handle, IDataListener dataListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((dataListener != null) ? dataListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_addDataListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            } 
			}
			/**
			 * The handle, then the listener's binder or null.
			 */
			public void addDirectIOListener(int handle,
					IDirectIOListener directIOListener) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((directIOListener != null) ? directIOListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_addDirectIOListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The same listener binder used for adding is sent here, so the service receives a
			 * reference to the same remote object.
			 */
			public void removeStatusUpdateListener(int handle,
					IStatusUpdateListener statusUpdateListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((statusUpdateListener != null) ? statusUpdateListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_removeStatusUpdateListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Layout matches addDataListener; only the transaction code differs.
			 */
			public void removeDataListener(int handle, IDataListener dataListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((dataListener != null) ? dataListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_removeDataListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The handle and the listener's binder are sent, and only the header is checked in the
			 * reply.
			 */
			public void removeDirectIOListener(int handle,
					IDirectIOListener directIOListener) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStrongBinder((directIOListener != null) ? directIOListener.asBinder() : null);
	                mRemote.transact(TRANSACTION_removeDirectIOListener, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The string is read after the header and may be null.
			 */
			public String getCurrencyCode(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getCurrencyCode, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The result arrives as one string, read with readString.
			 */
			public String getDepositCashList(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDepositCashList, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * String result after the exception check.
			 */
			public String getDepositCodeList(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDepositCodeList, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * One string comes back, taken exactly as the service wrote it.
			 */
			public String getDepositCounts(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String _result = null;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_getDepositCounts, data, reply, 0);
	                reply.readException();
	                _result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			
			/**
			 * The reply's int becomes true when non-zero.
			 */
			public boolean getCapCompareFirmwareVersion(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapCompareFirmwareVersion, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Boolean decoded from an int, non-zero meaning true.
			 */
			public boolean getCapDiscrepancy(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapDiscrepancy, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Same decoding: 0 is false, anything else is true.
			 */
			public boolean getCapFullSensor(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapFullSensor, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Reads one int and compares it with 0.
			 */
			public boolean getCapJamSensor(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapJamSensor, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The boolean capability is decoded from the reply's int.
			 */
			public boolean getCapNearFullSensor(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapNearFullSensor, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The int in the reply is converted to a boolean.
			 */
			public boolean getCapPauseDeposit(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapPauseDeposit, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Any non-zero reply value gives true.
			 */
			public boolean getCapRealTimeData(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapRealTimeData, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Boolean read as an int after the header.
			 */
			public boolean getCapStatisticsReporting(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapStatisticsReporting, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The reply's int is compared with 0 to give the result.
			 */
			public boolean getCapUpdateFirmware(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapUpdateFirmware, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Same int-to-boolean decoding as the other capability getters.
			 */
			public boolean getCapUpdateStatistics(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapUpdateStatistics, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The current flag is read back as non-zero equals true.
			 */
			public boolean getDataEventEnabled(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getDataEventEnabled, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The service's 1 or 0 is turned back into a boolean.
			 */
			public boolean getRealTimeDataEnabled(int handle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean _result = false;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getRealTimeDataEnabled, data, reply, 0);
	                reply.readException();
	                _result = (0 != reply.readInt());
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * A plain int result, not reduced to a boolean.
			 */
			public int getCapPowerReporting(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getCapPowerReporting, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The int from the reply is returned as is.
			 */
			public int getDataCount(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getDataCount, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Returns the reply's int without scaling.
			 */
			public int getDepositAmount(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getDepositAmount, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The int status is returned unchanged.
			 */
			public int getDepositStatus(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getDepositStatus, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Reads one int after the header check.
			 */
			public int getFullStatus(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getFullStatus, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The int result is passed straight to the caller.
			 */
			public int getPowerNotify(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getPowerNotify, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * Request: token and handle. Reply: header and one int.
			 */
			public int getPowerState(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            int _result = 0;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_getPowerState, data, reply, 0);
	                reply.readException();
	                _result = reply.readInt();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return _result;
			}
			/**
			 * The string is sent one way; nothing is copied back into the caller's value.
			 */
			public void adjustCashCounts(int handle, String strCashList)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strCashList);
	                mRemote.transact(Stub.TRANSACTION_adjustCashCounts, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Only the token and the handle are sent.
			 */
			public void beginDeposit(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_beginDeposit, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * A handle-only call whose reply is only checked for an exception.
			 */
			public void clearInput(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(Stub.TRANSACTION_clearInput, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Sends only the length of result, or -1 for null. The service's filled array comes
			 * back, and its values are copied into result.
			 */
			public void compareFirmwareVersion(int handle,
					String strFirmwareFileName, int[] result)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strFirmwareFileName);
	                // For example, an int[1] sends length 1; the Stub builds an int[1] holding
	                // {0}, and whatever the implementation stores there ends up in result[0].
	                if ((result == null)) {
	              	  data.writeInt(-1);
	                } else {
	              	  data.writeInt(result.length);
	                }            
	                mRemote.transact(TRANSACTION_compareFirmwareVersion, data, reply, 0);
	                reply.readException();
	                // readIntArray copies into the existing array and does not replace it, so the
	                // caller reads the outcome from the array it passed.
	                reply.readIntArray(result);
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Two ints, handle then result, and nothing comes back but the header.
			 */
			public void endDeposit(int handle, int result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(result);
	                mRemote.transact(TRANSACTION_endDeposit, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Handle-only request.
			 */
			public void fixDeposit(int handle) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                mRemote.transact(TRANSACTION_fixDeposit, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * pause is sent as a plain int after the handle.
			 */
			public void pauseDeposit(int handle, int pause)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(pause);
	                mRemote.transact(TRANSACTION_pauseDeposit, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Both arrays are sent whole and overwritten in place from the reply. The service
			 * writes back the arrays it decoded, so their lengths match the caller's.
			 */
			public void readCashCounts(int handle, String[] strCashList,
					boolean[] bDiscrepancy) throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStringArray(strCashList);
	                data.writeBooleanArray(bDiscrepancy);                     
	                mRemote.transact(TRANSACTION_readCashCounts, data, reply, 0);
	                reply.readException();
	                // Read-back order matches the Stub's write order: the string array first, then
	                // the boolean array.
	                reply.readStringArray(strCashList);
	                reply.readBooleanArray(bDiscrepancy);
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The buffer string is sent one way, and only the header is checked.
			 */
			public void resetStatistics(int handle, String strStatisticsBuffer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strStatisticsBuffer);
	                mRemote.transact(TRANSACTION_resetStatistics, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The array is sent in full and refilled in place from the reply, so results come back
			 * through strStatisticsBuffer.
			 */
			public void retrieveStatistics(int handle, String[] strStatisticsBuffer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeStringArray(strStatisticsBuffer);
	                mRemote.transact(TRANSACTION_retrieveStatistics, data, reply, 0);
	                reply.readException();
	                // Copies the service's strings into the caller's array elements; the array
	                // object itself is not replaced.
	                reply.readStringArray(strStatisticsBuffer);
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * One string follows the handle, and nothing is returned.
			 */
			public void setCurrencyCode(int handle, String strCurrency)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strCurrency);
	                mRemote.transact(Stub.TRANSACTION_setCurrencyCode, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * true is written as 1 and false as 0.
			 */
			public void setDataEventEnabled(int handle, boolean bOn)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(((bOn) ? (1) : (0)));
	                mRemote.transact(TRANSACTION_setDataEventEnabled, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * notify goes to the service unchanged as an int.
			 */
			public void setPowerNotify(int handle, int notify)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(notify);
	                mRemote.transact(TRANSACTION_setPowerNotify, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The flag is encoded as 1 or 0 for the Stub to decode.
			 */
			public void setRealTimeDataEnabled(int handle, boolean bOn)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeInt(((bOn) ? (1) : (0)));
	                mRemote.transact(TRANSACTION_setRealTimeDataEnabled, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * The file name string is sent after the handle, and the reply is checked only for an
			 * exception.
			 */
			public void updateFirmware(int handle, String strFirmwareFileName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strFirmwareFileName);
	                mRemote.transact(TRANSACTION_updateFirmware, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			/**
			 * Same layout as resetStatistics: handle and one string, with no payload in the reply.
			 */
			public void updateStatistics(int handle, String strStatisticsBuffer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(handle);
	                data.writeString(strStatisticsBuffer);
	                mRemote.transact(TRANSACTION_updateStatistics, data, reply, 0);
	                reply.readException();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
			}
			
		}
	}
}
