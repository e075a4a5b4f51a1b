/*
 * Defines a cross-process contract for a biometric sensor device, with capture, enroll, identify
 * and verify calls, settings and capability getters, and listener registration. Each of its 78
 * calls takes an int id as its first argument. A client gets an implementation from asInterface.
 * In the same process that is the server object itself; otherwise it is a Proxy that writes the
 * arguments into a Parcel and sends them over Binder. On the server, Stub.onTransact reads them
 * back in the same order, calls the abstract method and writes results and out-values into the
 * reply. Both sides share DESCRIPTOR and the TRANSACTION_ codes, and each Proxy write sequence
 * must mirror its onTransact read sequence exactly.
 */
package com.hp.android.possdk;

import android.os.IBinder;

/**
 * Extending IInterface obliges implementers to provide asBinder. The two implementations in this
 * file are a server subclass of Stub, which is its own binder, and Proxy, which wraps a remote
 * binder.
 */
public interface IBiometrics extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.hp.android.possdk.IBiometrics {
        /**
         * The interface token string. Proxy writes it at the head of every request, onTransact
         * checks it with enforceInterface, and attachInterface and queryLocalInterface use it as
         * the lookup key. Changing it on one side only makes every call from the other side fail
         * the token check.
         */
        private static final java.lang.String DESCRIPTOR = "com.hp.android.possdk.IBiometrics";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder,
            // in the server's own process, returns the object itself and asInterface can skip
            // Parcel marshalling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBiometrics interface, generating a proxy if needed.
         */
        public static com.hp.android.possdk.IBiometrics asInterface(android.os.IBinder obj) {
            // A null binder, for example from a service connection that has no binder yet, gives a
            // null interface rather than a Proxy around null.
            if ((obj == null)) {
                return null;
            }
            // Returns the object registered by attachInterface only when the binder lives in this
            // process under the same descriptor. For a binder from another process it returns
            // null, which leads to the Proxy branch.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test makes sure an object attached under this descriptor really
            // implements IBiometrics before the cast, so a mismatched registration falls through
            // to the Proxy path instead of throwing ClassCastException.
            if (((iin != null) && (iin instanceof com.hp.android.possdk.IBiometrics))) {
                return ((com.hp.android.possdk.IBiometrics) iin);
            }
            // Remote case: a new Proxy is built on each call, with no caching, so two calls with
            // the same binder yield two distinct Proxy objects that share one underlying binder.
            return new com.hp.android.possdk.IBiometrics.Stub.Proxy(obj);
        }

