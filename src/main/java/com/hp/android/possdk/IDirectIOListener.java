package com.hp.android.possdk;

/**
 * Callback binder through which the POS control service delivers a direct I/O event; the listener may change the event's data and object, which go back to the service.
 * The control registers its bridge object (a Stub) with the service; the service calls it through a Proxy.
 */
public interface IDirectIOListener extends android.os.IInterface
{
  /** Default implementation for IDirectIOListener: every call does nothing and returns the type's default. */
  public static class Default implements com.hp.android.possdk.IDirectIOListener
  {
    @Override public void directIOOccurred(SDirectIOEvent event) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.hp.android.possdk.IDirectIOListener
  {
    private static final java.lang.String DESCRIPTOR = "com.hp.android.possdk.IDirectIOListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.hp.android.possdk.IDirectIOListener interface,
     * generating a proxy if needed.
     */
    public static com.hp.android.possdk.IDirectIOListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.hp.android.possdk.IDirectIOListener))) {
        return ((com.hp.android.possdk.IDirectIOListener)iin);
      }
      return new com.hp.android.possdk.IDirectIOListener.Stub.Proxy(obj);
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
        case TRANSACTION_directIOOccurred:
        {
          data.enforceInterface(descriptor);
          SDirectIOEvent _arg0;
          if ((0!=data.readInt())) {
            _arg0 = SDirectIOEvent.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.directIOOccurred(_arg0);
          reply.writeNoException();
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.hp.android.possdk.IDirectIOListener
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
      @Override public void directIOOccurred(SDirectIOEvent event) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((event!=null)) {
            _data.writeInt(1);
            event.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_directIOOccurred, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            event.readFromParcel(_reply);
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_directIOOccurred = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void directIOOccurred(SDirectIOEvent event) throws android.os.RemoteException;
}
