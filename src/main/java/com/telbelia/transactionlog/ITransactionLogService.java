/*
 * Defines a one-method Binder interface that sends a transaction reference and a message to a log
 * service. The service side extends Stub, and onTransact unmarshals each incoming call into log.
 * Clients wrap the received IBinder with asInterface. It returns the local object when the binder
 * lives in the same process, and otherwise a Proxy that marshals the two strings into a Parcel.
 * The descriptor token written by the Proxy and checked by onTransact must match on both sides.
 */
package com.telbelia.transactionlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransactionLogService extends IInterface {
    void log(String ref, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements ITransactionLogService {
        private static final String DESCRIPTOR = "com.telbelia.transactionlog.ITransactionLogService";
        /**
         * Proxy and onTransact share this transaction code, so changing it on one side only breaks
         * the call.
         */
        static final int TRANSACTION_log = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransactionLogService asInterface(IBinder p_iBinder) {
            if (p_iBinder == null) {
                return null;
            }
            // Finds the object attached in the Stub constructor only when the binder is in this
            // process, so such calls skip marshalling.
            final IInterface l_iInterface = p_iBinder.queryLocalInterface(DESCRIPTOR);
            if (l_iInterface != null && l_iInterface instanceof ITransactionLogService) {
                return (ITransactionLogService)l_iInterface;
            }
            return new ITransactionLogService.Stub.Proxy(p_iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int p_iCode, Parcel p_iInput, Parcel p_iOutput, int p_iFlags) throws RemoteException {
            switch (p_iCode) {
            case TRANSACTION_log:
                p_iInput.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the Proxy wrote them: the reference first, then
                // the message.
                String l_iArg0 = p_iInput.readString();
                String l_iArg1 = p_iInput.readString();
                this.log(l_iArg0, l_iArg1);
                p_iOutput.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                p_iOutput.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(p_iCode, p_iInput, p_iOutput, p_iFlags);
        }

        private static class Proxy implements ITransactionLogService {
            private IBinder mRemote;

            Proxy(IBinder p_iRemote) {
                this.mRemote = p_iRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void log(String p_strRef, String p_strMessage) throws RemoteException {
                final Parcel l_iData = Parcel.obtain();
                final Parcel l_iReply = Parcel.obtain();
                try {
                    l_iData.writeInterfaceToken(DESCRIPTOR);
                    l_iData.writeString(p_strRef);
                    l_iData.writeString(p_strMessage);
                    this.mRemote.transact(Stub.TRANSACTION_log, l_iData, l_iReply, 0);
                    // Rethrows on the caller any exception the service side reported in the reply.
                    l_iReply.readException();

                } finally {
                    l_iReply.recycle();
                    l_iData.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
