/*
 * Defines a Binder interface with three calls, each sending one boolean to a service, plus the
 * Stub and Proxy that carry those calls between processes. A caller gets an ISystemBarService from
 * Stub.asInterface: in the same process this is the service object itself, and otherwise it is a
 * Proxy. The Proxy writes the interface token and the boolean as an int into a Parcel, then
 * transacts with a call code. On the service side, onTransact checks the token, decodes the int,
 * dispatches to the abstract method and writes a no-exception marker, which the Proxy reads back.
 */
package com.telbelia.systembar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition for a service that provides system bar access (home, back, recent buttons)
 *
 * @deprecated This feature is not supported in Android 5.0+
 */
public interface ISystemBarService extends IInterface {

    /**
     * Sets the visibility of the home button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    void setHomeButtonVisibility(boolean visible) throws RemoteException;

    /**
     * Sets the visibility of the back button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    void setBackButtonVisibility(boolean visible) throws RemoteException;

    /**
     * Sets the visibility of the recent apps button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    void setRecentAppsButtonVisibility(boolean visible) throws RemoteException;


    /**
     * Stub local or remote proxy service implementation
     *
     * @deprecated This feature is not supported in Android 5.0+
     */
    abstract class Stub extends Binder implements ISystemBarService {

        /**
         * The Proxy writes this token and onTransact checks it; both sides must use the same
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.telbelia.systembar.ISystemBarService";

        /**
         * Stub and Proxy share these call codes to select the method; changing the codes on one
         * side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_setHomeButtonVisibility = 1;
        static final int TRANSACTION_setBackButtonVisibility = 2;
        static final int TRANSACTION_setRecentAppsButtonVisibility = 3;


        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, so
            // asInterface skips the Proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Recovers the implementation for the service interface
         */
        public static ISystemBarService asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISystemBarService) {
                return (ISystemBarService) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setHomeButtonVisibility:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true, which mirrors the Proxy sending 1 or 0.
                    boolean visible = data.readInt() != 0;
                    setHomeButtonVisibility(visible);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setBackButtonVisibility:
                    data.enforceInterface(DESCRIPTOR);
                    visible = data.readInt() != 0;
                    setBackButtonVisibility(visible);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRecentAppsButtonVisibility:
                    data.enforceInterface(DESCRIPTOR);
                    visible = data.readInt() != 0;
                    setRecentAppsButtonVisibility(visible);
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor when a client asks which interface this binder
                // implements; other codes go to Binder's default handling below.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        private static class Proxy implements ISystemBarService {

            /**
             * The service's binder, used for every transact.
             */
            private IBinder mRemote;


            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Gets interface descriptor
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setHomeButtonVisibility(boolean visible) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(visible ? 1 : 0);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_setHomeButtonVisibility, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Recycled in finally so that both pooled Parcels are returned even if
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBackButtonVisibility(boolean visible) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(visible ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setBackButtonVisibility, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRecentAppsButtonVisibility(boolean visible) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(visible ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setRecentAppsButtonVisibility, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