        /**
         * The Stub is itself the Binder, so it returns itself. This is the object that gets
         * written when a local implementation is passed as a binder argument.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Server-side dispatcher that runs when a Proxy in another process calls transact. For
         * each case the reads from data must follow exactly the order the matching Proxy method
         * wrote. Returning true tells the framework that the code was handled and the reply is
         * complete. A local caller obtained through asInterface never reaches this method, because
         * it calls the implementation directly.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {


                // Framework query for the interface name. It is answered with the descriptor and
                // no token check, since the caller may not yet know which interface it is talking
                // to.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Request layout: token, id, name string, then six listener binders in the order
                // data, directIO, error, status update, output complete, transition. The reply is
                // the no-exception header followed by one int.
                case TRANSACTION_open: {
                    // Reads the token the Proxy wrote first and throws a SecurityException when it
                    // differs from DESCRIPTOR. Every case below starts with this call, which also
                    // moves the read position past the token so the id comes next.
                    data.enforceInterface(DESCRIPTOR);
                    // The id is the first value after the token in every request of this
                    // interface, and is passed unchanged as the first argument of the
                    // implementation method.
                    final int _id = data.readInt();
                    // readString yields null when the caller wrote a null string, so the
                    // implementation must accept a null name.
                    final java.lang.String _pName = data.readString();
                    // A null binder written by the Proxy for an absent listener becomes a null
                    // listener after asInterface, so any of these six listeners may arrive as
                    // null.
                    final IDataListener _pDataListener = com.hp.android.possdk.IDataListener.Stub.asInterface(data.readStrongBinder());
                    final IDirectIOListener _pDirectIOListener = com.hp.android.possdk.IDirectIOListener.Stub.asInterface(data.readStrongBinder());
                    final IErrorListener _pErrorListener = com.hp.android.possdk.IErrorListener.Stub.asInterface(data.readStrongBinder());
                    final IStatusUpdateListener _pStatusUpdateListener = com.hp.android.possdk.IStatusUpdateListener.Stub.asInterface(data.readStrongBinder());
                    final IOutputCompleteListener _pOutputCompleteListener = com.hp.android.possdk.IOutputCompleteListener.Stub.asInterface(data.readStrongBinder());
                    final ITransitionListener _pTransitionListener = com.hp.android.possdk.ITransitionListener.Stub.asInterface(data.readStrongBinder());
                    // If the implementation throws, the case stops here: writeNoException and the
                    // result are never written, and the exception propagates out of onTransact.
                    final int _result = this.open(_id, _pName, _pDataListener, _pDirectIOListener, _pErrorListener, _pStatusUpdateListener, _pOutputCompleteListener, _pTransitionListener);
                    // Writes the zero header that Proxy.readException consumes. It must come
                    // before any result value, because the Proxy reads the header first and only
                    // then reads results.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Carries only the id, and the reply holds just the no-exception header.
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.close(_id);
                    reply.writeNoException();
                    return true;
                }
                // The timeout int is passed through unchanged. Its unit and the meaning of special
                // values such as negatives or zero are left to the implementation.
                case TRANSACTION_claim: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iTimeout = data.readInt();
                    this.claim(_id, _iTimeout);
                    reply.writeNoException();
                    return true;
                }
                // Bidirectional call. The int array and the optional SObjectExt are both sent in
                // and written back after the implementation returns, so changes the implementation
                // makes to either reach the caller's objects.
                case TRANSACTION_directIO: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iCommand = data.readInt();
                    // createIntArray reads a length prefix and returns null for a length of -1. A
                    // caller that passes a null array therefore hands null to the implementation.
                    final int[] _io_iData = data.createIntArray();
                    final SObjectExt _io_iObject;
                    // A leading int of 1 means an SObjectExt follows and 0 means null. This
                    // presence flag keeps reads aligned, because a null object contributes no body
                    // bytes.
                    if ((0 != data.readInt())) {
                        _io_iObject = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _io_iObject = null;
                    }
                    // The array and object handed to the implementation are fresh copies made from
                    // the Parcel. Only what this case writes into the reply afterwards reaches the
                    // caller.
                    this.directIO(_id, _iCommand, _io_iData, _io_iObject);
                    reply.writeNoException();
                    // Sends back the possibly modified array. Writing null produces a length of
                    // -1, which the Proxy side then reads into the caller's array.
                    reply.writeIntArray(_io_iData);
                    // The reply repeats the presence-flag scheme, so a null object on input gives
                    // flag 0 here and the Proxy skips reading it back.
                    if ((_io_iObject != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as a value coming back to the
                        // caller, which lets a Parcelable drop resources that are only needed
                        // while the value is being sent.
                        _io_iObject.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The second int, named _lk, is forwarded unchanged after the id, with no
                // validation in this layer.
                case TRANSACTION_checkHealth: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _lk = data.readInt();
                    this.checkHealth(_id, _lk);
                    reply.writeNoException();
                    return true;
                }
                // Sends only the id. The reply carries no payload, just the success header, which
                // the Proxy still reads so that a server exception is surfaced.
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.release(_id);
                    reply.writeNoException();
                    return true;
                }
                // A string result may be null. writeString encodes that, so the caller's
                // readString returns null instead of an empty string.
                case TRANSACTION_getCheckHealthText: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getCheckHealthText(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Booleans travel as ints: true becomes 1 and false becomes 0. The Proxy decodes
                // any nonzero value as true.
                case TRANSACTION_getClaimed: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getClaimed(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Same layout as the other string getters: token and id in, header and one string
                // out.
                case TRANSACTION_getDeviceControlDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getDeviceControlDescription(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // An int getter. The reply is the header followed by one raw int, so any int
                // value, including negatives, reaches the caller unchanged.
                case TRANSACTION_getDeviceControlVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getDeviceControlVersion(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDeviceEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getDeviceEnabled(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The flag is decoded as any nonzero value meaning true. A request int of 2, for
                // example, still arrives as true.
                case TRANSACTION_setDeviceEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _iDeviceEnabled = (0 != data.readInt());
                    this.setDeviceEnabled(_id, _iDeviceEnabled);
                    reply.writeNoException();
                    return true;
                }
                // The description may be null. The reply keeps the null, as with all string
                // getters here.
                case TRANSACTION_getDeviceServiceDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getDeviceServiceDescription(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Returns the implementation's int as is, with no range check in this layer.
                case TRANSACTION_getDeviceServiceVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getDeviceServiceVersion(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Boolean getter: the reply int is 1 for true and 0 for false.
                case TRANSACTION_getFreezeEvents: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getFreezeEvents(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The freeze flag follows the same nonzero-is-true decoding as setDeviceEnabled.
                case TRANSACTION_setFreezeEvents: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _iFreeze = (0 != data.readInt());
                    this.setFreezeEvents(_id, _iFreeze);
                    reply.writeNoException();
                    return true;
                }
                // String getter with the usual null-preserving encoding.
                case TRANSACTION_getPhysicalDeviceDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getPhysicalDeviceDescription(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Reads only the id. The device name returned may be null.
                case TRANSACTION_getPhysicalDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getPhysicalDeviceName(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The state int is forwarded raw. This layer attaches no meaning to its values.
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getState(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // The four add/remove listener cases share one layout, id then one listener
                // binder. A null binder reaches the implementation as a null listener, which the
                // implementation must handle.
                case TRANSACTION_addStatusUpdateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IStatusUpdateListener _listener = com.hp.android.possdk.IStatusUpdateListener.Stub.asInterface(data.readStrongBinder());
                    this.addStatusUpdateListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // The listener arrives as an IDataListener built from the caller's binder. Calls
                // the implementation makes on it go back to the caller's process.
                case TRANSACTION_addDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IDataListener _listener = com.hp.android.possdk.IDataListener.Stub.asInterface(data.readStrongBinder());
                    this.addDataListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Adds a direct-IO listener for the given id. The reply holds only the header.
                case TRANSACTION_addDirectIOListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IDirectIOListener _listener = com.hp.android.possdk.IDirectIOListener.Stub.asInterface(data.readStrongBinder());
                    this.addDirectIOListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Error listener registration, with the same id-plus-binder layout.
                case TRANSACTION_addErrorListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IErrorListener _listener = com.hp.android.possdk.IErrorListener.Stub.asInterface(data.readStrongBinder());
                    this.addErrorListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Removal sends the same binder that the add call sent. An implementation that
                // matches listeners should compare their binders, because the wrapper objects from
                // asInterface may differ between calls.
                case TRANSACTION_removeStatusUpdateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IStatusUpdateListener _listener = com.hp.android.possdk.IStatusUpdateListener.Stub.asInterface(data.readStrongBinder());
                    this.removeStatusUpdateListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Data listener removal, with the same id-plus-binder layout as the add case.
                case TRANSACTION_removeDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IDataListener _listener = com.hp.android.possdk.IDataListener.Stub.asInterface(data.readStrongBinder());
                    this.removeDataListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Direct-IO listener removal. The reply holds only the header.
                case TRANSACTION_removeDirectIOListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IDirectIOListener _listener = com.hp.android.possdk.IDirectIOListener.Stub.asInterface(data.readStrongBinder());
                    this.removeDirectIOListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // Error listener removal. The listener is decoded exactly as in addErrorListener.
                case TRANSACTION_removeErrorListener: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final IErrorListener _listener = com.hp.android.possdk.IErrorListener.Stub.asInterface(data.readStrongBinder());
                    this.removeErrorListener(_id, _listener);
                    reply.writeNoException();
                    return true;
                }
                // The algorithm list comes back as a single string, not an array, so any splitting
                // into items is up to the caller.
                case TRANSACTION_getAlgorithmList: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _result = this.getAlgorithmList(_id);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Boolean getter, encoded as 1 or 0 in the reply.
                case TRANSACTION_getAutoDisable: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getAutoDisable(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // This and the following getCap cases up to getRealTimeDataEnabled are identical
                // boolean getters: id in, one 1-or-0 int out.
                case TRANSACTION_getCapCompareFirmwareVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapCompareFirmwareVersion(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapPrematchData: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapPrematchData(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapRawSensorData: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapRawSensorData(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapRealTimeData: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapRealTimeData(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapStatisticsReporting: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapStatisticsReporting(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapTemplateAdaptation: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapTemplateAdaptation(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapUpdateFirmware: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapUpdateFirmware(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean capability getter with the same 1-or-0 reply.
                case TRANSACTION_getCapUpdateStatistics: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getCapUpdateStatistics(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean state getter with the same 1-or-0 reply.
                case TRANSACTION_getDataEventEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getDataEventEnabled(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Boolean state getter with the same 1-or-0 reply.
                case TRANSACTION_getRealTimeDataEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _result = this.getRealTimeDataEnabled(_id);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Returns raw bytes. writeByteArray writes a length prefix and then the bytes, and
                // a null array becomes length -1, so the caller receives null.
                case TRANSACTION_getBIR: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final byte[] _result = this.getBIR(_id);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // Byte-array getter with the same length-prefixed, null-preserving encoding as
                // getBIR.
                case TRANSACTION_getRawSensorData: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final byte[] _result = this.getRawSensorData(_id);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // From here through getSensorWidth the cases are int getters: id in, header and
                // one int out.
                case TRANSACTION_getAlgorithm: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getAlgorithm(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int capability getter with a raw int reply.
                case TRANSACTION_getCapPowerReporting: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getCapPowerReporting(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int capability getter with a raw int reply.
                case TRANSACTION_getCapSensorColor: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getCapSensorColor(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int capability getter with a raw int reply.
                case TRANSACTION_getCapSensorOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getCapSensorOrientation(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int capability getter with a raw int reply.
                case TRANSACTION_getCapSensorType: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getCapSensorType(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply. No count semantics are enforced here.
                case TRANSACTION_getDataCount: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getDataCount(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getPowerNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getPowerNotify(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getPowerState: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getPowerState(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorBPP: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorBPP(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorColor: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorColor(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorHeight(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorOrientation(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorType: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorType(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Int getter with a raw int reply.
                case TRANSACTION_getSensorWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _result = this.getSensorWidth(_id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Two byte arrays are read in the order sub-factor then purpose, which matches the
                // Proxy's write order. Either may be null.
                case TRANSACTION_beginEnrollCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final byte[] _pSubFactor = data.createByteArray();
                    final byte[] _pPurpose = data.createByteArray();
                    this.beginEnrollCapture(_id, _pSubFactor, _pPurpose);
                    reply.writeNoException();
                    return true;
                }
                // Takes only the id. Nothing comes back beyond the header.
                case TRANSACTION_beginVerifyCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.beginVerifyCapture(_id);
                    reply.writeNoException();
                    return true;
                }
                // Id-only call with no result payload.
                case TRANSACTION_clearInput: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.clearInput(_id);
                    reply.writeNoException();
                    return true;
                }
                // Id-only call with no result payload.
                case TRANSACTION_clearInputProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.clearInputProperties(_id);
                    reply.writeNoException();
                    return true;
                }
                // Output-only array. The request carries the caller's array length but not its
                // contents, and the server builds a fresh array of that length for the
                // implementation to fill.
                case TRANSACTION_compareFirmwareVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _pVersion = data.readString();
                    final int _lCompareResultLength = data.readInt();
                    // Example: a caller array of length 3 arrives as 3 and becomes new int[3], all
                    // zeros, before the call. A length of -1, sent for a null caller array, gives
                    // null. A length of 0 gives an empty array.
                    final int[] _pCompareResult = (_lCompareResultLength < 0 ? null : new int[_lCompareResultLength]);
                    this.compareFirmwareVersion(_id, _pVersion, _pCompareResult);
                    reply.writeNoException();
                    // Sends back the array the implementation filled. The Proxy copies these
                    // values into the caller's original array.
                    reply.writeIntArray(_pCompareResult);
                    return true;
                }
                // Id-only call with no result payload.
                case TRANSACTION_endCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    this.endCapture(_id);
                    reply.writeNoException();
                    return true;
                }
                // Reads, in order: group id, reserved int, prematch flag, optional input object,
                // optional output object and timeout. Only the output object is written back. Any
                // change the implementation makes to the input object is discarded.
                case TRANSACTION_identify: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _pGroupID = data.readInt();
                    final int _pReserved = data.readInt();
                    // Nonzero means true, as with every boolean request argument in this
                    // interface.
                    final boolean _bPrematchData = (0 != data.readInt());
                    final SObjectExt _pIData;
                    if ((0 != data.readInt())) {
                        _pIData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pIData = null;
                    }
                    final SObjectExt _pOData;
                    if ((0 != data.readInt())) {
                        _pOData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pOData = null;
                    }
                    // The timeout is read last, after both objects, because that is where the
                    // Proxy writes it.
                    final int _iTimeout = data.readInt();
                    this.identify(_id, _pGroupID, _pReserved, _bPrematchData, _pIData, _pOData, _iTimeout);
                    reply.writeNoException();
                    // Only _pOData goes into the reply, behind a presence flag. The Proxy reads it
                    // back into the caller's output object.
                    if ((_pOData != null)) {
                        reply.writeInt(1);
                        _pOData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Like identify but with a template byte array between the flag and the objects,
                // and no timeout. Only the output object comes back.
                case TRANSACTION_identifyMatch: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _pGroupID = data.readInt();
                    final int _pReserved = data.readInt();
                    final boolean _bPrematchData = (0 != data.readInt());
                    // The template may be null if the caller sent null.
                    final byte[] _pTemplate = data.createByteArray();
                    final SObjectExt _pIData;
                    if ((0 != data.readInt())) {
                        _pIData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pIData = null;
                    }
                    final SObjectExt _pOData;
                    if ((0 != data.readInt())) {
                        _pOData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pOData = null;
                    }
                    // The arguments are passed in the order they were read, which matches the
                    // interface parameter order.
                    this.identifyMatch(_id, _pGroupID, _pReserved, _bPrematchData, _pTemplate, _pIData, _pOData);
                    reply.writeNoException();
                    if ((_pOData != null)) {
                        reply.writeInt(1);
                        _pOData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Two byte arrays, captured data and then prematch data, are followed by an
                // optional object. Here the object named _pIData is the one written back, so it
                // works as in-out.
                case TRANSACTION_processPrematchData: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final byte[] _pCapturedData = data.createByteArray();
                    final byte[] _abPrematchData = data.createByteArray();
                    final SObjectExt _pIData;
                    if ((0 != data.readInt())) {
                        _pIData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pIData = null;
                    }
                    this.processPrematchData(_id, _pCapturedData, _abPrematchData, _pIData);
                    reply.writeNoException();
                    // The presence flag for the returned object mirrors the request: a null input
                    // yields flag 0 and no body.
                    if ((_pIData != null)) {
                        reply.writeInt(1);
                        _pIData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Forwards the qualifier string, which may be null, to the implementation. The
                // reply carries only the header.
                case TRANSACTION_resetStatistics: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _pQualifier = data.readString();
                    this.resetStatistics(_id, _pQualifier);
                    reply.writeNoException();
                    return true;
                }
                // String array in both directions. It is read with createStringArray, passed to
                // the implementation, and the same array, possibly modified, is written back.
                case TRANSACTION_retrieveStatistics: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String[] _pQualifiedCategory = data.createStringArray();
                    this.retrieveStatistics(_id, _pQualifiedCategory);
                    reply.writeNoException();
                    // The Proxy copies these strings into the caller's array. The array's length
                    // is not changed by this call.
                    reply.writeStringArray(_pQualifiedCategory);
                    return true;
                }
                // The algorithm selector int is forwarded unchanged.
                case TRANSACTION_setAlgorithm: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _pAlgorithm = data.readInt();
                    this.setAlgorithm(_id, _pAlgorithm);
                    reply.writeNoException();
                    return true;
                }
                // Boolean setter with nonzero-is-true decoding.
                case TRANSACTION_setAutoDisable: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _iAutoDisable = (0 != data.readInt());
                    this.setAutoDisable(_id, _iAutoDisable);
                    reply.writeNoException();
                    return true;
                }
                // Boolean setter with nonzero-is-true decoding.
                case TRANSACTION_setDataEventEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _iDataEventEnabled = (0 != data.readInt());
                    this.setDataEventEnabled(_id, _iDataEventEnabled);
                    reply.writeNoException();
                    return true;
                }
                // Int setter forwarded unchanged.
                case TRANSACTION_setPowerNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iPowerNotify = data.readInt();
                    this.setPowerNotify(_id, _iPowerNotify);
                    reply.writeNoException();
                    return true;
                }
                // Boolean setter with nonzero-is-true decoding.
                case TRANSACTION_setRealTimeDataEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final boolean _iRealTimeDataEnabled = (0 != data.readInt());
                    this.setRealTimeDataEnabled(_id, _iRealTimeDataEnabled);
                    reply.writeNoException();
                    return true;
                }
                // Int setter forwarded unchanged.
                case TRANSACTION_setSensorColor: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iColor = data.readInt();
                    this.setSensorColor(_id, _iColor);
                    reply.writeNoException();
                    return true;
                }
                // Int setter forwarded unchanged.
                case TRANSACTION_setSensorOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iOrientation = data.readInt();
                    this.setSensorOrientation(_id, _iOrientation);
                    reply.writeNoException();
                    return true;
                }
                // Int setter forwarded unchanged.
                case TRANSACTION_setSensorType: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _iType = data.readInt();
                    this.setSensorType(_id, _iType);
                    reply.writeNoException();
                    return true;
                }
                // A path string is forwarded to the implementation. This layer only transports it
                // and does not touch the file system.
                case TRANSACTION_updateFirmware: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _pPath = data.readString();
                    this.updateFirmware(_id, _pPath);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as updateFirmware: id and one string, which may be null.
                case TRANSACTION_updateStatistics: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final java.lang.String _pPath = data.readString();
                    this.updateStatistics(_id, _pPath);
                    reply.writeNoException();
                    return true;
                }
                // Reads group id, reserved int, prematch flag, template, optional input object,
                // result boolean array, two int arrays named FAR and FRR, optional output object
                // and timeout. Both objects and all three arrays are written back.
                case TRANSACTION_verify: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _pGroupID = data.readInt();
                    final int _pReserved = data.readInt();
                    final boolean _bPrematchData = (0 != data.readInt());
                    final byte[] _pTemplate = data.createByteArray();
                    final SObjectExt _pIData;
                    if ((0 != data.readInt())) {
                        _pIData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pIData = null;
                    }
                    // The three arrays arrive as copies sized by the caller. For example, a caller
                    // boolean[1] becomes a fresh boolean[1] holding the caller's value, and the
                    // implementation writes its outcome into that element.
                    final boolean[] _pResult = data.createBooleanArray();
                    final int[] _pFAR = data.createIntArray();
                    final int[] _pFRR = data.createIntArray();
                    final SObjectExt _pOData;
                    if ((0 != data.readInt())) {
                        _pOData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pOData = null;
                    }
                    // The timeout is the final request value, written last by the Proxy.
                    final int _iTimeout = data.readInt();
                    this.verify(_id, _pGroupID, _pReserved, _bPrematchData, _pTemplate, _pIData, _pResult, _pFAR, _pFRR, _pOData, _iTimeout);
                    reply.writeNoException();
                    // Reply order: input object with flag, result array, FAR array, FRR array,
                    // output object with flag. The Proxy reads in exactly this order, so
                    // reordering these writes would corrupt every later value it reads.
                    if ((_pIData != null)) {
                        reply.writeInt(1);
                        _pIData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // A null array is written as length -1. The Proxy's readBooleanArray then
                    // reads into the caller's null array.
                    reply.writeBooleanArray(_pResult);
                    reply.writeIntArray(_pFAR);
                    reply.writeIntArray(_pFRR);
                    if ((_pOData != null)) {
                        reply.writeInt(1);
                        _pOData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Like verify but with two templates, read in order, and no timeout. The reply
                // layout is the same as verify's.
                case TRANSACTION_verifyMatch: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _id = data.readInt();
                    final int _pGroupID = data.readInt();
                    final int _pReserved = data.readInt();
                    final boolean _bPrematchData = (0 != data.readInt());
                    final byte[] _pTemplate1 = data.createByteArray();
                    final byte[] _pTemplate2 = data.createByteArray();
                    final SObjectExt _pIData;
                    if ((0 != data.readInt())) {
                        _pIData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pIData = null;
                    }
                    final boolean[] _pResult = data.createBooleanArray();
                    final int[] _pFAR = data.createIntArray();
                    final int[] _pFRR = data.createIntArray();
                    final SObjectExt _pOData;
                    if ((0 != data.readInt())) {
                        _pOData = com.hp.android.possdk.SObjectExt.CREATOR.createFromParcel(data);
                    } else {
                        _pOData = null;
                    }
                    // Eleven arguments are passed in declaration order. Only the two objects and
                    // three arrays have meaningful values to return.
                    this.verifyMatch(_id, _pGroupID, _pReserved, _bPrematchData, _pTemplate1, _pTemplate2, _pIData, _pResult, _pFAR, _pFRR, _pOData);
                    reply.writeNoException();
                    // Writes back the input object first, as verify does. The Proxy expects this
                    // flag before the arrays.
                    if ((_pIData != null)) {
                        reply.writeInt(1);
                        _pIData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // The three arrays follow the input object in the reply, in the order result,
                    // FAR, FRR.
                    reply.writeBooleanArray(_pResult);
                    reply.writeIntArray(_pFAR);
                    reply.writeIntArray(_pFRR);
                    if ((_pOData != null)) {
                        reply.writeInt(1);
                        _pOData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any code not matched above, including framework codes such as ping or dump, is
            // handed to Binder's default handling. Unknown codes make it return false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder in another process. Each method encodes its
         * arguments, blocks on transact and decodes the reply. It keeps no state besides the
         * binder.
         */
        private static class Proxy implements com.hp.android.possdk.IBiometrics {
            /**
             * The remote binder that every transact goes through. It is set once in the
             * constructor and never reassigned.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, so passing this Proxy to another binder call
             * sends the original remote object, not a new one.
             */
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Gives the same token that each request writes, so callers can check which interface
             * a binder speaks.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The pattern shared by all Proxy methods: obtain two Parcels, write the token and the
             * arguments, call transact synchronously, check the exception header, read results,
             * and recycle both Parcels in finally. Here six listener binders follow the name, in
             * the order onTransact reads them.
             */
            public int open(final int _id, final java.lang.String _pName, final IDataListener _pDataListener, final IDirectIOListener _pDirectIOListener, final IErrorListener _pErrorListener, final IStatusUpdateListener _pStatusUpdateListener, final IOutputCompleteListener _pOutputCompleteListener, final ITransitionListener _pTransitionListener) throws android.os.RemoteException {
                // Parcels come from a shared pool. Recycling both in finally returns them even
                // when transact or readException throws, and a Parcel must not be used after
                // recycle.
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    // The token must be the first thing written, because onTransact's
                    // enforceInterface reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeString(_pName);
                    // An absent listener is sent as a null binder rather than omitted, which keeps
                    // the six binder slots aligned with the server's six reads.
                    _data.writeStrongBinder((((_pDataListener != null)) ? (_pDataListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((_pDirectIOListener != null)) ? (_pDirectIOListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((_pErrorListener != null)) ? (_pErrorListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((_pStatusUpdateListener != null)) ? (_pStatusUpdateListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((_pOutputCompleteListener != null)) ? (_pOutputCompleteListener.asBinder()) : (null)));
                    _data.writeStrongBinder((((_pTransitionListener != null)) ? (_pTransitionListener.asBinder()) : (null)));
                    // A flags value of 0 makes this a two-way call that blocks until the server
                    // replies. If the server process has died, transact throws a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    // Reads the header from writeNoException. If the server recorded an exception
                    // instead, it is rethrown here in the caller's thread and no result is read.
                    _reply.readException();
                    // The result is read inside try but returned after finally, so the Parcels are
                    // already recycled when the value is handed back.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Id-only call. The reply is read only for its exception header.
             */
            public void close(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id then timeout, the order onTransact reads them.
             */
            public void claim(final int _id, final int _iTimeout) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iTimeout);
                    mRemote.transact(Stub.TRANSACTION_claim, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * In-out call. The caller's array and object are sent, then overwritten in place with
             * the server's returned values, so the caller sees results in the same instances it
             * passed.
             */
            public void directIO(final int _id, final int _iCommand, final int[] _io_iData, final SObjectExt _io_iObject) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iCommand);
                    // writeIntArray writes the length and then the elements. A null array is
                    // written as -1 so that the server's createIntArray yields null.
                    _data.writeIntArray(_io_iData);
                    // The presence flag comes before the object body so the server knows whether
                    // to read one.
                    if ((_io_iObject != null)) {
                        _data.writeInt(1);
                        // Flag 0 on the request side, unlike the return-value flag the server uses
                        // on the reply.
                        _io_iObject.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_directIO, _data, _reply, 0);
                    _reply.readException();
                    // readIntArray copies the returned values into the caller's existing array
                    // and, as Parcel does, fails when the returned length differs from that
                    // array's length.
                    _reply.readIntArray(_io_iData);
                    if ((0 != _reply.readInt())) {
                        // readFromParcel overwrites the fields of the caller's object instead of
                        // creating a new one, which is how the output reaches the caller.
                        _io_iObject.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id and the _lk int. There is no reply payload.
             */
            public void checkHealth(final int _id, final int _lk) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_lk);
                    mRemote.transact(Stub.TRANSACTION_checkHealth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Id-only call with only the header in the reply.
             */
            public void release(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String getter: a reply of null stays null for the caller.
             */
            public java.lang.String getCheckHealthText(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCheckHealthText, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, so it only runs when the server reported success.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Decodes the 1-or-0 reply int. Any nonzero value counts as true.
             */
            public boolean getClaimed(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getClaimed, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * String getter with the same null-preserving decode.
             */
            public java.lang.String getDeviceControlDescription(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceControlDescription, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getDeviceControlVersion(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceControlVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean getter decoding nonzero as true.
             */
            public boolean getDeviceEnabled(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Encodes the flag as 1 or 0, the inverse of the server's nonzero test.
             */
            public void setDeviceEnabled(final int _id, final boolean _iDeviceEnabled) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(((_iDeviceEnabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setDeviceEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String getter with the same null-preserving decode.
             */
            public java.lang.String getDeviceServiceDescription(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceServiceDescription, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getDeviceServiceVersion(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDeviceServiceVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean getter decoding nonzero as true.
             */
            public boolean getFreezeEvents(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getFreezeEvents, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Encodes the freeze flag as 1 or 0.
             */
            public void setFreezeEvents(final int _id, final boolean _iFreeze) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(((_iFreeze) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setFreezeEvents, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String getter with the same null-preserving decode.
             */
            public java.lang.String getPhysicalDeviceDescription(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getPhysicalDeviceDescription, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * String getter with the same null-preserving decode.
             */
            public java.lang.String getPhysicalDeviceName(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getPhysicalDeviceName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getState(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The listener's binder is sent so the server can call back into this process. A null
             * listener is sent as a null binder.
             */
            public void addStatusUpdateListener(final int _id, final IStatusUpdateListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_addStatusUpdateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the data listener's binder after the id.
             */
            public void addDataListener(final int _id, final IDataListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_addDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the direct-IO listener's binder after the id.
             */
            public void addDirectIOListener(final int _id, final IDirectIOListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_addDirectIOListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the error listener's binder after the id.
             */
            public void addErrorListener(final int _id, final IErrorListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_addErrorListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the binder of the listener to remove. That binder must be the same one passed
             * to the matching add call for the server to be able to find it.
             */
            public void removeStatusUpdateListener(final int _id, final IStatusUpdateListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_removeStatusUpdateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the data listener's binder to remove.
             */
            public void removeDataListener(final int _id, final IDataListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_removeDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the direct-IO listener's binder to remove.
             */
            public void removeDirectIOListener(final int _id, final IDirectIOListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_removeDirectIOListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the error listener's binder to remove.
             */
            public void removeErrorListener(final int _id, final IErrorListener _listener) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStrongBinder((((_listener != null)) ? (_listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_removeErrorListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the list as one string, which may be null.
             */
            public java.lang.String getAlgorithmList(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getAlgorithmList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean getter decoding nonzero as true.
             */
            public boolean getAutoDisable(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getAutoDisable, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * This and the next capability getters each decode a single 1-or-0 reply int into a
             * boolean.
             */
            public boolean getCapCompareFirmwareVersion(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapCompareFirmwareVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapPrematchData(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapPrematchData, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapRawSensorData(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapRawSensorData, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapRealTimeData(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapRealTimeData, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapStatisticsReporting(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapStatisticsReporting, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapTemplateAdaptation(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapTemplateAdaptation, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapUpdateFirmware(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapUpdateFirmware, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean capability getter decoding nonzero as true.
             */
            public boolean getCapUpdateStatistics(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapUpdateStatistics, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean state getter decoding nonzero as true.
             */
            public boolean getDataEventEnabled(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDataEventEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Boolean state getter decoding nonzero as true.
             */
            public boolean getRealTimeDataEnabled(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getRealTimeDataEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * createByteArray allocates a new array from the length-prefixed reply and returns
             * null for a length of -1, so the caller gets a fresh array each time, or null.
             */
            public byte[] getBIR(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getBIR, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Byte-array getter with the same fresh-array-or-null decoding as getBIR.
             */
            public byte[] getRawSensorData(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getRawSensorData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getAlgorithm(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getAlgorithm, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int capability getter returning the raw reply int.
             */
            public int getCapPowerReporting(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapPowerReporting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int capability getter returning the raw reply int.
             */
            public int getCapSensorColor(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapSensorColor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int capability getter returning the raw reply int.
             */
            public int getCapSensorOrientation(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapSensorOrientation, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int capability getter returning the raw reply int.
             */
            public int getCapSensorType(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getCapSensorType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getDataCount(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getDataCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getPowerNotify(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getPowerNotify, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getPowerState(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getPowerState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorBPP(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorBPP, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorColor(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorColor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorHeight(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorHeight, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorOrientation(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorOrientation, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorType(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Int getter returning the raw reply int.
             */
            public int getSensorWidth(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_getSensorWidth, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the sub-factor array and then the purpose array. Swapping these two writes
             * would swap the arguments the server receives.
             */
            public void beginEnrollCapture(final int _id, final byte[] _pSubFactor, final byte[] _pPurpose) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeByteArray(_pSubFactor);
                    _data.writeByteArray(_pPurpose);
                    mRemote.transact(Stub.TRANSACTION_beginEnrollCapture, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Id-only call. Only the header is read from the reply.
             */
            public void beginVerifyCapture(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_beginVerifyCapture, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Id-only call. Only the header is read from the reply.
             */
            public void clearInput(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_clearInput, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Id-only call. Only the header is read from the reply.
             */
            public void clearInputProperties(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_clearInputProperties, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Output-only array: the caller must pass an array already sized for the results.
             * Example: with int[2], the request carries 2, the server fills a fresh int[2], and
             * its two values are copied into the caller's array.
             */
            public void compareFirmwareVersion(final int _id, final java.lang.String _pVersion, final int[] _pCompareResult) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeString(_pVersion);
                    // Null is encoded as a length of -1, which makes the server pass null to the
                    // implementation.
                    if ((_pCompareResult == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(_pCompareResult.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_compareFirmwareVersion, _data, _reply, 0);
                    _reply.readException();
                    // Copies the returned ints into the caller's array in place, so the results
                    // appear in the array the caller passed in.
                    _reply.readIntArray(_pCompareResult);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Id-only call. Only the header is read from the reply.
             */
            public void endCapture(final int _id) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    mRemote.transact(Stub.TRANSACTION_endCapture, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The input object is only sent. The output object is sent and then refreshed in place
             * from the reply. The timeout goes last.
             */
            public void identify(final int _id, final int _pGroupID, final int _pReserved, final boolean _bPrematchData, final SObjectExt _pIData, final SObjectExt _pOData, final int _iTimeout) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_pGroupID);
                    _data.writeInt(_pReserved);
                    _data.writeInt(((_bPrematchData) ? (1) : (0)));
                    if ((_pIData != null)) {
                        _data.writeInt(1);
                        _pIData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((_pOData != null)) {
                        _data.writeInt(1);
                        _pOData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(_iTimeout);
                    mRemote.transact(Stub.TRANSACTION_identify, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 1 means the server returned the output object, and its fields
                    // overwrite those of the caller's _pOData.
                    if ((0 != _reply.readInt())) {
                        _pOData.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same encoding as identify, with the template written after the prematch flag and no
             * timeout. Only the output object comes back.
             */
            public void identifyMatch(final int _id, final int _pGroupID, final int _pReserved, final boolean _bPrematchData, final byte[] _pTemplate, final SObjectExt _pIData, final SObjectExt _pOData) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_pGroupID);
                    _data.writeInt(_pReserved);
                    _data.writeInt(((_bPrematchData) ? (1) : (0)));
                    _data.writeByteArray(_pTemplate);
                    if ((_pIData != null)) {
                        _data.writeInt(1);
                        _pIData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((_pOData != null)) {
                        _data.writeInt(1);
                        _pOData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_identifyMatch, _data, _reply, 0);
                    _reply.readException();
                    // Returned output object values overwrite the caller's _pOData in place.
                    if ((0 != _reply.readInt())) {
                        _pOData.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the captured bytes, then the prematch bytes, then the optional object. The
             * reply brings the object back, and it is updated in place.
             */
            public void processPrematchData(final int _id, final byte[] _pCapturedData, final byte[] _abPrematchData, final SObjectExt _pIData) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeByteArray(_pCapturedData);
                    _data.writeByteArray(_abPrematchData);
                    if ((_pIData != null)) {
                        _data.writeInt(1);
                        _pIData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_processPrematchData, _data, _reply, 0);
                    _reply.readException();
                    // The object returned by the server is read into the caller's _pIData, so this
                    // parameter carries results despite its name.
                    if ((0 != _reply.readInt())) {
                        _pIData.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the qualifier string, which may be null.
             */
            public void resetStatistics(final int _id, final java.lang.String _pQualifier) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeString(_pQualifier);
                    mRemote.transact(Stub.TRANSACTION_resetStatistics, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The string array is sent and then overwritten in place from the reply, so the caller
             * reads the server's values from the same array it passed.
             */
            public void retrieveStatistics(final int _id, final java.lang.String[] _pQualifiedCategory) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeStringArray(_pQualifiedCategory);
                    mRemote.transact(Stub.TRANSACTION_retrieveStatistics, _data, _reply, 0);
                    _reply.readException();
                    // readStringArray copies into the caller's existing array rather than
                    // allocating a new one. The returned length is expected to match that array's
                    // length.
                    _reply.readStringArray(_pQualifiedCategory);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int setter sending the value after the id.
             */
            public void setAlgorithm(final int _id, final int _pAlgorithm) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_pAlgorithm);
                    mRemote.transact(Stub.TRANSACTION_setAlgorithm, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Encodes the flag as 1 or 0.
             */
            public void setAutoDisable(final int _id, final boolean _iAutoDisable) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(((_iAutoDisable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setAutoDisable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Encodes the flag as 1 or 0.
             */
            public void setDataEventEnabled(final int _id, final boolean _iDataEventEnabled) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(((_iDataEventEnabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setDataEventEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int setter sending the value after the id.
             */
            public void setPowerNotify(final int _id, final int _iPowerNotify) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iPowerNotify);
                    mRemote.transact(Stub.TRANSACTION_setPowerNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Encodes the flag as 1 or 0.
             */
            public void setRealTimeDataEnabled(final int _id, final boolean _iRealTimeDataEnabled) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(((_iRealTimeDataEnabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRealTimeDataEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int setter sending the value after the id.
             */
            public void setSensorColor(final int _id, final int _iColor) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iColor);
                    mRemote.transact(Stub.TRANSACTION_setSensorColor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int setter sending the value after the id.
             */
            public void setSensorOrientation(final int _id, final int _iOrientation) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iOrientation);
                    mRemote.transact(Stub.TRANSACTION_setSensorOrientation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int setter sending the value after the id.
             */
            public void setSensorType(final int _id, final int _iType) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_iType);
                    mRemote.transact(Stub.TRANSACTION_setSensorType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the path string, which may be null, after the id.
             */
            public void updateFirmware(final int _id, final java.lang.String _pPath) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeString(_pPath);
                    mRemote.transact(Stub.TRANSACTION_updateFirmware, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the path string after the id, with the same layout as updateFirmware.
             */
            public void updateStatistics(final int _id, final java.lang.String _pPath) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeString(_pPath);
                    mRemote.transact(Stub.TRANSACTION_updateStatistics, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Largest request layout. Both objects and the three arrays are sent and refreshed in
             * place from the reply, in the order input object, result, FAR, FRR, output object.
             * The timeout is written last.
             */
            public void verify(final int _id, final int _pGroupID, final int _pReserved, final boolean _bPrematchData, final byte[] _pTemplate, final SObjectExt _pIData, final boolean[] _pResult, final int[] _pFAR, final int[] _pFRR, final SObjectExt _pOData, final int _iTimeout) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_pGroupID);
                    _data.writeInt(_pReserved);
                    _data.writeInt(((_bPrematchData) ? (1) : (0)));
                    _data.writeByteArray(_pTemplate);
                    if ((_pIData != null)) {
                        _data.writeInt(1);
                        _pIData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The three arrays are sent with their current contents, and the caller sizes
                    // them for the server's results. For example, boolean[1] lets the server
                    // report one outcome in element 0.
                    _data.writeBooleanArray(_pResult);
                    _data.writeIntArray(_pFAR);
                    _data.writeIntArray(_pFRR);
                    if ((_pOData != null)) {
                        _data.writeInt(1);
                        _pOData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(_iTimeout);
                    mRemote.transact(Stub.TRANSACTION_verify, _data, _reply, 0);
                    _reply.readException();
                    // Reads the input object back first, because the server writes it before the
                    // arrays.
                    if ((0 != _reply.readInt())) {
                        _pIData.readFromParcel(_reply);
                    }
                    // Each array is filled in place. A length mismatch between the reply and the
                    // caller's array makes the read fail.
                    _reply.readBooleanArray(_pResult);
                    _reply.readIntArray(_pFAR);
                    _reply.readIntArray(_pFRR);
                    // The output object is the last value in the reply.
                    if ((0 != _reply.readInt())) {
                        _pOData.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same as verify with a second template and no timeout. The reply is read in the same
             * order: input object, three arrays, output object.
             */
            public void verifyMatch(final int _id, final int _pGroupID, final int _pReserved, final boolean _bPrematchData, final byte[] _pTemplate1, final byte[] _pTemplate2, final SObjectExt _pIData, final boolean[] _pResult, final int[] _pFAR, final int[] _pFRR, final SObjectExt _pOData) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(_id);
                    _data.writeInt(_pGroupID);
                    _data.writeInt(_pReserved);
                    _data.writeInt(((_bPrematchData) ? (1) : (0)));
                    _data.writeByteArray(_pTemplate1);
                    _data.writeByteArray(_pTemplate2);
                    if ((_pIData != null)) {
                        _data.writeInt(1);
                        _pIData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeBooleanArray(_pResult);
                    _data.writeIntArray(_pFAR);
                    _data.writeIntArray(_pFRR);
                    if ((_pOData != null)) {
                        _data.writeInt(1);
                        _pOData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_verifyMatch, _data, _reply, 0);
                    _reply.readException();
                    // The input object is read back before the arrays, matching the server's write
                    // order.
                    if ((0 != _reply.readInt())) {
                        _pIData.readFromParcel(_reply);
                    }
                    // Results, FAR and FRR are copied into the caller's arrays in that order.
                    _reply.readBooleanArray(_pResult);
                    _reply.readIntArray(_pFAR);
                    _reply.readIntArray(_pFRR);
                    if ((0 != _reply.readInt())) {
                        _pOData.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes count up from FIRST_CALL_TRANSACTION, which is 1, so open is 1 and
         * verifyMatch is 78. Proxy and Stub look up the same constants, and any process talking to
         * this one must use the same numbering, or calls reach the wrong case.
         */
        static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_claim = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_directIO = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_checkHealth = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getCheckHealthText = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getClaimed = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getDeviceControlDescription = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDeviceControlVersion = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getDeviceEnabled = (IBinder.FIRST_CALL_TRANSACTION + 10);
        /**
         * Each code is a fixed offset. Inserting a new call in the middle would shift every later
         * code, for example setDeviceEnabled from 12 to 13.
         */
        static final int TRANSACTION_setDeviceEnabled = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getDeviceServiceDescription = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getDeviceServiceVersion = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getFreezeEvents = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setFreezeEvents = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getPhysicalDeviceDescription = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getPhysicalDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_addStatusUpdateListener = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_addDataListener = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_addDirectIOListener = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_addErrorListener = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_removeStatusUpdateListener = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_removeDataListener = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_removeDirectIOListener = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_removeErrorListener = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getAlgorithmList = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_getAutoDisable = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getCapCompareFirmwareVersion = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_getCapPrematchData = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getCapRawSensorData = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getCapRealTimeData = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getCapStatisticsReporting = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getCapTemplateAdaptation = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getCapUpdateFirmware = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getCapUpdateStatistics = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getDataEventEnabled = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_getRealTimeDataEnabled = (IBinder.FIRST_CALL_TRANSACTION + 38);
        /**
         * getBIR is offset 39, so its code is 40.
         */
        static final int TRANSACTION_getBIR = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getRawSensorData = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getAlgorithm = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_getCapPowerReporting = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_getCapSensorColor = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_getCapSensorOrientation = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_getCapSensorType = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_getDataCount = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_getPowerNotify = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_getPowerState = (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_getSensorBPP = (IBinder.FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_getSensorColor = (IBinder.FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_getSensorHeight = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_getSensorOrientation = (IBinder.FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_getSensorType = (IBinder.FIRST_CALL_TRANSACTION + 53);
        static final int TRANSACTION_getSensorWidth = (IBinder.FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_beginEnrollCapture = (IBinder.FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_beginVerifyCapture = (IBinder.FIRST_CALL_TRANSACTION + 56);
        static final int TRANSACTION_clearInput = (IBinder.FIRST_CALL_TRANSACTION + 57);
        static final int TRANSACTION_clearInputProperties = (IBinder.FIRST_CALL_TRANSACTION + 58);
        /**
         * compareFirmwareVersion is offset 59, so its code is 60.
         */
        static final int TRANSACTION_compareFirmwareVersion = (IBinder.FIRST_CALL_TRANSACTION + 59);
        static final int TRANSACTION_endCapture = (IBinder.FIRST_CALL_TRANSACTION + 60);
        static final int TRANSACTION_identify = (IBinder.FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_identifyMatch = (IBinder.FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_processPrematchData = (IBinder.FIRST_CALL_TRANSACTION + 63);
        static final int TRANSACTION_resetStatistics = (IBinder.FIRST_CALL_TRANSACTION + 64);
        static final int TRANSACTION_retrieveStatistics = (IBinder.FIRST_CALL_TRANSACTION + 65);
        static final int TRANSACTION_setAlgorithm = (IBinder.FIRST_CALL_TRANSACTION + 66);
        static final int TRANSACTION_setAutoDisable = (IBinder.FIRST_CALL_TRANSACTION + 67);
        static final int TRANSACTION_setDataEventEnabled = (IBinder.FIRST_CALL_TRANSACTION + 68);
        static final int TRANSACTION_setPowerNotify = (IBinder.FIRST_CALL_TRANSACTION + 69);
        static final int TRANSACTION_setRealTimeDataEnabled = (IBinder.FIRST_CALL_TRANSACTION + 70);
        static final int TRANSACTION_setSensorColor = (IBinder.FIRST_CALL_TRANSACTION + 71);
        static final int TRANSACTION_setSensorOrientation = (IBinder.FIRST_CALL_TRANSACTION + 72);
        static final int TRANSACTION_setSensorType = (IBinder.FIRST_CALL_TRANSACTION + 73);
        static final int TRANSACTION_updateFirmware = (IBinder.FIRST_CALL_TRANSACTION + 74);
        static final int TRANSACTION_updateStatistics = (IBinder.FIRST_CALL_TRANSACTION + 75);
        /**
         * verify is offset 76, so its code is 77. It must stay distinct from verifyMatch's 78.
         */
        static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 76);
        static final int TRANSACTION_verifyMatch = (IBinder.FIRST_CALL_TRANSACTION + 77);
    }

    /**
     * The only call that carries more than one listener. Six listener binders go across in one
     * request, and any of them may be null. It returns an int.
     */
    public int open(int id, java.lang.String pName, com.hp.android.possdk.IDataListener pDataListener, com.hp.android.possdk.IDirectIOListener pDirectIOListener, com.hp.android.possdk.IErrorListener pErrorListener, com.hp.android.possdk.IStatusUpdateListener pStatusUpdateListener, com.hp.android.possdk.IOutputCompleteListener pOutputCompleteListener, com.hp.android.possdk.ITransitionListener pTransitionListener) throws android.os.RemoteException;

    /**
     * Like every method in this interface, it takes the int id first and declares RemoteException
     * for transport failures.
     */
    public void close(int id) throws android.os.RemoteException;

    /**
     * The timeout is passed through both sides without validation.
     */
    public void claim(int id, int iTimeout) throws android.os.RemoteException;

    /**
     * Both io_iData and io_iObject are in-out: a remote call overwrites their contents with the
     * server's values. The caller's array must match the returned length.
     */
    public void directIO(int id, int iCommand, int[] io_iData, com.hp.android.possdk.SObjectExt io_iObject) throws android.os.RemoteException;

    /**
     * The lk value is forwarded as a plain int.
     */
    public void checkHealth(int id, int lk) throws android.os.RemoteException;

    public void release(int id) throws android.os.RemoteException;

    /**
     * May return null. The transport preserves a null string.
     */
    public java.lang.String getCheckHealthText(int id) throws android.os.RemoteException;

    public boolean getClaimed(int id) throws android.os.RemoteException;

    public java.lang.String getDeviceControlDescription(int id) throws android.os.RemoteException;

    public int getDeviceControlVersion(int id) throws android.os.RemoteException;

    public boolean getDeviceEnabled(int id) throws android.os.RemoteException;

    public void setDeviceEnabled(int id, boolean iDeviceEnabled) throws android.os.RemoteException;

    public java.lang.String getDeviceServiceDescription(int id) throws android.os.RemoteException;

    public int getDeviceServiceVersion(int id) throws android.os.RemoteException;

    public boolean getFreezeEvents(int id) throws android.os.RemoteException;

    public void setFreezeEvents(int id, boolean iFreeze) throws android.os.RemoteException;

    public java.lang.String getPhysicalDeviceDescription(int id) throws android.os.RemoteException;

    public java.lang.String getPhysicalDeviceName(int id) throws android.os.RemoteException;

    public int getState(int id) throws android.os.RemoteException;

    /**
     * The listener's binder is sent so that calls back into it run in this process.
     */
    public void addStatusUpdateListener(int id, com.hp.android.possdk.IStatusUpdateListener listener) throws android.os.RemoteException;

    public void addDataListener(int id, com.hp.android.possdk.IDataListener listener) throws android.os.RemoteException;

    public void addDirectIOListener(int id, com.hp.android.possdk.IDirectIOListener listener) throws android.os.RemoteException;

    public void addErrorListener(int id, com.hp.android.possdk.IErrorListener listener) throws android.os.RemoteException;

    /**
     * Removal is keyed by the listener's binder on the receiving side.
     */
    public void removeStatusUpdateListener(int id, com.hp.android.possdk.IStatusUpdateListener listener) throws android.os.RemoteException;

    public void removeDataListener(int id, com.hp.android.possdk.IDataListener listener) throws android.os.RemoteException;

    public void removeDirectIOListener(int id, com.hp.android.possdk.IDirectIOListener listener) throws android.os.RemoteException;

    public void removeErrorListener(int id, com.hp.android.possdk.IErrorListener listener) throws android.os.RemoteException;

    public java.lang.String getAlgorithmList(int id) throws android.os.RemoteException;

    public boolean getAutoDisable(int id) throws android.os.RemoteException;

    public boolean getCapCompareFirmwareVersion(int id) throws android.os.RemoteException;

    public boolean getCapPrematchData(int id) throws android.os.RemoteException;

    public boolean getCapRawSensorData(int id) throws android.os.RemoteException;

    public boolean getCapRealTimeData(int id) throws android.os.RemoteException;

    public boolean getCapStatisticsReporting(int id) throws android.os.RemoteException;

    public boolean getCapTemplateAdaptation(int id) throws android.os.RemoteException;

    public boolean getCapUpdateFirmware(int id) throws android.os.RemoteException;

    public boolean getCapUpdateStatistics(int id) throws android.os.RemoteException;

    public boolean getDataEventEnabled(int id) throws android.os.RemoteException;

    public boolean getRealTimeDataEnabled(int id) throws android.os.RemoteException;

    /**
     * Returns a newly allocated array or null, decoded from the reply.
     */
    public byte[] getBIR(int id) throws android.os.RemoteException;

    public byte[] getRawSensorData(int id) throws android.os.RemoteException;

    public int getAlgorithm(int id) throws android.os.RemoteException;

    public int getCapPowerReporting(int id) throws android.os.RemoteException;

    public int getCapSensorColor(int id) throws android.os.RemoteException;

    public int getCapSensorOrientation(int id) throws android.os.RemoteException;

    public int getCapSensorType(int id) throws android.os.RemoteException;

    public int getDataCount(int id) throws android.os.RemoteException;

    public int getPowerNotify(int id) throws android.os.RemoteException;

    public int getPowerState(int id) throws android.os.RemoteException;

    public int getSensorBPP(int id) throws android.os.RemoteException;

    public int getSensorColor(int id) throws android.os.RemoteException;

    public int getSensorHeight(int id) throws android.os.RemoteException;

    public int getSensorOrientation(int id) throws android.os.RemoteException;

    public int getSensorType(int id) throws android.os.RemoteException;

    public int getSensorWidth(int id) throws android.os.RemoteException;

    /**
     * Either array may be null. They are sent in parameter order.
     */
    public void beginEnrollCapture(int id, byte[] pSubFactor, byte[] pPurpose) throws android.os.RemoteException;

    public void beginVerifyCapture(int id) throws android.os.RemoteException;

    public void clearInput(int id) throws android.os.RemoteException;

    public void clearInputProperties(int id) throws android.os.RemoteException;

    /**
     * pCompareResult is output-only: only its length is sent, and the server's values replace its
     * contents after the call. When the call is local it is passed to the implementation directly
     * instead.
     */
    public void compareFirmwareVersion(int id, java.lang.String pVersion, int[] pCompareResult) throws android.os.RemoteException;

    public void endCapture(int id) throws android.os.RemoteException;

    /**
     * pOData is in-out and pIData is input-only. The timeout is forwarded unchanged.
     */
    public void identify(int id, int pGroupID, int pReserved, boolean bPrematchData, com.hp.android.possdk.SObjectExt pIData, com.hp.android.possdk.SObjectExt pOData, int iTimeout) throws android.os.RemoteException;

    /**
     * Same direction rules as identify: pOData comes back and pIData does not.
     */
    public void identifyMatch(int id, int pGroupID, int pReserved, boolean bPrematchData, byte[] pTemplate, com.hp.android.possdk.SObjectExt pIData, com.hp.android.possdk.SObjectExt pOData) throws android.os.RemoteException;

    /**
     * pIData is in-out here: the server's version of it replaces its fields after the call.
     */
    public void processPrematchData(int id, byte[] pCapturedData, byte[] abPrematchData, com.hp.android.possdk.SObjectExt pIData) throws android.os.RemoteException;

    public void resetStatistics(int id, java.lang.String pQualifier) throws android.os.RemoteException;

    /**
     * pQualifiedCategory is in-out. Its elements are replaced by the server's strings and its
     * length stays the same.
     */
    public void retrieveStatistics(int id, java.lang.String[] pQualifiedCategory) throws android.os.RemoteException;

    public void setAlgorithm(int id, int pAlgorithm) throws android.os.RemoteException;

    public void setAutoDisable(int id, boolean iAutoDisable) throws android.os.RemoteException;

    public void setDataEventEnabled(int id, boolean iDataEventEnabled) throws android.os.RemoteException;

    public void setPowerNotify(int id, int iPowerNotify) throws android.os.RemoteException;

    public void setRealTimeDataEnabled(int id, boolean iRealTimeDataEnabled) throws android.os.RemoteException;

    public void setSensorColor(int id, int iColor) throws android.os.RemoteException;

    public void setSensorOrientation(int id, int iOrientation) throws android.os.RemoteException;

    public void setSensorType(int id, int iType) throws android.os.RemoteException;

    public void updateFirmware(int id, java.lang.String pPath) throws android.os.RemoteException;

    public void updateStatistics(int id, java.lang.String pPath) throws android.os.RemoteException;

    /**
     * pIData, pResult, pFAR, pFRR and pOData are all in-out across the call, so callers must pass
     * arrays sized for the results they expect.
     */
    public void verify(int id, int pGroupID, int pReserved, boolean bPrematchData, byte[] pTemplate, com.hp.android.possdk.SObjectExt pIData, boolean[] pResult, int[] pFAR, int[] pFRR, com.hp.android.possdk.SObjectExt pOData, int iTimeout) throws android.os.RemoteException;

    /**
     * Same direction rules as verify, with two templates and no timeout.
     */
    public void verifyMatch(int id, int pGroupID, int pReserved, boolean bPrematchData, byte[] pTemplate1, byte[] pTemplate2, com.hp.android.possdk.SObjectExt pIData, boolean[] pResult, int[] pFAR, int[] pFRR, com.hp.android.possdk.SObjectExt pOData) throws android.os.RemoteException;
}
