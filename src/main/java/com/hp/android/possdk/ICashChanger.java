/*
 * Declares a Binder remote interface in which every call takes an int as its first argument, plus
 * the two ends that carry those calls between processes. A client turns an IBinder into an
 * ICashChanger with Stub.asInterface, which returns the service object itself when it lives in the
 * same process and otherwise wraps the binder in a Proxy. Each transacting Proxy method writes the
 * interface token and then its arguments in a fixed order. It sends them synchronously under a
 * numbered transaction code, then reads back the exception header and any results. On the service
 * side, Stub.onTransact switches on that code, checks the token, reads the arguments in the same
 * order, calls the abstract method a subclass implements, and writes the outcome into the reply.
 * Both ends share the TRANSACTION_ constants and the descriptor string, so a change to a code, the
 * descriptor or the order of any argument has to reach both ends at once.
 */
package com.hp.android.possdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call through a Proxy can fail in transport. An
 * implementation that asInterface returns directly from the same process is called like a plain
 * object, with no parcels involved.
 */
public interface ICashChanger extends IInterface{
    /**
     * Service-side base class: a subclass implements the abstract methods, the constructor
     * registers it under the descriptor, and onTransact turns each incoming parcel into a call on
     * one of those methods.
     */
    public abstract static class Stub extends Binder
        implements ICashChanger
    {
        /**
         * Returns null for a null binder, the local object when the binder was created in this
         * process by a Stub registered with the same descriptor, and a new Proxy otherwise. For
         * example, a binder handed over by another process yields a Proxy whose every method
         * becomes one transact call.
         */
        public static ICashChanger asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            // queryLocalInterface only finds an object when attachInterface ran in this process
            // with an identical descriptor string, which the Stub constructor does.
            IInterface iInterface = iBinder.queryLocalInterface("com.hp.android.possdk.ICashChanger");
            // On this local path, arrays and the SObjectExt passed to methods such as directIO or
            // readCashCounts reach the implementation as the caller's own objects, so changes show
            // up without any copy-back step.
            if(iInterface != null && (iInterface instanceof ICashChanger))
                return (ICashChanger)iInterface;
            else
                return new Proxy(iBinder);
        }

