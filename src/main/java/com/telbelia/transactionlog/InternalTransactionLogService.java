/*
 * Wraps a Binder log interface; the connection class creates its instances.
 */
package com.telbelia.transactionlog;

class InternalTransactionLogService extends TransactionLogService {
    InternalTransactionLogService(ITransactionLogService p_iTransactionLogService) {
        super(p_iTransactionLogService);
    }
}
