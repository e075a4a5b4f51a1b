// Stand-in for com.sunmi.peripheral.printer.ILcdCallback (AIDL callback) of Sunmi's printer library (closed, not served by any registry).
package com.sunmi.peripheral.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILcdCallback extends IInterface {
    void onRunResult(boolean show) throws RemoteException;

    abstract class Stub extends Binder implements ILcdCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
