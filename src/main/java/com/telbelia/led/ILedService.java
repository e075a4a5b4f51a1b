/*
 * Defines a four-call binder interface for driving the LEDs, plus both ends of its transport.
 * Proxy runs in the caller: it writes the interface token and arguments into a Parcel and sends
 * them with a numbered transaction. Stub runs in the service: onTransact checks the token, reads
 * the arguments back in the same order and calls the matching method of the implementing subclass.
 * Any change to a call's argument order, null markers or transaction numbers has to be made on
 * both sides at once.
 */
package com.telbelia.led;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILedService extends IInterface {

    void notify(Notification notification) throws RemoteException;

    void cancel() throws RemoteException;

    void setLedColour(int colour) throws RemoteException;

    void setLedSequence(LedPhase[] phases, LedSequenceParams params) throws RemoteException;

    abstract class Stub extends Binder implements ILedService {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.telbelia.led.ILedService";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telbelia.led.ILedService
         * interface, generating a proxy if needed.
         */
        public static ILedService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, the Stub registered in the constructor is
            // found and returned directly, so calls skip parceling; otherwise a Proxy forwards
            // them across processes.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof ILedService))) {
                return ((ILedService) iInterface);
            }
            return new ILedService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query without reading any data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notify: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 1 means a Notification follows and 0 means null, matching
                    // what the Proxy writes.
                    Notification notification = 0 != data.readInt() ?
                                                Notification.CREATOR.createFromParcel(data) : null;
                    this.notify(notification);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLedColour: {
                    data.enforceInterface(DESCRIPTOR);
                    int colour = data.readInt();
                    this.setLedColour(colour);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLedSequence: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the array as written by writeTypedArray, then the params behind the
                    // same 1/0 null marker; this order must match the Proxy's writes.
                    LedPhase[] phases = data.createTypedArray(LedPhase.CREATOR);
                    LedSequenceParams params = 0 != data.readInt() ? LedSequenceParams.CREATOR.createFromParcel(data) : null;
                    this.setLedSequence(phases, params);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are numbered in method order from FIRST_CALL_TRANSACTION, so setLedColour is
         * FIRST_CALL_TRANSACTION + 2; caller and service must agree on each number.
         */
        static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setLedColour = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setLedSequence = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static class Proxy implements ILedService {

            private IBinder mRemote;

            @SuppressWarnings("UnusedParameters")
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void notify(Notification notification) throws RemoteException {
                // Both parcels come from a shared pool and are returned in the finally block even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((notification != null)) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the reply; readException
                    // then rethrows any exception the service wrote back instead of
                    // writeNoException.
                    mRemote.transact(Stub.TRANSACTION_notify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLedColour(int colour) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(colour);
                    mRemote.transact(Stub.TRANSACTION_setLedColour, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLedSequence(LedPhase[] phases, LedSequenceParams params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written first, then the params behind a 1/0 marker; null params
                    // are sent as a lone 0.
                    data.writeTypedArray(phases, 0);
                    if ((params != null)) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setLedSequence, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
