/*
 * Turns each ISDKService call into a binder transaction: the interface token, the arguments in a
 * fixed order, then a blocking transact. After it, checkException reads the status, and the return
 * value is read from the rest of the reply. Parcelable arguments and most results carry a leading
 * int flag for null. getForceSynchronizationResult instead reads a kind int that picks one of two
 * decodings. A RemoteException from transact is rethrown unchecked, and both parcels are recycled
 * on every path. registerProxyListener ties an optional death callback to the same binder.
 */
package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Client-side proxy of ISDKService over the daemon's binder. Each call writes its arguments in
 * exactly the order and encoding that ISDKService_Stub reads them, with the same transaction codes,
 * and reads the reply the way the stub writes it (including its own exception record).
 */
public class ISDKService_Proxy implements ISDKService {

  /**
   * Written as the interface token at the start of every request.
   */
  private static final String DESCRIPTOR = "io.garvimex.android.sdk.ISDKService";
  /**
   * Status the stub writes in place of writeNoException when the call threw; the message and the
   * serialized Throwable follow.
   */
  private static final int REMOTER_EXCEPTION_CODE = -0x1869F;
  /**
   * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and overloads such as
   * credit and getInfo get separate codes.
   */
  private static final int TRANSACTION_provideTag_0 = (IBinder.FIRST_CALL_TRANSACTION + 0);
  private static final int TRANSACTION_credit_1 = (IBinder.FIRST_CALL_TRANSACTION + 1);
  private static final int TRANSACTION_credit_2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
  private static final int TRANSACTION_debit_3 = (IBinder.FIRST_CALL_TRANSACTION + 3);
  private static final int TRANSACTION_getGarviMexUid_4 = (IBinder.FIRST_CALL_TRANSACTION + 4);
  private static final int TRANSACTION_getInfo_5 = (IBinder.FIRST_CALL_TRANSACTION + 5);
  private static final int TRANSACTION_getInfo_6 = (IBinder.FIRST_CALL_TRANSACTION + 6);
  private static final int TRANSACTION_commit_7 = (IBinder.FIRST_CALL_TRANSACTION + 7);
  private static final int TRANSACTION_retry_8 = (IBinder.FIRST_CALL_TRANSACTION + 8);
  private static final int TRANSACTION_hasRetry_9 = (IBinder.FIRST_CALL_TRANSACTION + 9);
  private static final int TRANSACTION_stopRetry_10 = (IBinder.FIRST_CALL_TRANSACTION + 10);
  private static final int TRANSACTION_displayExternalLcdNfcReader_11 = (IBinder.FIRST_CALL_TRANSACTION + 11);
  private static final int TRANSACTION_checkOnlineActionOnNetwork_12 = (IBinder.FIRST_CALL_TRANSACTION + 12);
  private static final int TRANSACTION_isOnlineActionOnNetworkDone_13 = (IBinder.FIRST_CALL_TRANSACTION + 13);
  private static final int TRANSACTION_setGuarantee_14 = (IBinder.FIRST_CALL_TRANSACTION + 14);
  private static final int TRANSACTION_getGuarantee_15 = (IBinder.FIRST_CALL_TRANSACTION + 15);
  private static final int TRANSACTION_forceSynchronization_16 = (IBinder.FIRST_CALL_TRANSACTION + 16);
  private static final int TRANSACTION_getForceSynchronizationResult_17 = (IBinder.FIRST_CALL_TRANSACTION + 17);
  private static final int TRANSACTION_formatFactory_18 = (IBinder.FIRST_CALL_TRANSACTION + 18);
  private static final int TRANSACTION_getSdkImplVersion_19 = (IBinder.FIRST_CALL_TRANSACTION + 19);
  private static final int TRANSACTION_isNew_20 = (IBinder.FIRST_CALL_TRANSACTION + 20);
  private static final int TRANSACTION_getCommitInfo_21 = (IBinder.FIRST_CALL_TRANSACTION + 21);
  private static final int TRANSACTION_cancelOrder_22 = (IBinder.FIRST_CALL_TRANSACTION + 22);
  private static final int TRANSACTION_getPreOrder_23 = (IBinder.FIRST_CALL_TRANSACTION + 23);
  private static final int TRANSACTION_sendPreOrderConfirmation_24 = (IBinder.FIRST_CALL_TRANSACTION + 24);
  private static final int TRANSACTION_getContractSettingsInfo_25 = (IBinder.FIRST_CALL_TRANSACTION + 25);
  private static final int TRANSACTION_isConfigValid_26 = (IBinder.FIRST_CALL_TRANSACTION + 26);
  private static final int TRANSACTION_getInfoDetailed_27 = (IBinder.FIRST_CALL_TRANSACTION + 27);
  private static final int TRANSACTION_getInfoDetailed_28 = (IBinder.FIRST_CALL_TRANSACTION + 28);
  private static final int TRANSACTION_registerAppIdentity_29 = (IBinder.FIRST_CALL_TRANSACTION + 29);

