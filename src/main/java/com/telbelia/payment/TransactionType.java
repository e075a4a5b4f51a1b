package com.telbelia.payment;

/**
 * Describes the type of AeviRequests
 */
public enum TransactionType {
    /**
     * The transaction is a payment
     */
    PAYMENT,
    /**
     * The transaction is a refund
     */
    REFUND,
    /**
     * The transaction is a MOTO payment
     */
    MOTO_PAYMENT,
    /**
     * The transaction is a MOTO refund
     */
    MOTO_REFUND,
    /**
     * The transaction is a reversal of a previous transaction
     */
    REVERSAL,
    /**
     * The transaction is a pre-authorisation
     */
    PRE_AUTHORISATION,
    /**
     * The transaction is a completion
     */
    COMPLETION,
    /**
     * The transaction is a deposit
     */
    DEPOSIT,
    /**
     * The transaction is a tokenizing a card.
     */
    TOKEN,
    /**
     * The intention is to obtain a receipt.
     */
    RECEIPT
}