        /**
         * A Stub is its own Binder, so it hands itself out; Proxy.asBinder returns the remote
         * binder instead.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * code selects the method, parcel holds the request written by a Proxy, reply receives the
         * answer, and the last int carries the transaction flags unchanged to the superclass. A
         * return of true tells the Binder runtime that the call was handled and the reply is
         * complete.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int j)
            throws RemoteException
        {
            switch(code)
            {
            default:
                // Codes that none of the cases below list go to Binder.onTransact, which handles
                // the framework's own codes, so new method codes must be given a case here or they
                // fall through to it.
                return super.onTransact(code, parcel, reply, j);

            // interface descriptor query
            case INTERFACE_TRANSACTION: 
                // This case answers without checking the interface token, since a caller asking
                // for the descriptor may not yet know which interface the binder serves.
                reply.writeString("com.hp.android.possdk.ICashChanger");
                return true;

            // Reads, in order, the id, the name string and six listener binders (data, direct IO,
            // error, status update, output complete and transition), matching the order the Proxy
            // writes them. Each binder is converted by its own listener Stub, so the service can
            // call back into the client. The int returned by the implementation goes back after
            // the exception header.
            case TRANSACTION_open:
            {
                // enforceInterface compares the token at the start of the parcel with this
                // descriptor and throws SecurityException on a mismatch, so a parcel meant for
                // another interface is rejected before any argument is read.
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = open(parcel.readInt(), parcel.readString(), IDataListener.Stub.asInterface(parcel.readStrongBinder()), IDirectIOListener.Stub.asInterface(parcel.readStrongBinder()), IErrorListener.Stub.asInterface(parcel.readStrongBinder()), IStatusUpdateListener.Stub.asInterface(parcel.readStrongBinder()), IOutputCompleteListener.Stub.asInterface(parcel.readStrongBinder()), ITransitionListener.Stub.asInterface(parcel.readStrongBinder()));
                // The Proxy calls readException before reading any result, so this header has to
                // be written first; placing the result before it would shift every later read by
                // one field.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Reads only the id and replies with the exception header alone, since the method is
            // void.
            case TRANSACTION_close:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                close(parcel.readInt());
                reply.writeNoException();
                return true;

            // Two ints are read, the id and then the timeout, in the order the Proxy writes them;
            // evaluation order of the arguments in Java is left to right, which keeps that
            // pairing.
            case TRANSACTION_claim:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                claim(parcel.readInt(), parcel.readInt());
                reply.writeNoException();
                return true;

            // The int array and the optional SObjectExt are both in-out: they are read from the
            // request, handed to the implementation, and written back afterwards so the caller
            // sees any changes.
            case TRANSACTION_directIO:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int command = parcel.readInt();
                // createIntArray reads a length and that many ints, and yields null when the Proxy
                // wrote a null array as length -1.
                int data[] = parcel.createIntArray();
                // A leading int of 0 marks a missing object; any other value means an SObjectExt
                // follows and is rebuilt through its CREATOR.
                SObjectExt ext = parcel.readInt() != 0 ? SObjectExt.CREATOR.createFromParcel(parcel) : null;
                directIO(id, command, data, ext);
                reply.writeNoException();
                // The array is written back after the call, including any elements the
                // implementation changed, so the Proxy can copy them into the caller's array.
                reply.writeIntArray(data);
                if(ext != null)
                {
                    // The 1 or 0 here is the same presence flag the Proxy reads to decide whether
                    // to decode the object back into its own instance.
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
                    // returned, which lets a parcelable release resources it would otherwise keep.
                    ext.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                return true;
            }

            // Reads the id and the level as two separate ints, calls the implementation, and
            // returns only the exception header.
            case TRANSACTION_checkHealth:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int level = parcel.readInt();
                checkHealth(id, level);
                reply.writeNoException();
                return true;
            }

            // A void call keyed by the id alone; the reply holds just the exception header.
            case TRANSACTION_release:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                release(parcel.readInt());
                reply.writeNoException();
                return true;

            // The implementation's string goes back as is; a null result travels as a null string
            // and the Proxy reads it back as null.
            case TRANSACTION_getCheckHealthText:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getCheckHealthText(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // A boolean result goes on the wire as the int 1 or 0; the Proxy turns any nonzero
            // value back into true.
            case TRANSACTION_getClaimed:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getClaimed(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Same shape as the other string getters: id in, one string out after the exception
            // header.
            case TRANSACTION_getDeviceControlDescription:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getDeviceControlDescription(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // The int returned by the implementation is copied into the reply without change.
            case TRANSACTION_getDeviceControlVersion:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDeviceControlVersion(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Boolean getter encoded as 1 or 0 in a single int.
            case TRANSACTION_getDeviceEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getDeviceEnabled(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // The boolean argument arrives as an int; any nonzero value becomes true, so a peer
            // writing 2 would still enable.
            case TRANSACTION_setDeviceEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                boolean value = parcel.readInt() != 0;
                setDeviceEnabled(id, value);
                reply.writeNoException();
                return true;
            }

            // One string out for one int in, written after the exception header.
            case TRANSACTION_getDeviceServiceDescription:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getDeviceServiceDescription(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // Returns the implementation's int unchanged after the exception header.
            case TRANSACTION_getDeviceServiceVersion:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDeviceServiceVersion(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Boolean getter; the reply carries 1 for true and 0 for false.
            case TRANSACTION_getFreezeEvents:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getFreezeEvents(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Reads the id, then the boolean as an int compared against zero, and replies with the
            // header alone.
            case TRANSACTION_setFreezeEvents:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                boolean value = parcel.readInt() != 0;
                setFreezeEvents(id, value);
                reply.writeNoException();
                return true;
            }

            // String getter keyed by the id; null results pass through as null.
            case TRANSACTION_getPhysicalDeviceDescription:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getPhysicalDeviceDescription(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // String getter with the same wire shape as the other single-id string queries.
            case TRANSACTION_getPhysicalDeviceName:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getPhysicalDeviceName(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // The int state is passed back exactly as the implementation returns it.
            case TRANSACTION_getState:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getState(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // The listener binder becomes an IStatusUpdateListener through its own Stub, so the
            // service holds an object it can call back on in the client's process.
            case TRANSACTION_addStatusUpdateListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IStatusUpdateListener listener = IStatusUpdateListener.Stub.asInterface(parcel.readStrongBinder());
                addStatusUpdateListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // Reads the id and a data listener binder; the Proxy writes a null binder when no
            // listener is given.
            case TRANSACTION_addDataListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IDataListener listener = IDataListener.Stub.asInterface(parcel.readStrongBinder());
                addDataListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // Same handling as the other listener registrations, with the binder converted by the
            // direct IO listener's Stub.
            case TRANSACTION_addDirectIOListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IDirectIOListener listener = IDirectIOListener.Stub.asInterface(parcel.readStrongBinder());
                addDirectIOListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // The binder read here is converted afresh, so matching it against an earlier
            // registration is left to the implementation.
            case TRANSACTION_removeStatusUpdateListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IStatusUpdateListener listener = IStatusUpdateListener.Stub.asInterface(parcel.readStrongBinder());
                removeStatusUpdateListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // Counterpart of addDataListener: id and listener binder in, exception header out.
            case TRANSACTION_removeDataListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IDataListener listener = IDataListener.Stub.asInterface(parcel.readStrongBinder());
                removeDataListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // Counterpart of addDirectIOListener with the same two fields in the same order.
            case TRANSACTION_removeDirectIOListener:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                IDirectIOListener listener = IDirectIOListener.Stub.asInterface(parcel.readStrongBinder());
                removeDirectIOListener(id, listener);
                reply.writeNoException();
                return true;
            }

            // String getter; the reply carries one string after the exception header.
            case TRANSACTION_getCurrencyCashList:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getCurrencyCashList(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // Returns one string for the given id.
            case TRANSACTION_getCurrencyCode:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getCurrencyCode(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // One string result, written after the exception header.
            case TRANSACTION_getCurrencyCodeList:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getCurrencyCodeList(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // String getter with the single-id request layout shared by the other queries.
            case TRANSACTION_getDepositCashList:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getDepositCashList(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // Returns the implementation's string unchanged, null included.
            case TRANSACTION_getDepositCodeList:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getDepositCodeList(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // One string comes back, produced by the implementation for the given id.
            case TRANSACTION_getDepositCounts:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getDepositCounts(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // String getter; the Proxy reads it back with readString.
            case TRANSACTION_getExitCashList:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                String result = getExitCashList(parcel.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            // Boolean getter; 1 or 0 in one int.
            case TRANSACTION_getAsyncMode:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getAsyncMode(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean capability query encoded as 1 or 0.
            case TRANSACTION_getCapCompareFirmwareVersion:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapCompareFirmwareVersion(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query with the same request and reply shape as its neighbours.
            case TRANSACTION_getCapDeposit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapDeposit(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Returns the implementation's boolean as 1 or 0.
            case TRANSACTION_getCapDepositDataEvent:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapDepositDataEvent(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query; the Proxy reads it as nonzero equals true.
            case TRANSACTION_getCapDiscrepancy:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapDiscrepancy(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // One int in, one 1-or-0 int out.
            case TRANSACTION_getCapEmptySensor:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapEmptySensor(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean result written as an int after the exception header.
            case TRANSACTION_getCapFullSensor:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapFullSensor(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query; a false result becomes 0 on the wire.
            case TRANSACTION_getCapJamSensor:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapJamSensor(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query with id-only input.
            case TRANSACTION_getCapNearEmptySensor:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapNearEmptySensor(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query; true travels as 1.
            case TRANSACTION_getCapNearFullSensor:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapNearFullSensor(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query answered with 1 or 0.
            case TRANSACTION_getCapPauseDeposit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapPauseDeposit(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query; reply is the exception header plus one int.
            case TRANSACTION_getCapRealTimeData:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapRealTimeData(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query with the common one-int request.
            case TRANSACTION_getCapRepayDeposit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapRepayDeposit(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query encoded as a single int.
            case TRANSACTION_getCapStatisticsReporting:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapStatisticsReporting(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query; the Proxy converts the int back with a nonzero test.
            case TRANSACTION_getCapUpdateFirmware:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapUpdateFirmware(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean query answered after the exception header.
            case TRANSACTION_getCapUpdateStatistics:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getCapUpdateStatistics(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean getter that pairs with the setDataEventEnabled case further down.
            case TRANSACTION_getDataEventEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getDataEventEnabled(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Boolean getter that pairs with the setRealTimeDataEnabled case.
            case TRANSACTION_getRealTimeDataEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                boolean result = getRealTimeDataEnabled(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            // Int result copied into the reply as returned.
            case TRANSACTION_getAsyncResultCode:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getAsyncResultCode(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result with the same shape as getAsyncResultCode.
            case TRANSACTION_getAsyncResultCodeExtended:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getAsyncResultCodeExtended(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Returns an int, not a boolean, unlike the other capability queries nearby.
            case TRANSACTION_getCapPowerReporting:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getCapPowerReporting(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int getter; pairs with the setCurrentExit case.
            case TRANSACTION_getCurrentExit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getCurrentExit(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int getter; pairs with the setCurrentService case.
            case TRANSACTION_getCurrentService:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getCurrentService(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Returns the implementation's int count unchanged.
            case TRANSACTION_getDataCount:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDataCount(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result written after the exception header.
            case TRANSACTION_getDepositAmount:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDepositAmount(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result for the given id.
            case TRANSACTION_getDepositStatus:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDepositStatus(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result; one int in, one int out.
            case TRANSACTION_getDeviceExits:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDeviceExits(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int getter with the common request shape.
            case TRANSACTION_getDeviceStatus:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getDeviceStatus(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int getter; the Proxy returns it as read.
            case TRANSACTION_getFullStatus:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getFullStatus(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int getter that pairs with the setPowerNotify case.
            case TRANSACTION_getPowerNotify:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getPowerNotify(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result passed through unchanged.
            case TRANSACTION_getPowerState:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getPowerState(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result for the given id.
            case TRANSACTION_getServiceCount:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getServiceCount(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Int result; reply holds header and one int.
            case TRANSACTION_getServiceIndex:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int result = getServiceIndex(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // Reads the id and one string and passes both to the implementation; nothing but the
            // header comes back.
            case TRANSACTION_adjustCashCounts:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                adjustCashCounts(id, value);
                reply.writeNoException();
                return true;
            }

            // A void call that needs only the id.
            case TRANSACTION_beginDeposit:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                beginDeposit(parcel.readInt());
                reply.writeNoException();
                return true;

            // A void call keyed by the id; no result beyond the exception header.
            case TRANSACTION_clearInput:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                clearInput(parcel.readInt());
                reply.writeNoException();
                return true;

            // The array is output-only: the request carries the file name and just a length, and
            // the reply carries the filled array.
            case TRANSACTION_compareFirmwareVersion:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String firmwareFileName = parcel.readString();
                int length;
                int result[];
                // a negative length means the caller passed no array
                if((length = parcel.readInt()) < 0)
                    result = null;
                else
                    result = new int[length];
                // The implementation receives a fresh zero-filled array; for example, a caller
                // passing int[1] makes the Proxy send 1, this case allocates {0}, the
                // implementation may store a value at index 0, and that one-element array travels
                // back.
                compareFirmwareVersion(id, firmwareFileName, result);
                reply.writeNoException();
                // writeIntArray writes -1 for a null array and otherwise the length followed by
                // the elements.
                reply.writeIntArray(result);
                return true;
            }

            // Reads the id and a string and forwards both; the reply is the exception header
            // alone.
            case TRANSACTION_dispenseCash:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                dispenseCash(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads two ints, the id and the amount, in that order.
            case TRANSACTION_dispenseChange:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                dispenseChange(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and an int action and forwards them unchanged.
            case TRANSACTION_endDeposit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                endDeposit(id, value);
                reply.writeNoException();
                return true;
            }

            // A void call that takes only the id.
            case TRANSACTION_fixDeposit:
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                fixDeposit(parcel.readInt());
                reply.writeNoException();
                return true;

            // Reads the id and an int control value; no result is returned.
            case TRANSACTION_pauseDeposit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                pauseDeposit(id, value);
                reply.writeNoException();
                return true;
            }

            // Both arrays are in-out: they are rebuilt from the request, handed to the
            // implementation, and written back in the same order, strings first and booleans
            // second, which is the order the Proxy reads them.
            case TRANSACTION_readCashCounts:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String cashCounts[] = parcel.createStringArray();
                boolean flags[] = parcel.createBooleanArray();
                readCashCounts(id, cashCounts, flags);
                reply.writeNoException();
                reply.writeStringArray(cashCounts);
                reply.writeBooleanArray(flags);
                return true;
            }

            // Reads the id and one string; void result.
            case TRANSACTION_resetStatistics:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                resetStatistics(id, value);
                reply.writeNoException();
                return true;
            }

            // The string array is in-out; its contents as the implementation leaves them are
            // written back after the exception header.
            case TRANSACTION_retrieveStatistics:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String statistics[] = parcel.createStringArray();
                retrieveStatistics(id, statistics);
                reply.writeNoException();
                reply.writeStringArray(statistics);
                return true;
            }

            // The boolean arrives as an int and becomes true for any nonzero value.
            case TRANSACTION_setAsyncMode:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                boolean value = parcel.readInt() != 0;
                setAsyncMode(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and a string and forwards them; nothing but the header comes back.
            case TRANSACTION_setCurrencyCode:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                setCurrencyCode(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and an int and forwards both unchanged.
            case TRANSACTION_setCurrentExit:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                setCurrentExit(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads two ints, id first, and passes them on.
            case TRANSACTION_setCurrentService:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                setCurrentService(id, value);
                reply.writeNoException();
                return true;
            }

            // Boolean setter; the int is turned into a boolean with a nonzero test.
            case TRANSACTION_setDataEventEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                boolean value = parcel.readInt() != 0;
                setDataEventEnabled(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and an int value; void result.
            case TRANSACTION_setPowerNotify:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                int value = parcel.readInt();
                setPowerNotify(id, value);
                reply.writeNoException();
                return true;
            }

            // Boolean setter with the same decoding as the other setters.
            case TRANSACTION_setRealTimeDataEnabled:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                boolean value = parcel.readInt() != 0;
                setRealTimeDataEnabled(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and a string; the reply holds only the exception header.
            case TRANSACTION_updateFirmware:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                updateFirmware(id, value);
                reply.writeNoException();
                return true;
            }

            // Reads the id and a string and forwards them; last of the 86 numbered cases.
            case TRANSACTION_updateStatistics:
            {
                parcel.enforceInterface("com.hp.android.possdk.ICashChanger");
                int id = parcel.readInt();
                String value = parcel.readString();
                updateStatistics(id, value);
                reply.writeNoException();
                return true;
            }
            }
        }

        /**
         * Listed by name, these codes run without gaps from 1 (open) to 86 (updateStatistics),
         * inside the range Binder allots to user calls starting at IBinder.FIRST_CALL_TRANSACTION.
         * The onTransact switch and every Proxy method refer to them by name, so a peer whose
         * numbers differ would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_addDataListener = 21;
        static final int TRANSACTION_addDirectIOListener = 22;
        static final int TRANSACTION_addStatusUpdateListener = 20;
        static final int TRANSACTION_adjustCashCounts = 66;
        static final int TRANSACTION_beginDeposit = 67;
        /**
         * Codes 1 to 6 belong to the opening and health calls; the order of the numbers does not
         * follow the alphabetical order of this list.
         */
        static final int TRANSACTION_checkHealth = 5;
        static final int TRANSACTION_claim = 3;
        static final int TRANSACTION_clearInput = 68;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_compareFirmwareVersion = 69;
        static final int TRANSACTION_directIO = 4;
        static final int TRANSACTION_dispenseCash = 70;
        static final int TRANSACTION_dispenseChange = 71;
        static final int TRANSACTION_endDeposit = 72;
        static final int TRANSACTION_fixDeposit = 73;
        /**
         * Codes 33 to 50 return booleans, except 49 and 50 which are also boolean getters for the
         * event flags.
         */
        static final int TRANSACTION_getAsyncMode = 33;
        static final int TRANSACTION_getAsyncResultCode = 51;
        static final int TRANSACTION_getAsyncResultCodeExtended = 52;
        static final int TRANSACTION_getCapCompareFirmwareVersion = 34;
        static final int TRANSACTION_getCapDeposit = 35;
        static final int TRANSACTION_getCapDepositDataEvent = 36;
        static final int TRANSACTION_getCapDiscrepancy = 37;
        static final int TRANSACTION_getCapEmptySensor = 38;
        static final int TRANSACTION_getCapFullSensor = 39;
        static final int TRANSACTION_getCapJamSensor = 40;
        static final int TRANSACTION_getCapNearEmptySensor = 41;
        static final int TRANSACTION_getCapNearFullSensor = 42;
        static final int TRANSACTION_getCapPauseDeposit = 43;
        /**
         * Code 53 sits among the int getters (51 to 65) rather than the boolean capability
         * queries.
         */
        static final int TRANSACTION_getCapPowerReporting = 53;
        static final int TRANSACTION_getCapRealTimeData = 44;
        static final int TRANSACTION_getCapRepayDeposit = 45;
        static final int TRANSACTION_getCapStatisticsReporting = 46;
        static final int TRANSACTION_getCapUpdateFirmware = 47;
        static final int TRANSACTION_getCapUpdateStatistics = 48;
        static final int TRANSACTION_getCheckHealthText = 7;
        static final int TRANSACTION_getClaimed = 8;
        static final int TRANSACTION_getCurrencyCashList = 26;
        static final int TRANSACTION_getCurrencyCode = 27;
        static final int TRANSACTION_getCurrencyCodeList = 28;
        static final int TRANSACTION_getCurrentExit = 54;
        static final int TRANSACTION_getCurrentService = 55;
        static final int TRANSACTION_getDataCount = 56;
        static final int TRANSACTION_getDataEventEnabled = 49;
        static final int TRANSACTION_getDepositAmount = 57;
        static final int TRANSACTION_getDepositCashList = 29;
        static final int TRANSACTION_getDepositCodeList = 30;
        static final int TRANSACTION_getDepositCounts = 31;
        static final int TRANSACTION_getDepositStatus = 58;
        static final int TRANSACTION_getDeviceControlDescription = 9;
        static final int TRANSACTION_getDeviceControlVersion = 10;
        static final int TRANSACTION_getDeviceEnabled = 11;
        static final int TRANSACTION_getDeviceExits = 59;
        static final int TRANSACTION_getDeviceServiceDescription = 13;
        static final int TRANSACTION_getDeviceServiceVersion = 14;
        static final int TRANSACTION_getDeviceStatus = 60;
        static final int TRANSACTION_getExitCashList = 32;
        static final int TRANSACTION_getFreezeEvents = 15;
        static final int TRANSACTION_getFullStatus = 61;
        static final int TRANSACTION_getPhysicalDeviceDescription = 17;
        static final int TRANSACTION_getPhysicalDeviceName = 18;
        static final int TRANSACTION_getPowerNotify = 62;
        static final int TRANSACTION_getPowerState = 63;
        static final int TRANSACTION_getRealTimeDataEnabled = 50;
        static final int TRANSACTION_getServiceCount = 64;
        static final int TRANSACTION_getServiceIndex = 65;
        static final int TRANSACTION_getState = 19;
        /**
         * Code 1 is the lowest user code Binder permits, so open takes the first slot.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_pauseDeposit = 74;
        static final int TRANSACTION_readCashCounts = 75;
        static final int TRANSACTION_release = 6;
        static final int TRANSACTION_removeDataListener = 24;
        static final int TRANSACTION_removeDirectIOListener = 25;
        static final int TRANSACTION_removeStatusUpdateListener = 23;
        static final int TRANSACTION_resetStatistics = 76;
        static final int TRANSACTION_retrieveStatistics = 77;
        static final int TRANSACTION_setAsyncMode = 78;
        static final int TRANSACTION_setCurrencyCode = 79;
        static final int TRANSACTION_setCurrentExit = 80;
        static final int TRANSACTION_setCurrentService = 81;
        static final int TRANSACTION_setDataEventEnabled = 82;
        static final int TRANSACTION_setDeviceEnabled = 12;
        static final int TRANSACTION_setFreezeEvents = 16;
        static final int TRANSACTION_setPowerNotify = 83;
        static final int TRANSACTION_setRealTimeDataEnabled = 84;
        static final int TRANSACTION_updateFirmware = 85;
        static final int TRANSACTION_updateStatistics = 86;
        /**
         * Holds the same text that the token writes, enforceInterface checks, and attachInterface
         * and getInterfaceDescriptor use as literals; all of these must stay identical, or token
         * checks and local lookups stop matching.
         */
        private static final String DESCRIPTOR = "com.hp.android.possdk.ICashChanger";

