package com.telbelia.payment;

/**
 * Encapsulates the transaction status codes that can possibly be returned by AeviRequests
 */
public enum TransactionStatus {
    /**
     * The transaction was approved
     */
    APPROVED,
    /**
     * The transaction was cancelled
     */
    CANCELLED,
    /**
     * The transaction was not approved
     */
    DECLINED,
    /**
     * The AeviRequest expired before it was fulfilled
     */
    TIMEOUT,
    /**
     * An error with the transaction occurred
     */
    ERROR

}
