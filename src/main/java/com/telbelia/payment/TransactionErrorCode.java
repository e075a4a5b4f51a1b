package com.telbelia.payment;

/**
 * Encapsulates the transaction error codes that can possibly be returned by AeviRequests.
 */
public enum TransactionErrorCode {
    /**
     * TransactionResult falls back to UNDEFINED, not NONE, when a result carries no code. A
     * missing code is therefore never reported as no error.
     */
    NONE /** No error has occured */,
    BUSY /** The target app is busy */,
    CURRENCY_NOT_SUPPORTED /** The currency specified in the request is not supported */,
    TRANSACTION_TYPE_NOT_SUPPORTED /** The TransactionType in the AeviRequest is not supported **/,
    NO_CONFIGURED_CURRENCIES /** The app has no currencies configured */,
    NO_DEFAULT_CURRENCY /** No default currency has been set up */,
    UNKNOWN_MERCHANT /** The merchant that triggered the transaction is not recognised */,
    MALFORMED_REQUEST /** The AeviRequest was malformed and so unable to be satisfied */,
    TRANSACTION_NOT_FOUND /** The referenced transaction was not found */,
    NON_REVERSAL_TRANSACTION /** The referenced transaction is not of a type valid for reversal **/,
    PERMISSION_FOR_REQUESTED_FUNCTION_NOT_GRANTED /** The permission corresponding to the request is not granted **/,
    TRANSACTIONS_NOT_SUPPORTED_WHILE_IN_INTEGRATED_MODE /** Transactions are not supported whilst the app is in Integrated Mode **/,
    /**
     * Value returned by TransactionResult.getTransactionErrorCode when no error code was stored.
     */
    UNDEFINED /** No specific error code is available **/,
    TRANSACTION_LIMIT_EXCEEDED /** The transaction limit has been exceeded **/,
    SIGNATURE_MISMATCH /** Signature of the request not valid **/,
    TRANSACTION_ABORTED_ABNORMALLY /** The transaction got aborted abnormally **/,
    REVERSAL_PENDING /** Reversal of a previous transaction is pending **/,
    BATCH_FULL /** The transaction batch is full **/,
    HOST_CONNECTION_FAILED /** Failed to connect to remote host **/,
    NOT_CONFIGURED /** Payment module is not configured **/
}
