package com.zenrovia.mpos.sdk.util;

import com.ixleria.mpos.domain.payment.MposTransactionStatus;

/**
 * Transaction status between the server model and the SDK's API, where it is a label (the
 * status name).
 */
public class TransactionStatus {

    public static String transformMposTransactionStatus(MposTransactionStatus in) {
        return (in == null) ? null : in.name();
    }

    /** The status of a label; null for no label or an unknown one. */
    public static MposTransactionStatus transformMTransactionStatus(String in) {
        if (in == null) {
            return null;
        }
        for (MposTransactionStatus status : MposTransactionStatus.values()) {
            if (status.name().equalsIgnoreCase(in.trim())) {
                return status;
            }
        }
        return null;
    }
}
