package com.telbelia.transactionlog;

import android.os.RemoteException;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;

/**
 * Wraps the binder interface so apps call log without touching the binder API.
 */
@Deprecated
public class TransactionLogService implements AeviService {
    public final static Version COMPATIBILITY = new Version(2, 0, 0);

    private final ITransactionLogService service;

    /**
     * Package-private: instances are built only inside this package, from a bound binder.
     */
    TransactionLogService(ITransactionLogService p_iTransactionLogService) {
        // A null binder is rejected here, so later log calls never meet a null service.
        if (p_iTransactionLogService == null) {
            throw new IllegalArgumentException("internal service must not be null");
        }

        this.service = p_iTransactionLogService;
    }

    /**
     * Logs a transaction reference and message
     * @param p_iRef a reference for this transaction
     * @param p_iMessage the message to be logged for the transaction
     * @throws RemoteException if the remote call fails
     */
    public void log(String p_iRef, String p_iMessage) throws RemoteException {
        // Blocks until the service returns, since the binder call is two-way.
        this.service.log(p_iRef, p_iMessage);
    }
}
