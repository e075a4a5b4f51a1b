/*
 * Turns the bound log service's binder into a service wrapper. Because it uses asInterface, both
 * in-process and remote binders work. The callback is passed through to the base class.
 */
package com.telbelia.transactionlog;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class TransactionLogServiceConnection extends AeviServiceConnection<TransactionLogService> {
    public TransactionLogServiceConnection(AeviServiceConnectionCallback p_iCallback) {
        super(p_iCallback);
    }

    @Override
    protected TransactionLogService createService(IBinder p_iServiceBinder) {
        ITransactionLogService l_iAidl = ITransactionLogService.Stub.asInterface(p_iServiceBinder);
        return new InternalTransactionLogService(l_iAidl);
    }
}
