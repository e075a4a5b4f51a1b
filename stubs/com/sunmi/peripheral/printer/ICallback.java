// Stand-in for com.sunmi.peripheral.printer.ICallback (AIDL callback) of Sunmi's printer library (closed, not served by any registry).
package com.sunmi.peripheral.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
