/*
 * Binder callback of the remote user service, written in the shape that Android's aidl tool gives
 * to UserServiceRemoteCallback.aidl: the service answers each call with one UserServiceResult.
 */
package com.brirolin.authent.sdk;
/**
 * Carries one UserServiceResult from the service back to the caller. Stub is the receiving side:
 * classes such as DefaultUserServiceGetUserCallback extend it, and their binder is what gets
 * passed to UserServiceRemoteService calls. Stub.asInterface turns a received binder back into a
 * callable object, and Proxy writes onResult into a Parcel that Stub.onTransact reads back in the
 * same order.
 */
public interface UserServiceRemoteCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements UserServiceRemoteCallback
  {
    /**
     * The proxy writes this as the interface token and enforceInterface checks it, so both sides
     * must use the same string or the call fails.
     */
    private static final java.lang.String DESCRIPTOR = "com.brirolin.authent.sdk.UserServiceRemoteCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an UserServiceRemoteCallback interface,
     * generating a proxy if needed.
     */
    public static UserServiceRemoteCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // When attachInterface ran on this binder in this process, the local object is used directly
      // and nothing is parceled.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof UserServiceRemoteCallback))) {
        return ((UserServiceRemoteCallback)iin);
      }
      return new UserServiceRemoteCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onResult:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.model.UserServiceResult _arg0;
          // The proxy writes 1 before a non-null result and 0 for null, so a null result reaches
          // onResult as null.
          if ((0!=data.readInt())) {
            _arg0 = com.brirolin.authent.sdk.model.UserServiceResult.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onResult(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements UserServiceRemoteCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onResult(com.brirolin.authent.sdk.model.UserServiceResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((result!=null)) {
            _data.writeInt(1);
            result.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flag 0 makes this a two-way call: the thread waits until onResult on the receiving
          // side has returned.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Runs even when transact throws, so both parcels go back to the pool.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * This is the interface's only code, and it must match on both ends.
     */
    static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onResult(com.brirolin.authent.sdk.model.UserServiceResult result) throws android.os.RemoteException;
}
