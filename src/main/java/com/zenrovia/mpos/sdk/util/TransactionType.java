package com.zenrovia.mpos.sdk.util;

import com.ixleria.mpos.domain.payment.MposTransactionType;

/**
 * Operation type between the SDK's API (a name: DEBIT, CREDIT, CANCEL) and the server model.
 */
public class TransactionType {

    /** The type of a name; DEBIT when there is none. */
    public static MposTransactionType transformMTransactionType(String in) {
        if (in != null) {
            for (MposTransactionType type : MposTransactionType.values()) {
                if (type.name().equalsIgnoreCase(in.trim())) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown operation type: " + in);
        }
        return MposTransactionType.DEBIT;
    }

    public static String transformMposTransactionType(MposTransactionType in) {
        return (in == null) ? null : in.name();
    }
}