  /**
   * Told when the remote side dies.
   */
  public interface ProxyListener {
    void onProxyDead();
  }

  /**
   * Binder that every call and the death link go through.
   */
  private final IBinder remote;
  /**
   * Null while no listener is linked; replaced on each registration.
   */
  private IBinder.DeathRecipient deathRecipient;

  public ISDKService_Proxy(IBinder remote) {
    this.remote = remote;
  }

  public IBinder asBinder() {
    return remote;
  }

  /**
   * Registers a listener called once when the remote binder dies; a new registration replaces the
   * previous one.
   */
  public void registerProxyListener(final ProxyListener listener) {
    unRegisterProxyListener();
    if (listener == null) {
      return;
    }
    // The recipient unlinks itself and clears the field before calling the listener, so a later
    // unRegisterProxyListener finds nothing to unlink.
    deathRecipient = new IBinder.DeathRecipient() {
      @Override
      public void binderDied() {
        remote.unlinkToDeath(this, 0);
        deathRecipient = null;
        listener.onProxyDead();
      }
    };
    try {
      // linkToDeath throws when the binder is already dead; the listener is then told at once, on
      // the caller's thread.
      remote.linkToDeath(deathRecipient, 0);
    } catch (RemoteException e) {
      // Already dead.
      deathRecipient = null;
      listener.onProxyDead();
    }
  }

  public void unRegisterProxyListener() {
    if (deathRecipient != null) {
      try {
        // A failed unlink is ignored; the field is cleared either way.
        remote.unlinkToDeath(deathRecipient, 0);
      } catch (Exception ignored) {
      }
      deathRecipient = null;
    }
  }

  public boolean isRemoteAlive() {
    // Only asks the local binder object; no transaction is sent to the service.
    return remote.isBinderAlive();
  }

