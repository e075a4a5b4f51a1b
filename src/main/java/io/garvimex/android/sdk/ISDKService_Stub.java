/*
 * Receives binder calls for the SDK service, unpacks each call's arguments from the incoming
 * Parcel, runs the matching method on the wrapped ISDKService implementation, and writes the
 * result into the reply Parcel. Each call code selects one case of onTransact. Arguments must be
 * read in exactly the order and format the caller wrote them, with an int flag before every
 * nullable Parcelable. Any Throwable raised inside a case is caught and written into the reply
 * behind a marker code, in place of the standard binder exception header. One result type goes
 * through Parceler, whose generated wrapper class is found by reflection in getParcelerClass.
 */
package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import org.parceler.Parcels;

/**
 * Subclasses Binder directly, so this class owns the whole wire format; every call case delegates
 * to serviceImpl, and the stub keeps no other state.
 */
public class ISDKService_Stub extends Binder {

  /**
   * Interface token checked by enforceInterface in every call case and returned for
   * INTERFACE_TRANSACTION; a caller must send this exact string or the call fails.
   */
  private static final String DESCRIPTOR = "io.garvimex.android.sdk.ISDKService";
  /**
   * Written as the first int of a reply, in place of the writeNoException header, when a call
   * throws; this lets the caller tell a failure reply from a normal one.
   */
  private static final int REMOTER_EXCEPTION_CODE = -0x1869F;
  /**
   * Call codes are FIRST_CALL_TRANSACTION plus a running index, and the trailing number keeps
   * overloads apart: credit_1 takes a user and an amount, while credit_2 also takes a contract id.
   * A caller must use the same numbering, so renumbering breaks existing callers.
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
   * Target of every call; it is set once in the constructor and never replaced here.
   */
  private ISDKService serviceImpl;

  /**
   * Registers a local IInterface under DESCRIPTOR, so queryLocalInterface on this binder in the
   * same process returns that wrapper, whose asBinder gives back this stub. serviceImpl is not
   * checked for null; with null, each call would throw inside the try and come back as an error
   * reply.
   */
  public ISDKService_Stub(ISDKService serviceImpl) {
    this.serviceImpl = serviceImpl;

    attachInterface(new IInterface() {
      @Override
      public IBinder asBinder() {
        return ISDKService_Stub.this;
      }
    }, DESCRIPTOR);
  }

