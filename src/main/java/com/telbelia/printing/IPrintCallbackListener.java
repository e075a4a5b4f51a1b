/*
 * Defines a binder contract for delivering print-job state events across processes. The receiving
 * side extends Stub, whose onTransact unpacks each incoming call and hands the event to
 * onPrintEvent. The sending side gets a Proxy from asInterface, which packs the event and
 * transacts it over the remote IBinder. Both ends depend on the shared DESCRIPTOR token and the
 * TRANSACTION_onPrintEvent code. An event travels as an int presence flag followed by its
 * Parcelable body, so a null event arrives as null.
 */
package com.telbelia.printing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for receiving print job state change callbacks.
 */
public interface IPrintCallbackListener extends IInterface {

    /**
     * Called when the state of a print job changes.
     * @param event with the details and state of the print job.
     */
    void onPrintEvent(PrintJobStateChangedEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IPrintCallbackListener {

        /**
         * Proxy writes this as the interface token and onTransact checks it, so both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.telbelia.printing.IPrintCallbackListener";
        static final int TRANSACTION_onPrintEvent = (FIRST_CALL_TRANSACTION + 0);

        public Stub(){
            // Registers this object as the local implementation, so queryLocalInterface in
            // asInterface returns it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telbelia.printing.IPrintCallbackListener
         * interface, generating a proxy if needed.
         */
        public static IPrintCallbackListener asInterface(IBinder obj){
            if ((obj == null)){
                return null;
            }
            // In the same process the binder returns the Stub itself and calls skip parceling;
            // otherwise a Proxy is created.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrintCallbackListener))){
                return ((IPrintCallbackListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's query for this binder's interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onPrintEvent:
                {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    PrintJobStateChangedEvent event = null;
                    // 0 marks a null event; any nonzero value means an event body follows,
                    // matching the 1/0 flag written by Proxy.
                    if (0 != data.readInt()) {
                        event = PrintJobStateChangedEvent.CREATOR.createFromParcel(data);
                    }
                    this.onPrintEvent(event);
                    // Writes the no-exception header that readException in Proxy consumes.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPrintCallbackListener {
            private IBinder mRemote;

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
            public void onPrintEvent(PrintJobStateChangedEvent event) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a synchronous call that blocks until the remote
                    // onTransact returns.
                    mRemote.transact(IPrintCallbackListener.Stub.TRANSACTION_onPrintEvent, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
