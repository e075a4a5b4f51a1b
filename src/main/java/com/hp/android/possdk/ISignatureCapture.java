package com.hp.android.possdk;

/**
 * Binder contract of the POS control service's SignatureCapture device service, obtained from
 * IPOSControlSrv and cached by SignatureCaptureClient. The device calls themselves go to the service.
 */
public interface ISignatureCapture extends android.os.IInterface
{
  /** Default implementation for ISignatureCapture: every call does nothing and returns the type's default. */
  public static class Default implements com.hp.android.possdk.ISignatureCapture
  {
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.hp.android.possdk.ISignatureCapture
  {
    private static final java.lang.String DESCRIPTOR = "com.hp.android.possdk.ISignatureCapture";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.hp.android.possdk.ISignatureCapture interface,
     * generating a proxy if needed.
     */
    public static com.hp.android.possdk.ISignatureCapture asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.hp.android.possdk.ISignatureCapture))) {
        return ((com.hp.android.possdk.ISignatureCapture)iin);
      }
      return new com.hp.android.possdk.ISignatureCapture.Stub.Proxy(obj);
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
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.hp.android.possdk.ISignatureCapture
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
    }
  }
}