        /**
         * attachInterface makes queryLocalInterface return this object for the descriptor, which
         * is how asInterface finds it in the same process.
         */
        public Stub()
        {
            attachInterface(this, "com.hp.android.possdk.ICashChanger");
        }
        /**
         * Client-side wrapper around a remote binder: each interface method is turned into one
         * synchronous transact call and its reply is decoded back into a return value or into the
         * caller's arrays.
         */
        private static class Proxy
            implements ICashChanger
        {

            /**
             * Returns the wrapped remote binder, so handing a Proxy to asInterface again yields
             * another Proxy over the same binder.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Code 66: sends the id and one string and reads back only the exception header.
             */
            public void adjustCashCounts(int id, String cashCounts)
                throws RemoteException
            {
                // parcel carries the request and reply receives the answer. Both come from the
                // shared pool and must not be used after recycle.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The token goes first because the stub's enforceInterface reads it before any
                    // argument.
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(cashCounts);
                    // A flags value of 0 makes the call synchronous: transact returns only after
                    // the service has filled the reply.
                    mRemote.transact(TRANSACTION_adjustCashCounts, parcel, reply, 0);
                    // readException rethrows any exception the service side recorded, so a failure
                    // inside the remote call surfaces here in the caller's thread.
                    reply.readException();
                }
                finally
                {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 21: the listener travels as its binder, or as a null binder when the listener
             * is null.
             */
            public void addDataListener(int id, IDataListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    // Sending the listener's binder lets the service reach it later through its
                    // own proxy in the other process.
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_addDataListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 22: same layout as addDataListener, id followed by the listener's binder.
             */
            public void addDirectIOListener(int id, IDirectIOListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_addDirectIOListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 20: id and status update listener binder, with a null binder for a null
             * listener.
             */
            public void addStatusUpdateListener(int id, IStatusUpdateListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_addStatusUpdateListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 67: the request holds only the token and the id.
             */
            public void beginDeposit(int id)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_beginDeposit, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 5: sends the id and then the level, the order in which the stub reads them.
             */
            public void checkHealth(int id, int level)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(level);
                    mRemote.transact(TRANSACTION_checkHealth, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 3: the id and the timeout are written as two ints in this order.
             */
            public void claim(int id, int timeout)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(timeout);
                    mRemote.transact(TRANSACTION_claim, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 68: id-only request with no result.
             */
            public void clearInput(int id)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_clearInput, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 2: id-only request; the reply carries only the exception header.
             */
            public void close(int id)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_close, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 69: the file name travels in, and the array comes back filled by the service.
             */
            public void compareFirmwareVersion(int id, String firmwareFileName, int result[])
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(firmwareFileName);
                    // only the array length is sent; the service fills it in
                    if(result == null)
                        parcel.writeInt(-1);
                    else
                        parcel.writeInt(result.length);
                    mRemote.transact(TRANSACTION_compareFirmwareVersion, parcel, reply, 0);
                    reply.readException();
                    // readIntArray copies the returned elements into the caller's existing array
                    // rather than creating a new one, which is how the result reaches the caller.
                    reply.readIntArray(result);
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 4: the int array and the optional SObjectExt are sent, and the service's
             * versions of both are read back into the caller's own objects.
             */
            public void directIO(int id, int command, int data[], SObjectExt ext)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(command);
                    // writeIntArray writes -1 for a null array and otherwise the length followed
                    // by the elements.
                    parcel.writeIntArray(data);
                    if(ext != null)
                    {
                        // The 1 marks that an object follows; the stub reads this flag before
                        // deciding whether to rebuild the object.
                        parcel.writeInt(1);
                        // Flags 0 here, while the stub writes its copy back with
                        // PARCELABLE_WRITE_RETURN_VALUE.
                        ext.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_directIO, parcel, reply, 0);
                    reply.readException();
                    // The returned array is copied into the caller's own array, so the caller sees
                    // what the service wrote.
                    reply.readIntArray(data);
                    // A nonzero flag means the service sent the object back; it is decoded into
                    // the caller's existing instance, which works only if readFromParcel reads
                    // fields in the order writeToParcel writes them.
                    if(reply.readInt() != 0)
                        ext.readFromParcel(reply);
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 70: sends the id and one string; void result.
             */
            public void dispenseCash(int id, String cashCounts)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(cashCounts);
                    mRemote.transact(TRANSACTION_dispenseCash, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 71: sends the id and the amount as two ints.
             */
            public void dispenseChange(int id, int amount)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(amount);
                    mRemote.transact(TRANSACTION_dispenseChange, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 72: sends the id and an int action.
             */
            public void endDeposit(int id, int action)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(action);
                    mRemote.transact(TRANSACTION_endDeposit, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 73: id-only request with no result.
             */
            public void fixDeposit(int id)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_fixDeposit, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 33: reads one int and maps it to a boolean.
             */
            public boolean getAsyncMode(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getAsyncMode, parcel, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true; the stub writes 1 or 0.
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 51: returns the int from the reply unchanged.
             */
            public int getAsyncResultCode(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getAsyncResultCode, parcel, reply, 0);
                    reply.readException();
                    // The result is read only after readException, because the exception header
                    // comes first in the reply.
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 52: same shape as getAsyncResultCode, one int back.
             */
            public int getAsyncResultCodeExtended(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getAsyncResultCodeExtended, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 34: boolean result decoded from one int.
             */
            public boolean getCapCompareFirmwareVersion(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapCompareFirmwareVersion, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 35: boolean result decoded with a nonzero test.
             */
            public boolean getCapDeposit(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapDeposit, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 36: boolean result read after the exception header.
             */
            public boolean getCapDepositDataEvent(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapDepositDataEvent, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 37: one int in, boolean out.
             */
            public boolean getCapDiscrepancy(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapDiscrepancy, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 38: boolean result from one int.
             */
            public boolean getCapEmptySensor(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapEmptySensor, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 39: boolean result; 0 means false.
             */
            public boolean getCapFullSensor(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapFullSensor, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 40: boolean result decoded from the reply.
             */
            public boolean getCapJamSensor(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapJamSensor, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 41: boolean result from a single int.
             */
            public boolean getCapNearEmptySensor(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapNearEmptySensor, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 42: boolean result, any nonzero value is true.
             */
            public boolean getCapNearFullSensor(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapNearFullSensor, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 43: boolean result read after readException.
             */
            public boolean getCapPauseDeposit(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapPauseDeposit, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 53: returns an int rather than a boolean, unlike the neighbouring capability
             * queries.
             */
            public int getCapPowerReporting(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapPowerReporting, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 44: boolean result from one int.
             */
            public boolean getCapRealTimeData(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapRealTimeData, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 45: boolean result decoded with a nonzero test.
             */
            public boolean getCapRepayDeposit(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapRepayDeposit, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 46: boolean result from the reply.
             */
            public boolean getCapStatisticsReporting(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapStatisticsReporting, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 47: boolean result; one int in the reply after the header.
             */
            public boolean getCapUpdateFirmware(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapUpdateFirmware, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 48: boolean result from one int.
             */
            public boolean getCapUpdateStatistics(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapUpdateStatistics, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 7: reads one string, which may be null if the service returned null.
             */
            public String getCheckHealthText(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCheckHealthText, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 8: boolean result decoded from one int.
             */
            public boolean getClaimed(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getClaimed, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 26: returns the string from the reply.
             */
            public String getCurrencyCashList(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCurrencyCashList, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 27: string result; pairs with setCurrencyCode on code 79.
             */
            public String getCurrencyCode(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCurrencyCode, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 28: string result read after the exception header.
             */
            public String getCurrencyCodeList(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCurrencyCodeList, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 54: int result; pairs with setCurrentExit on code 80.
             */
            public int getCurrentExit(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCurrentExit, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 55: int result; pairs with setCurrentService on code 81.
             */
            public int getCurrentService(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getCurrentService, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 56: returns the int from the reply.
             */
            public int getDataCount(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDataCount, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 49: boolean result; pairs with setDataEventEnabled on code 82.
             */
            public boolean getDataEventEnabled(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDataEventEnabled, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 57: returns one int.
             */
            public int getDepositAmount(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDepositAmount, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 29: returns one string.
             */
            public String getDepositCashList(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDepositCashList, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 30: string result, possibly null.
             */
            public String getDepositCodeList(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDepositCodeList, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 31: string result read with readString.
             */
            public String getDepositCounts(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDepositCounts, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 58: int result.
             */
            public int getDepositStatus(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDepositStatus, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 9: string result.
             */
            public String getDeviceControlDescription(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceControlDescription, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 10: int result.
             */
            public int getDeviceControlVersion(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceControlVersion, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 11: boolean result; pairs with setDeviceEnabled on code 12.
             */
            public boolean getDeviceEnabled(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceEnabled, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 59: int result.
             */
            public int getDeviceExits(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceExits, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 13: string result.
             */
            public String getDeviceServiceDescription(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceServiceDescription, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 14: int result.
             */
            public int getDeviceServiceVersion(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceServiceVersion, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 60: int result.
             */
            public int getDeviceStatus(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getDeviceStatus, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 32: string result.
             */
            public String getExitCashList(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getExitCashList, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 15: boolean result; pairs with setFreezeEvents on code 16.
             */
            public boolean getFreezeEvents(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getFreezeEvents, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 61: int result.
             */
            public int getFullStatus(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getFullStatus, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Answered locally without a transaction; the string must match the one the stub
             * enforces.
             */
            public String getInterfaceDescriptor()
            {
                return "com.hp.android.possdk.ICashChanger";
            }

            /**
             * Code 17: string result.
             */
            public String getPhysicalDeviceDescription(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getPhysicalDeviceDescription, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 18: string result.
             */
            public String getPhysicalDeviceName(int id)
                throws RemoteException
            {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getPhysicalDeviceName, parcel, reply, 0);
                    reply.readException();
                    s = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return s;
            }

            /**
             * Code 62: int result; pairs with setPowerNotify on code 83.
             */
            public int getPowerNotify(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getPowerNotify, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 63: int result.
             */
            public int getPowerState(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getPowerState, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 50: boolean result; pairs with setRealTimeDataEnabled on code 84.
             */
            public boolean getRealTimeDataEnabled(int id)
                throws RemoteException
            {
                boolean result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getRealTimeDataEnabled, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Code 64: int result.
             */
            public int getServiceCount(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getServiceCount, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 65: int result.
             */
            public int getServiceIndex(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getServiceIndex, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 19: int result.
             */
            public int getState(int id)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_getState, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 1: sends the id, the name and six listener binders, then returns the int the
             * service produced.
             */
            public int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
                throws RemoteException
            {
                int j;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(logicalName);
                    // The six binders are written in a fixed order that the stub reads back
                    // position by position; swapping two would hand each listener to the wrong
                    // role, and a null listener becomes a null binder.
                    parcel.writeStrongBinder(dataListener != null ? dataListener.asBinder() : null);
                    parcel.writeStrongBinder(directIOListener != null ? directIOListener.asBinder() : null);
                    parcel.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
                    parcel.writeStrongBinder(statusUpdateListener != null ? statusUpdateListener.asBinder() : null);
                    parcel.writeStrongBinder(outputCompleteListener != null ? outputCompleteListener.asBinder() : null);
                    parcel.writeStrongBinder(transitionListener != null ? transitionListener.asBinder() : null);
                    mRemote.transact(TRANSACTION_open, parcel, reply, 0);
                    reply.readException();
                    j = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return j;
            }

            /**
             * Code 74: sends the id and an int control value.
             */
            public void pauseDeposit(int id, int control)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(control);
                    mRemote.transact(TRANSACTION_pauseDeposit, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 75: both arrays are sent with their contents, and the service's versions are
             * copied back into them after the call.
             */
            public void readCashCounts(int id, String cashCounts[], boolean flags[])
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStringArray(cashCounts);
                    parcel.writeBooleanArray(flags);
                    mRemote.transact(TRANSACTION_readCashCounts, parcel, reply, 0);
                    reply.readException();
                    // Strings are read back before booleans, the same order the stub writes them.
                    reply.readStringArray(cashCounts);
                    reply.readBooleanArray(flags);
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 6: id-only request with no result.
             */
            public void release(int id)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    mRemote.transact(TRANSACTION_release, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 24: id and data listener binder; counterpart of code 21.
             */
            public void removeDataListener(int id, IDataListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeDataListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 25: id and direct IO listener binder; counterpart of code 22.
             */
            public void removeDirectIOListener(int id, IDirectIOListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeDirectIOListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 23: id and status update listener binder; counterpart of code 20.
             */
            public void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeStatusUpdateListener, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 76: sends the id and one string.
             */
            public void resetStatistics(int id, String statistics)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(statistics);
                    mRemote.transact(TRANSACTION_resetStatistics, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 77: the string array is sent and then refilled from the reply, so the caller's
             * array holds what the service left in it.
             */
            public void retrieveStatistics(int id, String statistics[])
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeStringArray(statistics);
                    mRemote.transact(TRANSACTION_retrieveStatistics, parcel, reply, 0);
                    reply.readException();
                    reply.readStringArray(statistics);
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 78: the boolean goes as 1 or 0.
             */
            public void setAsyncMode(int id, boolean value)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setAsyncMode, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 79: sends the id and one string.
             */
            public void setCurrencyCode(int id, String currencyCode)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(currencyCode);
                    mRemote.transact(TRANSACTION_setCurrencyCode, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 80: sends the id and an int.
             */
            public void setCurrentExit(int id, int currentExit)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(currentExit);
                    mRemote.transact(TRANSACTION_setCurrentExit, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 81: sends the id and an int.
             */
            public void setCurrentService(int id, int currentService)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(currentService);
                    mRemote.transact(TRANSACTION_setCurrentService, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 82: boolean sent as 1 or 0.
             */
            public void setDataEventEnabled(int id, boolean value)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDataEventEnabled, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 12: boolean sent as 1 or 0.
             */
            public void setDeviceEnabled(int id, boolean value)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDeviceEnabled, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 16: boolean sent as 1 or 0.
             */
            public void setFreezeEvents(int id, boolean value)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setFreezeEvents, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 83: sends the id and an int.
             */
            public void setPowerNotify(int id, int powerNotify)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(powerNotify);
                    mRemote.transact(TRANSACTION_setPowerNotify, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 84: boolean sent as 1 or 0.
             */
            public void setRealTimeDataEnabled(int id, boolean value)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setRealTimeDataEnabled, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 85: sends the id and the file name string.
             */
            public void updateFirmware(int id, String firmwareFileName)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(firmwareFileName);
                    mRemote.transact(TRANSACTION_updateFirmware, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 86: sends the id and one string; the highest code in use.
             */
            public void updateStatistics(int id, String statistics)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.hp.android.possdk.ICashChanger");
                    parcel.writeInt(id);
                    parcel.writeString(statistics);
                    mRemote.transact(TRANSACTION_updateStatistics, parcel, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Set once by the constructor and used as the target of every transact call in this
             * class.
             */
            private IBinder mRemote;

            /**
             * Package-private; within this file, Stub.asInterface is the caller that creates a
             * Proxy.
             */
            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }
        }

    }

    /**
     * Code 60 on the wire: int in, int out.
     */
    public abstract int getDeviceStatus(int id)
        throws RemoteException;

    /**
     * Code 38: the service's boolean crosses as 1 or 0.
     */
    public abstract boolean getCapEmptySensor(int id)
        throws RemoteException;

    /**
     * Code 84: setter whose boolean crosses as an int.
     */
    public abstract void setRealTimeDataEnabled(int id, boolean value)
        throws RemoteException;

    /**
     * Code 13: string result.
     */
    public abstract String getDeviceServiceDescription(int id)
        throws RemoteException;

    /**
     * Code 36: boolean result.
     */
    public abstract boolean getCapDepositDataEvent(int id)
        throws RemoteException;

    /**
     * Code 49: boolean result.
     */
    public abstract boolean getDataEventEnabled(int id)
        throws RemoteException;

    /**
     * Code 59: int result.
     */
    public abstract int getDeviceExits(int id)
        throws RemoteException;

    /**
     * Code 23: the listener is matched, if at all, by the implementation.
     */
    public abstract void removeStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException;

    /**
     * Code 57: int result.
     */
    public abstract int getDepositAmount(int id)
        throws RemoteException;

    /**
     * Code 39: boolean result.
     */
    public abstract boolean getCapFullSensor(int id)
        throws RemoteException;

    /**
     * Code 29: string result.
     */
    public abstract String getDepositCashList(int id)
        throws RemoteException;

    /**
     * Code 55: int result.
     */
    public abstract int getCurrentService(int id)
        throws RemoteException;

    /**
     * Code 41: boolean result.
     */
    public abstract boolean getCapNearEmptySensor(int id)
        throws RemoteException;

    /**
     * Code 46: boolean result.
     */
    public abstract boolean getCapStatisticsReporting(int id)
        throws RemoteException;

    /**
     * Code 78: boolean setter.
     */
    public abstract void setAsyncMode(int id, boolean value)
        throws RemoteException;

    /**
     * Code 42: boolean result.
     */
    public abstract boolean getCapNearFullSensor(int id)
        throws RemoteException;

    /**
     * Code 86: string argument, no result.
     */
    public abstract void updateStatistics(int id, String statistics)
        throws RemoteException;

    /**
     * Code 79: string argument, no result.
     */
    public abstract void setCurrencyCode(int id, String currencyCode)
        throws RemoteException;

    /**
     * Code 7: string result, possibly null.
     */
    public abstract String getCheckHealthText(int id)
        throws RemoteException;

    /**
     * Code 16: boolean setter.
     */
    public abstract void setFreezeEvents(int id, boolean value)
        throws RemoteException;

    /**
     * Code 81: int argument, no result.
     */
    public abstract void setCurrentService(int id, int currentService)
        throws RemoteException;

    /**
     * Code 5: two ints in, nothing out.
     */
    public abstract void checkHealth(int id, int level)
        throws RemoteException;

    /**
     * Code 68: id only.
     */
    public abstract void clearInput(int id)
        throws RemoteException;

    /**
     * Code 85: string argument, no result.
     */
    public abstract void updateFirmware(int id, String firmwareFileName)
        throws RemoteException;

    /**
     * Code 9: string result.
     */
    public abstract String getDeviceControlDescription(int id)
        throws RemoteException;

    /**
     * Code 30: string result.
     */
    public abstract String getDepositCodeList(int id)
        throws RemoteException;

    /**
     * Code 28: string result.
     */
    public abstract String getCurrencyCodeList(int id)
        throws RemoteException;

    /**
     * Code 17: string result.
     */
    public abstract String getPhysicalDeviceDescription(int id)
        throws RemoteException;

    /**
     * Code 6: id only.
     */
    public abstract void release(int id)
        throws RemoteException;

    /**
     * Code 83: int argument, no result.
     */
    public abstract void setPowerNotify(int id, int powerNotify)
        throws RemoteException;

    /**
     * Code 54: int result.
     */
    public abstract int getCurrentExit(int id)
        throws RemoteException;

    /**
     * Code 4: data and ext are in-out, so implementations report back by changing them in place
     * rather than through a return value.
     */
    public abstract void directIO(int id, int command, int data[], SObjectExt ext)
        throws RemoteException;

    /**
     * Code 20: listener travels as a binder.
     */
    public abstract void addStatusUpdateListener(int id, IStatusUpdateListener listener)
        throws RemoteException;

    /**
     * Code 26: string result.
     */
    public abstract String getCurrencyCashList(int id)
        throws RemoteException;

    /**
     * Code 74: int argument, no result.
     */
    public abstract void pauseDeposit(int id, int control)
        throws RemoteException;

    /**
     * Code 82: boolean setter.
     */
    public abstract void setDataEventEnabled(int id, boolean value)
        throws RemoteException;

    /**
     * Code 12: boolean setter.
     */
    public abstract void setDeviceEnabled(int id, boolean value)
        throws RemoteException;

    /**
     * Code 3: id and timeout as two ints.
     */
    public abstract void claim(int id, int timeout)
        throws RemoteException;

    /**
     * Code 48: boolean result.
     */
    public abstract boolean getCapUpdateStatistics(int id)
        throws RemoteException;

    /**
     * Code 50: boolean result.
     */
    public abstract boolean getRealTimeDataEnabled(int id)
        throws RemoteException;

    /**
     * Code 25: listener travels as a binder.
     */
    public abstract void removeDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException;

    /**
     * Code 8: boolean result.
     */
    public abstract boolean getClaimed(int id)
        throws RemoteException;

    /**
     * Code 18: string result.
     */
    public abstract String getPhysicalDeviceName(int id)
        throws RemoteException;

    /**
     * Code 67: id only.
     */
    public abstract void beginDeposit(int id)
        throws RemoteException;

    /**
     * Code 75: both arrays are in-out; implementations report back by writing into them.
     */
    public abstract void readCashCounts(int id, String cashCounts[], boolean flags[])
        throws RemoteException;

    /**
     * Code 72: int argument, no result.
     */
    public abstract void endDeposit(int id, int action)
        throws RemoteException;

    /**
     * Code 63: int result.
     */
    public abstract int getPowerState(int id)
        throws RemoteException;

    /**
     * Code 19: int result.
     */
    public abstract int getState(int id)
        throws RemoteException;

    /**
     * Code 10: int result.
     */
    public abstract int getDeviceControlVersion(int id)
        throws RemoteException;

    /**
     * Code 77: the array is in-out; implementations report back by writing into it.
     */
    public abstract void retrieveStatistics(int id, String statistics[])
        throws RemoteException;

    /**
     * Code 56: int result.
     */
    public abstract int getDataCount(int id)
        throws RemoteException;

    /**
     * Code 58: int result.
     */
    public abstract int getDepositStatus(int id)
        throws RemoteException;

    /**
     * Code 51: int result.
     */
    public abstract int getAsyncResultCode(int id)
        throws RemoteException;

    /**
     * Code 24: listener travels as a binder.
     */
    public abstract void removeDataListener(int id, IDataListener listener)
        throws RemoteException;

    /**
     * Code 76: string argument, no result.
     */
    public abstract void resetStatistics(int id, String statistics)
        throws RemoteException;

    /**
     * Code 32: string result.
     */
    public abstract String getExitCashList(int id)
        throws RemoteException;

    /**
     * Code 66: string argument, no result.
     */
    public abstract void adjustCashCounts(int id, String cashCounts)
        throws RemoteException;

    /**
     * Code 64: int result.
     */
    public abstract int getServiceCount(int id)
        throws RemoteException;

    /**
     * Code 27: string result.
     */
    public abstract String getCurrencyCode(int id)
        throws RemoteException;

    /**
     * Code 40: boolean result.
     */
    public abstract boolean getCapJamSensor(int id)
        throws RemoteException;

    /**
     * Code 37: boolean result.
     */
    public abstract boolean getCapDiscrepancy(int id)
        throws RemoteException;

    /**
     * Code 73: id only.
     */
    public abstract void fixDeposit(int id)
        throws RemoteException;

    /**
     * Code 69: implementations store their answer in the supplied array, which the stub allocates
     * at the length the caller sent.
     */
    public abstract void compareFirmwareVersion(int id, String firmwareFileName, int result[])
        throws RemoteException;

    /**
     * Code 31: string result.
     */
    public abstract String getDepositCounts(int id)
        throws RemoteException;

    /**
     * Code 47: boolean result.
     */
    public abstract boolean getCapUpdateFirmware(int id)
        throws RemoteException;

    /**
     * Code 33: boolean result.
     */
    public abstract boolean getAsyncMode(int id)
        throws RemoteException;

    /**
     * Code 14: int result.
     */
    public abstract int getDeviceServiceVersion(int id)
        throws RemoteException;

    /**
     * Code 80: int argument, no result.
     */
    public abstract void setCurrentExit(int id, int currentExit)
        throws RemoteException;

    /**
     * Code 52: int result.
     */
    public abstract int getAsyncResultCodeExtended(int id)
        throws RemoteException;

    /**
     * Code 45: boolean result.
     */
    public abstract boolean getCapRepayDeposit(int id)
        throws RemoteException;

    /**
     * Code 15: boolean result.
     */
    public abstract boolean getFreezeEvents(int id)
        throws RemoteException;

    /**
     * Code 61: int result.
     */
    public abstract int getFullStatus(int id)
        throws RemoteException;

    /**
     * Code 35: boolean result.
     */
    public abstract boolean getCapDeposit(int id)
        throws RemoteException;

    /**
     * Code 62: int result.
     */
    public abstract int getPowerNotify(int id)
        throws RemoteException;

    /**
     * Code 1: the six listeners are passed as binders in a fixed order, and the int result goes
     * back to the caller.
     */
    public abstract int open(int id, String logicalName, IDataListener dataListener, IDirectIOListener directIOListener, IErrorListener errorListener, IStatusUpdateListener statusUpdateListener, IOutputCompleteListener outputCompleteListener, ITransitionListener transitionListener)
        throws RemoteException;

    /**
     * Code 2: id only.
     */
    public abstract void close(int id)
        throws RemoteException;

    /**
     * Code 70: string argument, no result.
     */
    public abstract void dispenseCash(int id, String cashCounts)
        throws RemoteException;

    /**
     * Code 22: listener travels as a binder.
     */
    public abstract void addDirectIOListener(int id, IDirectIOListener listener)
        throws RemoteException;

    /**
     * Code 43: boolean result.
     */
    public abstract boolean getCapPauseDeposit(int id)
        throws RemoteException;

    /**
     * Code 65: int result.
     */
    public abstract int getServiceIndex(int id)
        throws RemoteException;

    /**
     * Code 71: int argument, no result.
     */
    public abstract void dispenseChange(int id, int amount)
        throws RemoteException;

    /**
     * Code 21: listener travels as a binder.
     */
    public abstract void addDataListener(int id, IDataListener listener)
        throws RemoteException;

    /**
     * Code 34: boolean result.
     */
    public abstract boolean getCapCompareFirmwareVersion(int id)
        throws RemoteException;

    /**
     * Code 53: int result, unlike the boolean capability queries.
     */
    public abstract int getCapPowerReporting(int id)
        throws RemoteException;

    /**
     * Code 44: boolean result.
     */
    public abstract boolean getCapRealTimeData(int id)
        throws RemoteException;

    /**
     * Code 11: boolean result.
     */
    public abstract boolean getDeviceEnabled(int id)
        throws RemoteException;
}
