/*
 * Defines the two calls of the mail service as a Binder interface, with a Stub that the service
 * side extends and a Proxy that callers use across processes. The Proxy writes the interface
 * token, then the arguments, into a parcel and calls transact with a transaction code.
 * Stub.onTransact checks the token, unpacks the arguments in the same order, calls the local
 * implementation and writes "no exception" followed by the result. Both sides must keep the same
 * codes and argument order.
 */
package com.telbelia.mail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telbelia.mail.internal.InternalMailMessage;

public interface IMailService extends IInterface {

    boolean send(InternalMailMessage mailMessage) throws RemoteException;

    int validateConnection() throws RemoteException;

    /**
     * The constructor registers this object under DESCRIPTOR, so queryLocalInterface finds it when
     * the caller is in the same process.
     */
    abstract class Stub extends Binder implements IMailService {

        private static final String DESCRIPTOR = "com.telbelia.mail.IMailService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are paired with the Proxy by position: send is
         * the first, validateConnection the second.
         */
        static final int TRANSACTION_send = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_validateConnection = Binder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telbelia.mail.IMailService interface,
         * generating a proxy if needed.
         */
        public static IMailService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the Stub itself and skip parcelling; any other binder is
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMailService))) {
                return ((IMailService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send: {
                    // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR,
                    // which the Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    InternalMailMessage mailMessage = null;
                    // A leading 0 stands for a null message, so send is then called with null.
                    if ((0 != data.readInt())) {
                        mailMessage = InternalMailMessage.CREATOR.createFromParcel(data);
                    }
                    boolean _result = this.send(mailMessage);
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true, 0 for false, which the Proxy turns back
                    // with a nonzero test.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_validateConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.validateConnection();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMailService {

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
            public boolean send(InternalMailMessage mailMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token must come first, because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mailMessage != null)) {
                        _data.writeInt(1);
                        mailMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_send, _data, _reply, 0);
                    // readException rethrows any exception the service side reported, before the
                    // result int is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels come from Parcel.obtain, so they are recycled in finally even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int validateConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_validateConnection, _data, _reply, 0);
                    _reply.readException();
                    // The int is the validation code that MailService.send compares against the
                    // constants in InternalMailMessage.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
