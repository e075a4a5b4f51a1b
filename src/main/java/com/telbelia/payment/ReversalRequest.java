package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * Represents a request asking to reverse a previous transaction.
 * The transaction references are required to identify the original transaction.
 */
public class ReversalRequest extends AeviRequest {

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    private enum RequestOption {
        /**
         * toString() of this constant is the bundle key, the same key string ReceiptRequest uses
         * for its references.
         */
        REFERENCE_NUMBERS
    }

    /**
     * Constructs a new instance with the specified transaction references.
     *
     * @param transactionReferences the transaction references to reverse
     */
    public ReversalRequest(TransactionReferences transactionReferences) {
        // Duplicates the check in setTransactionReferences; either way a null argument throws
        // before anything is stored.
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        setTransactionReferences(transactionReferences);
    }

    private ReversalRequest(Bundle bundle) {
        super(bundle);
    }

    public static ReversalRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new ReversalRequest(BundleHelper.bundleFromIntent(intent, ReversalRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.REVERSAL;
    }

    /**
     * Never null: the result is empty when the bundle has no references, for example a received
     * bundle that lacks the key.
     */
    public TransactionReferences getTransactionReferences() {
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    private ReversalRequest setTransactionReferences(TransactionReferences transactionReferences) {
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        // Stores a new Bundle built from the references, so later changes to the source object are
        // not reflected here.
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), transactionReferences.getBundle());
        return this;
    }
}
