/*
 * Binder interface of the remote user service (com.brirolin.authent), written in the shape that
 * Android's aidl tool gives to UserServiceRemoteService.aidl. Each call answers through its callback.
 */
package com.brirolin.authent.sdk;
/**
 * Lets a client in one process ask the user service in another to sign in and out, read tokens and
 * the user, check validity, and run identification from a given id string. Every call carries a
 * UserServiceRemoteCallback binder and returns nothing; the answer comes back through that
 * callback's onResult. On the client, Stub.asInterface wraps the service binder in Proxy, whose
 * methods write the token and arguments into a Parcel and send them under a transaction code. On
 * the service, a subclass of Stub receives them in onTransact, reads the arguments in the same
 * order and calls its own implementation.
 */
public interface UserServiceRemoteService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements UserServiceRemoteService
  {
    /**
     * Every request sends this first through writeInterfaceToken, and enforceInterface checks it
     * in each case below, so renaming it breaks clients that still send the old string.
     */
    private static final java.lang.String DESCRIPTOR = "com.brirolin.authent.sdk.UserServiceRemoteService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface on the same binder
      // finds it within this process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an UserServiceRemoteService interface,
     * generating a proxy if needed.
     */
    public static UserServiceRemoteService asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null service, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // Inside the service's own process this returns the Stub itself, so calls go straight to the
      // implementation without parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof UserServiceRemoteService))) {
        return ((UserServiceRemoteService)iin);
      }
      // From another process the binder is wrapped, and each call turns into a transact.
      return new UserServiceRemoteService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Runs on the receiving side for every incoming transaction, on a binder thread rather than
     * the main thread. Each case checks the token, reads the arguments in the order the matching
     * Proxy method wrote them, and calls the implementation. It then writes an exception header
     * that the client's readException expects.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers a request for the interface name with the descriptor.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_signIn:
        {
          // Reads the token the proxy wrote and throws if it names a different interface, before
          // any argument is read.
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          // The callback binder goes through the callback's own asInterface. When the client lives
          // in another process it becomes a callback Proxy, so the implementation's onResult
          // travels back over Binder; a null binder gives a null callback.
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The client thread stays blocked in transact until this returns. The reply carries no
          // value, and the result reaches the client only through the callback.
          this.signIn(_arg0);
          // Writes the header that tells readException on the client that no exception occurred.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAccessToken:
        {
          // The steps match signIn: token check, callback binder, call, then the empty exception
          // header.
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          this.getAccessToken(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAccessTokenAndRefresh:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The implementation runs here on the binder thread, so the client stays blocked until
          // it returns.
          this.getAccessTokenAndRefresh(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getUser:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // DefaultUserServiceGetUserCallback is one callback sent here; it turns the value of its
          // result into a User with Gson, or the error into an Exception.
          this.getUser(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isConnected:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // Like the other checks, isConnected answers through the callback's onResult rather than
          // a return value.
          this.isConnected(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isAccessTokenValid:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          this.isAccessTokenValid(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isRefreshTokenValid:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // DefaultUserServiceIsRefreshTokenValidCallback answers this call; it reads its value
          // string with toBoolean, so only true in any case gives true.
          this.isRefreshTokenValid(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isAuthorized:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The steps match the other cases; only the method called differs.
          this.isAuthorized(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_refreshToken:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // As in the others, the only argument is the callback, and its onResult reports the
          // outcome.
          this.refreshToken(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_signOut:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // Each case returns true to tell Binder the code was handled.
          this.signOut(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_mifareIdentification:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // This case takes only the callback; the variant with an id string is identification
          // below.
          this.mifareIdentification(_arg0);
          reply.writeNoException();
          return true;
        }
        // This is the only transaction with two arguments. The id string comes first and the
        // callback second, matching the order in Proxy.identification; changing the order on one
        // side only would misalign the reads.
        case TRANSACTION_identification:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // readString returns null when the proxy wrote a null id, so the implementation may get
          // null.
          _arg0 = data.readString();
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg1;
          _arg1 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          this.identification(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_elevatedSignIn:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The elevated calls take the same single callback argument as the plain ones.
          this.elevatedSignIn(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getElevatedAccessToken:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The shape matches getAccessToken above: a single callback.
          this.getElevatedAccessToken(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isElevatedAccessTokenValid:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // The token check comes first here too, so a wrong interface fails before the callback
          // is read.
          this.isElevatedAccessTokenValid(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_elevatedSignOut:
        {
          data.enforceInterface(descriptor);
          com.brirolin.authent.sdk.UserServiceRemoteCallback _arg0;
          _arg0 = com.brirolin.authent.sdk.UserServiceRemoteCallback.Stub.asInterface(data.readStrongBinder());
          // This is the last case; codes outside those listed fall to the default branch.
          this.elevatedSignOut(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Binder's base handling covers its own system codes and returns false for an unknown
          // code.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side object for a service in another process. Each method sends one two-way
     * transaction and returns once the service's method has returned; the result arrives
     * separately through the callback.
     */
    private static class Proxy implements UserServiceRemoteService
    {
      /**
       * The service binder passed to asInterface; every call goes through it.
       */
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
      @Override public void signIn(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        // Parcels come from a pool and are handed back in the finally block, so none is kept after
        // the call.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must go first, because the service's enforceInterface reads it before
          // anything else.
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder, so the service receives a null callback and
          // has nothing to answer through.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Flag 0 makes the call two-way: this thread waits until onTransact on the service side
          // returns. If the service process has died, transact throws a RemoteException
          // (DeadObjectException) out of this method.
          boolean _status = mRemote.transact(Stub.TRANSACTION_signIn, _data, _reply, 0);
          // Rethrows an exception the service wrote into the reply; after writeNoException it
          // returns normally.
          _reply.readException();
        }
        finally {
          // Runs also when transact throws, so the parcels go back to the pool on every path.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void getAccessToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAccessToken, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void getAccessTokenAndRefresh(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Sent under its own code, FIRST_CALL_TRANSACTION + 2, which the service's switch maps
          // back to getAccessTokenAndRefresh.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAccessTokenAndRefresh, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void getUser(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Sends code FIRST_CALL_TRANSACTION + 3, which the service's switch maps to getUser.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getUser, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void isConnected(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // The reply carries only the exception header; any answer travels as a UserServiceResult
          // through the callback.
          boolean _status = mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void isAccessTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_isAccessTokenValid, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void isRefreshTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_isRefreshTokenValid, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void isAuthorized(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // The steps match signIn, under code FIRST_CALL_TRANSACTION + 7.
          boolean _status = mRemote.transact(Stub.TRANSACTION_isAuthorized, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void refreshToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // The steps match signIn, under code FIRST_CALL_TRANSACTION + 8.
          boolean _status = mRemote.transact(Stub.TRANSACTION_refreshToken, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void signOut(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_signOut, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void mifareIdentification(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Sends only the callback, unlike identification below, which also sends an id string.
          boolean _status = mRemote.transact(Stub.TRANSACTION_mifareIdentification, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void identification(String mifareId, com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The id string is written before the callback binder, the order in which the service's
          // identification case reads them.
          _data.writeString(mifareId);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_identification, _data, _reply, 0);
          // Any exception the service wrote, or its death during transact, surfaces from this
          // method.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void elevatedSignIn(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // The elevated calls send the same single callback argument, under codes 12 to 15 above
          // FIRST_CALL_TRANSACTION.
          boolean _status = mRemote.transact(Stub.TRANSACTION_elevatedSignIn, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void getElevatedAccessToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Goes out as code FIRST_CALL_TRANSACTION + 13.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getElevatedAccessToken, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void isElevatedAccessTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_isElevatedAccessTokenValid, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void elevatedSignOut(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // This is the last method, code FIRST_CALL_TRANSACTION + 15, and its reply is read the
          // same way as the others.
          boolean _status = mRemote.transact(Stub.TRANSACTION_elevatedSignOut, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes follow the method order, starting at FIRST_CALL_TRANSACTION. Both sides must use the
     * same numbers, so inserting or reordering a method changes every code after it and breaks
     * clients that use the old numbering.
     */
    static final int TRANSACTION_signIn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getAccessToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getAccessTokenAndRefresh = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_isAccessTokenValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_isRefreshTokenValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_isAuthorized = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_refreshToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_signOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_mifareIdentification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    /**
     * With FIRST_CALL_TRANSACTION equal to 1, identification travels as code 12.
     */
    static final int TRANSACTION_identification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_elevatedSignIn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getElevatedAccessToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_isElevatedAccessTokenValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_elevatedSignOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
  }
  /**
   * Each method takes the callback that receives its answer and throws RemoteException when the
   * Binder call itself fails.
   */
  public void signIn(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void getAccessToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void getAccessTokenAndRefresh(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void getUser(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void isConnected(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void isAccessTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void isRefreshTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void isAuthorized(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void refreshToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void signOut(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void mifareIdentification(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  /**
   * Only this method takes an extra argument, the id string sent ahead of the callback.
   */
  public void identification(String mifareId, com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void elevatedSignIn(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void getElevatedAccessToken(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  public void isElevatedAccessTokenValid(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
  /**
   * This is the last of the sixteen methods, matching TRANSACTION_elevatedSignOut.
   */
  public void elevatedSignOut(com.brirolin.authent.sdk.UserServiceRemoteCallback callback) throws android.os.RemoteException;
}