  @Override
  public ParcelUuid provideTag(Tag tag, Intent tagIntent) {
    // Both parcels come from the platform pool and are recycled in finally, after any result has
    // been read from reply.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // Nullable arguments go through writeNullable, so an int flag comes before each object.
      writeNullable(data, tag);
      writeNullable(data, tagIntent);
      // Flags 0 makes a blocking two-way call; the reply is filled when transact returns.
      remote.transact(TRANSACTION_provideTag_0, data, reply, 0);
      // The status is read before the return value, since the reply starts with it.
      checkException(reply);
      // Non-zero flag means a ParcelUuid follows; 0 means null.
      return reply.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      // These methods declare no checked exception, so the binder's RemoteException leaves as a
      // RuntimeException with it as the cause.
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean credit(ParcelUuid userId, long amount) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      // The amount is sent as a raw long; no unit or sign check is made on this side.
      data.writeLong(amount);
      remote.transact(TRANSACTION_credit_1, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean credit(ParcelUuid userId, long amount, ParcelUuid refContrat) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      data.writeLong(amount);
      writeNullable(data, refContrat);
      remote.transact(TRANSACTION_credit_2, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean debit(ParcelUuid userId, long amount) {
    // Same layout as credit(userId, amount), but sent with the debit code.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      data.writeLong(amount);
      remote.transact(TRANSACTION_debit_3, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public ParcelUuid getGarviMexUid(ParcelUuid userId) {
    // Only the nullable user id is sent; the answer is a nullable ParcelUuid, read like in
    // provideTag.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_getGarviMexUid_4, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessInfo getInfo(ParcelUuid userId) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_getInfo_5, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessInfo.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessInfo getInfo(ParcelUuid userId, int timeout) {
    // The timeout int is written after the user id; its unit is not fixed on this side.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      data.writeInt(timeout);
      remote.transact(TRANSACTION_getInfo_6, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessInfo.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean commit(ParcelUuid userId, String pin, boolean passPin) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      // The pin travels as a parcel string, and the boolean as int 1 or 0, the same encoding the
      // replies are read with.
      data.writeString(pin);
      data.writeInt(passPin ? 1 : 0);
      remote.transact(TRANSACTION_commit_7, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean retry(ParcelUuid userId) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_retry_8, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean hasRetry(ParcelUuid userId) {
    // The boolean reply is an int, read as true when non-zero.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_hasRetry_9, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void stopRetry(ParcelUuid userId) {
    // Void calls still wait for the reply and go through checkException, so a remote failure is
    // thrown here.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_stopRetry_10, data, reply, 0);
      checkException(reply);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void displayExternalLcdNfcReader(String displayString, boolean isFinal) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // writeString accepts null, so a null display string is sent as null without a flag.
      data.writeString(displayString);
      data.writeInt(isFinal ? 1 : 0);
      remote.transact(TRANSACTION_displayExternalLcdNfcReader_11, data, reply, 0);
      checkException(reply);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void checkOnlineActionOnNetwork(ParcelUuid userId) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_checkOnlineActionOnNetwork_12, data, reply, 0);
      checkException(reply);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessError isOnlineActionOnNetworkDone() {
    // Takes no arguments: only the interface token is written. A 0 flag in the reply gives null.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_isOnlineActionOnNetworkDone_13, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessError.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean setGuarantee(ParcelUuid userId, long amount) {
    // Same layout as credit(userId, amount), but sent with the setGuarantee code.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      data.writeLong(amount);
      remote.transact(TRANSACTION_setGuarantee_14, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public long getGuarantee(ParcelUuid userId) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_getGuarantee_15, data, reply, 0);
      checkException(reply);
      // The reply holds a bare long, with no null flag.
      return reply.readLong();
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void forceSynchronization() {
    // Returns nothing; getForceSynchronizationResult is a separate transaction with its own code.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_forceSynchronization_16, data, reply, 0);
      checkException(reply);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public UploadResultOrders getForceSynchronizationResult() {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getForceSynchronizationResult_17, data, reply, 0);
      checkException(reply);
      // Kind 1 is a class name string followed by a wrapper, decoded by getParcelerObject. Kind 2
      // is a value read with readValue. Any other kind gives null.
      int kind = reply.readInt();
      if (kind == 1) {
        return (UploadResultOrders) getParcelerObject(reply.readString(), reply);
      } else if (kind == 2) {
        // readValue needs a class loader that can see the value's class; this class's loader is
        // used.
        return (UploadResultOrders) reply.readValue(getClass().getClassLoader());
      }
      return null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public ParcelUuid formatFactory(ParcelUuid userId) {
    // Same request and reply shape as getGarviMexUid, under its own code.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_formatFactory_18, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public long getSdkImplVersion() {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getSdkImplVersion_19, data, reply, 0);
      checkException(reply);
      // Same bare long reply as getGuarantee.
      return reply.readLong();
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean isNew(ParcelUuid userId) {
    // Same request as hasRetry; the boolean reply is an int read as true when non-zero.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_isNew_20, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CommitInfo getCommitInfo() {
    // No arguments; the CommitInfo comes back behind the usual null flag.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getCommitInfo_21, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CommitInfo.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean cancelOrder(ParcelUuid userId, OrderInfo order) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      // The order uses the same flag encoding as the user id and is written after it.
      writeNullable(data, order);
      remote.transact(TRANSACTION_cancelOrder_22, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public PreOrder getPreOrder(String merchantReference) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // Strings are written without a flag; writeString encodes null itself.
      data.writeString(merchantReference);
      remote.transact(TRANSACTION_getPreOrder_23, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? PreOrder.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessError sendPreOrderConfirmation(String merchantReference, ParcelUuid uid) {
    // The reference string comes first, then the flagged uid; a 0 flag in the reply gives a null
    // CashlessError.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(merchantReference);
      writeNullable(data, uid);
      remote.transact(TRANSACTION_sendPreOrderConfirmation_24, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessError.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public ContractSettingsInfo getContractSettingsInfo() {
    // No arguments; a 0 flag in the reply gives null.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getContractSettingsInfo_25, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? ContractSettingsInfo.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public boolean isConfigValid() {
    // Only the token is sent, and the int reply is read as a boolean.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_isConfigValid_26, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessInfoDetailed getInfoDetailed(ParcelUuid userId) {
    // Same request as getInfo(userId), but the reply is read as CashlessInfoDetailed.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      remote.transact(TRANSACTION_getInfoDetailed_27, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessInfoDetailed.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public CashlessInfoDetailed getInfoDetailed(ParcelUuid userId, int timeout) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      writeNullable(data, userId);
      // Same layout as getInfo(userId, timeout), but the reply is read as CashlessInfoDetailed.
      data.writeInt(timeout);
      remote.transact(TRANSACTION_getInfoDetailed_28, data, reply, 0);
      checkException(reply);
      return reply.readInt() != 0 ? CashlessInfoDetailed.CREATOR.createFromParcel(reply) : null;
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void registerAppIdentity(String appId, String appSecret, String appName) {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      // The three strings go in this order; swapping any two would hand the receiving side the
      // wrong value.
      data.writeString(appSecret);
      data.writeString(appName);
      remote.transact(TRANSACTION_registerAppIdentity_29, data, reply, 0);
      checkException(reply);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Nullable Parcelable arguments are written as an int flag, 1 and then the object, or 0 for null.
   */
  private static void writeNullable(Parcel data, Parcelable value) {
    // For example, a null userId writes just int 0, and a non-null one writes 1 followed by the
    // object's own fields.
    if (value != null) {
      data.writeInt(1);
      value.writeToParcel(data, 0);
    } else {
      data.writeInt(0);
    }
  }

  /**
   * Reads the status at the start of the reply: the stub's exception record is rethrown (an
   * unchecked Throwable as is, anything else wrapped); any other status goes to the platform's
   * reading of writeNoException.
   */
  private static void checkException(Parcel reply) {
    // The position is kept so that a status not from the stub can be read again by readException.
    int position = reply.dataPosition();
    int code = reply.readInt();
    if (code == REMOTER_EXCEPTION_CODE) {
      String message = reply.readString();
      // The remote Throwable comes back deserialized from the reply.
      Throwable throwable = (Throwable) reply.readSerializable();
      if (throwable instanceof RuntimeException) {
        throw (RuntimeException) throwable;
      }
      if (throwable instanceof Error) {
        throw (Error) throwable;
      }
      // These methods cannot throw a checked throwable, so it becomes the cause of a
      // RuntimeException carrying the remote message.
      throw new RuntimeException(message, throwable);
    }
    // Rewinding lets readException read the same status int: it throws for a platform exception
    // record and returns for no exception, leaving the reply after the header.
    reply.setDataPosition(position);
    reply.readException();
  }

  /**
   * Reverses the stub's flag-1 encoding: loads "&lt;name&gt;$$Parcelable", reads the wrapper
   * through its CREATOR and unwraps it through getParcel(). Any failure yields null.
   */
  private Object getParcelerObject(String parcelableName, Parcel in) {
    Object parcelerObject = null;
    try {
      // The wrapper class is found by name through Class.forName, then its public static CREATOR
      // field is read reflectively.
      Class parcelerClass = Class.forName(parcelableName + "$$Parcelable");
      java.lang.reflect.Field f = parcelerClass.getField("CREATOR");
      Parcelable.Creator<?> creator = (Parcelable.Creator<?>) f.get(null);
      Object wrapper = creator.createFromParcel(in);
      java.lang.reflect.Method method = wrapper.getClass().getMethod("getParcel");
      parcelerObject = method.invoke(wrapper);
    } catch (Exception e) {
    }
    return parcelerObject;
  }
}