  /**
   * Dispatches on code. Every call case returns true once its reply is written, a thrown Throwable
   * also returns true after the error is encoded, and only codes that match no case reach the
   * superclass.
   */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Shared by the cases that return a ParcelUuid: provideTag, getGarviMexUid and formatFactory.
    ParcelUuid uuidResult;
    try {
      switch (code) {
        // Descriptor query from the binder framework; it is answered without enforceInterface
        // because it carries no interface token.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_provideTag_0: {
          // Throws SecurityException when the caller's interface token differs from DESCRIPTOR;
          // the catch below turns that into an error reply.
          data.enforceInterface(DESCRIPTOR);
          Tag tag;
          // Every nullable Parcelable is preceded by an int: 0 means null with no body following,
          // and any other value means the object's fields come next. Reads must stay in the
          // caller's write order, so the tag is read before the intent.
          if (data.readInt() != 0) {
            tag = Tag.CREATOR.createFromParcel(data);
          } else {
            tag = null;
          }
          Intent tagIntent;
          if (data.readInt() != 0) {
            tagIntent = Intent.CREATOR.createFromParcel(data);
          } else {
            tagIntent = null;
          }
          // The implementation receives null when the caller sent no tag or no intent; the stub
          // does not reject that.
          uuidResult = this.serviceImpl.provideTag(tag, tagIntent);
          // Writes the success header before the result; the caller reads it first, then the 1/0
          // presence flag, then the UUID.
          reply.writeNoException();
          if (uuidResult != null) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return
            // value.
            uuidResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_credit_1: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          // Example: a null user id arrives as a single 0, so the very next read is the long
          // amount. Reading a UUID body there would shift every later read.
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          long creditAmount = data.readLong();
          boolean _result = serviceImpl.credit(userId, creditAmount);

          reply.writeNoException();
          // Booleans travel as ints, 1 for true and 0 for false.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_credit_2: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          long creditAmount = data.readLong();
          // The contract id starts as null and is replaced only when its flag is nonzero, which
          // gives the same result as the if/else used for userId.
          ParcelUuid contractUid = null;
          if (0 != data.readInt()) {
            contractUid = ParcelUuid.CREATOR.createFromParcel(data);
          }
          boolean _result = serviceImpl.credit(userId, creditAmount, contractUid);

          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_debit_3: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          long debitAmount = data.readLong();
          boolean _result = serviceImpl.debit(userId, debitAmount);

          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_getGarviMexUid_4: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          uuidResult = serviceImpl.getGarviMexUid(userId);
          reply.writeNoException();
          if (uuidResult != null) {
            reply.writeInt(1);
            uuidResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getInfo_5: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          // A null CashlessInfo is sent as a lone 0 flag with no body.
          CashlessInfo cashlessInfo = serviceImpl.getInfo(userId);
          reply.writeNoException();
          if (cashlessInfo != null) {
            reply.writeInt(1);
            cashlessInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getInfo_6: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          // The timeout is passed through as read, with no range check.
          int timeOut = data.readInt();
          CashlessInfo cashlessInfo = serviceImpl.getInfo(userId, timeOut);
          reply.writeNoException();
          if (cashlessInfo != null) {
            reply.writeInt(1);
            cashlessInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_commit_7: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid paiementId;
          if (0 != data.readInt()) {
            paiementId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            paiementId = null;
          }

          // Strings are read with no presence flag, because Parcel encodes a null String itself.
          String localTokenId = data.readString();

          // Any nonzero int counts as true, which matches the 1/0 encoding used for boolean
          // replies.
          boolean isLocalTicket = (0 != data.readInt());
          boolean _result = serviceImpl.commit(paiementId, localTokenId, isLocalTicket);

          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_retry_8: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          boolean _result = serviceImpl.retry(userId);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_hasRetry_9: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          boolean _result = serviceImpl.hasRetry(userId);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_stopRetry_10: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          // Void calls reply with only the success header.
          serviceImpl.stopRetry(userId);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_displayExternalLcdNfcReader_11: {
          data.enforceInterface(DESCRIPTOR);
          String displayString = data.readString();
          boolean isFinal;
          isFinal = (0 != data.readInt());
          serviceImpl.displayExternalLcdNfcReader(displayString, isFinal);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_checkOnlineActionOnNetwork_12: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          serviceImpl.checkOnlineActionOnNetwork(userId);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_isOnlineActionOnNetworkDone_13: {
          data.enforceInterface(DESCRIPTOR);
          // Nothing after the token is read, so the caller sends no arguments for this call.
          CashlessError errorCode = serviceImpl.isOnlineActionOnNetworkDone();
          reply.writeNoException();
          if (errorCode != null) {
            reply.writeInt(1);
            errorCode.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_setGuarantee_14: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          // The guarantee id is a raw long with no presence flag.
          long guaranteeId = data.readLong();

          boolean _result = this.serviceImpl.setGuarantee(userId, guaranteeId);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_getGuarantee_15: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          long _result = this.serviceImpl.getGuarantee(userId);
          reply.writeNoException();
          // A long result is written directly with no presence flag, so it cannot signal null.
          reply.writeLong(_result);
          return true;
        }

        case TRANSACTION_forceSynchronization_16: {
          data.enforceInterface(DESCRIPTOR);
          this.serviceImpl.forceSynchronization();
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_getForceSynchronizationResult_17: {
          data.enforceInterface(DESCRIPTOR);
          UploadResultOrders pioUploadResultOrders = this.serviceImpl.getForceSynchronizationResult();
          reply.writeNoException();
          // The Parceler class is looked up only for a non-null result; a null result, or an
          // object without a generated wrapper, falls through to the second format.
          Class parcelClass = pioUploadResultOrders != null ? getParcelerClass(pioUploadResultOrders) : null;
          if (parcelClass != null) {
            // Format 1: marker 1, then the class name the caller needs to find the matching
            // wrapper, then the wrapper's own Parcel content.
            reply.writeInt(1);
            reply.writeString(parcelClass.getName());
            Parcels.wrap(parcelClass, pioUploadResultOrders).writeToParcel(reply, 0);
          } else {
            // Format 2: marker 2 followed by writeValue, which also handles null. A caller must
            // read the marker first to pick the matching decoder.
            reply.writeInt(2);
            reply.writeValue(pioUploadResultOrders);
          }
          return true;
        }

        case TRANSACTION_formatFactory_18: {
          data.enforceInterface(DESCRIPTOR);

          ParcelUuid cardId;
          if (0 != data.readInt()) {
            cardId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            cardId = null;
          }

          uuidResult = this.serviceImpl.formatFactory(cardId);
          reply.writeNoException();

          if (uuidResult != null) {
            reply.writeInt(1);
            uuidResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getSdkImplVersion_19: {
          data.enforceInterface(DESCRIPTOR);
          long _result = this.serviceImpl.getSdkImplVersion();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }

        case TRANSACTION_isNew_20: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          boolean _result = this.serviceImpl.isNew(userId);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }

        case TRANSACTION_getCommitInfo_21: {
          data.enforceInterface(DESCRIPTOR);
          CommitInfo commitInfo = this.serviceImpl.getCommitInfo();
          reply.writeNoException();
          if (commitInfo != null) {
            reply.writeInt(1);
            commitInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_cancelOrder_22: {
          data.enforceInterface(DESCRIPTOR);

          ParcelUuid paiementId;
          if (0 != data.readInt()) {
            paiementId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            paiementId = null;
          }

          OrderInfo orderInfo;
          // OrderInfo uses the same 0/nonzero presence flag and is read after the payment id.
          if (data.readInt() != 0) {
            orderInfo = OrderInfo.CREATOR.createFromParcel(data);
          }
          else {
            orderInfo = null;
          }

          boolean _result = this.serviceImpl.cancelOrder(paiementId, orderInfo);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case TRANSACTION_getPreOrder_23: {
          data.enforceInterface(DESCRIPTOR);

          String preOrderTokenId = data.readString();

          PreOrder preOrder = serviceImpl.getPreOrder(preOrderTokenId);

          reply.writeNoException();
          if (preOrder != null) {
            reply.writeInt(1);
            preOrder.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        }

        case TRANSACTION_sendPreOrderConfirmation_24: {
          data.enforceInterface(DESCRIPTOR);

          String preOrderTokenId = data.readString();

          ParcelUuid uid;
          if (0 != data.readInt()) {
            uid = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            uid = null;
          }

          CashlessError errorCode = serviceImpl.sendPreOrderConfirmation(preOrderTokenId, uid);
          reply.writeNoException();
          if (errorCode != null) {
            reply.writeInt(1);
            errorCode.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getContractSettingsInfo_25: {
          data.enforceInterface(DESCRIPTOR);

          ContractSettingsInfo contractSettingsInfo = serviceImpl.getContractSettingsInfo();
          reply.writeNoException();

          if (contractSettingsInfo != null) {
            reply.writeInt(1);
            contractSettingsInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        }

        case TRANSACTION_isConfigValid_26: {
          data.enforceInterface(DESCRIPTOR);

          boolean isConfigValid = this.serviceImpl.isConfigValid();
          reply.writeNoException();
          reply.writeInt(isConfigValid ? 1 : 0);
          return true;
        }

        case TRANSACTION_getInfoDetailed_27: {
          data.enforceInterface(DESCRIPTOR);
          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          CashlessInfoDetailed cashlessInfo = serviceImpl.getInfoDetailed(userId);
          reply.writeNoException();
          if (cashlessInfo != null) {
            reply.writeInt(1);
            cashlessInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getInfoDetailed_28: {
          data.enforceInterface(DESCRIPTOR);

          ParcelUuid userId;
          if (0 != data.readInt()) {
            userId = ParcelUuid.CREATOR.createFromParcel(data);
          } else {
            userId = null;
          }
          int timeOut = data.readInt();
          CashlessInfoDetailed cashlessInfo = serviceImpl.getInfoDetailed(userId, timeOut);

          reply.writeNoException();
          if (cashlessInfo != null) {
            reply.writeInt(1);
            cashlessInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_registerAppIdentity_29: {
          data.enforceInterface(DESCRIPTOR);
          // The three strings must be read in the order the caller wrote them: key, environment,
          // version.
          String apiKey = data.readString();
          String appEnvironment = data.readString();
          String version = data.readString();

          this.serviceImpl.registerAppIdentity(apiKey, appEnvironment, version);
          reply.writeNoException();
          return true;
        }
      }
    } catch (Throwable e) {
      // Checks whether the caller waits for a reply, since one-way calls have no reply to carry
      // the error.
      if ((flags & IBinder.FLAG_ONEWAY) == 0) {
        // Rewinds so the marker overwrites the start of whatever the case had already written,
        // such as the writeNoException header. The caller then reads the marker first.
        reply.setDataPosition(0);
        reply.writeInt(REMOTER_EXCEPTION_CODE);
        // Writes the message, then the Throwable itself through Java serialization so the caller
        // can rebuild the exception; a null message is written as a null string.
        reply.writeString(e.getMessage());
        reply.writeSerializable(e);
      } else {
        // For one-way calls the failure is only logged, tagged with the implementation's class
        // name.
        String cName = this.serviceImpl.getClass().getName();
        Log.w(cName, "Binder call failed.", e);
      }
      // Returns true even on failure, so Binder treats the code as handled.
      return true;
    }

    // Reached only when no case matched; Binder's default handles its own reserved codes and
    // returns false for unknown ones.
    return super.onTransact(code, data, reply, flags);
  }

  /**
   * Walks from the object's runtime class up through its superclasses until a class with the same
   * name plus the $$Parcelable suffix can be loaded, then returns the class that has it. Example:
   * for an instance of a subclass that has no generated wrapper but whose parent has one, the
   * parent class is returned. The method returns null for a null object, or when the walk passes
   * Object without a match, because Object's superclass is null.
   */
  private Class getParcelerClass(Object object) {
    Class parcelableClass = null;

    if (object != null) {
      parcelableClass = object.getClass();
      boolean hasGenerated = false;

      while (!hasGenerated && parcelableClass != null) {
        try {
          // Only whether the class loads matters; the loaded class itself is not kept.
          Class.forName(parcelableClass.getName() + "$$Parcelable");
          hasGenerated = true;

        } catch (ClassNotFoundException e) {
          // On a miss the walk moves to the parent class; a null parent ends the loop, and the
          // method then returns null.
          parcelableClass = parcelableClass.getSuperclass();
        }
      }
    }

    return parcelableClass;
  }

  private Object getParcelerObject(String parcelableName, Parcel in) {
    Object parcelerObject = null;

    try {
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
