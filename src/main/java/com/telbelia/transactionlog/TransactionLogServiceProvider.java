/*
 * Deprecated provider for the transaction log service. It supplies the intent, built by
 * getServiceIntent from the TransactionLogService class, and the connection that converts the
 * bound binder into that service wrapper.
 */
package com.telbelia.transactionlog;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

@Deprecated
public class TransactionLogServiceProvider extends AeviServiceProvider<TransactionLogService> {
    public TransactionLogServiceProvider(Context p_iContext) {
        super(p_iContext);
    }

    @Override
    protected Intent createIntent() {
        return getServiceIntent(context, TransactionLogService.class);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<TransactionLogService> p_iCallback) {
        return new TransactionLogServiceConnection(p_iCallback);
    }
}
