package com.sylavex;

/**
 * Progress of the operation held by an EmvTransaction (EmvTransaction.operationType).
 */
public final class TransactionState {

    /** Nothing done yet. */
    public static final int INITIAL = 0;

    private TransactionState() {
    }
}
