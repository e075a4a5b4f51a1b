package com.telbelia.payment;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;

/**
 * A single named transaction reference.
 * Common transaction reference codes can be found in {@link TransactionReferences}.
 */
public class TransactionReferenceCode extends BundleWrapper {

    /**
     * Constant names identify the name and value entries in this object's bundle.
     */
    private enum TransactionCodeOption {
        NAME,
        VALUE
    }

    /**
     * Creates a new transaction reference code from the specified name and value.
     *
     * @param name  the name of the transaction reference
     * @param value the value of the transaction reference. Can be null
     */
    protected TransactionReferenceCode(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        } else {
            BundleHelper.putString(getBundle(), TransactionCodeOption.NAME, name);
            BundleHelper.putString(getBundle(), TransactionCodeOption.VALUE, value);
        }
    }

    /**
     * The name of the transaction reference. Common transaction reference codes can be found in {@link TransactionReferences}.
     *
     * @return the transaction reference name
     */
    public String getName() {
        // The constructor rejects null names, so this is non-null.
        // TransactionReferences.getTransactionReferenceCode relies on that when it calls equals on
        // it.
        return BundleHelper.getString(getBundle(), TransactionCodeOption.NAME);
    }

    /**
     * The value of the transaction reference. Can be null.
     *
     * @return the transaction reference value
     */
    public String getValue() {
        return BundleHelper.getString(getBundle(), TransactionCodeOption.VALUE);
    }
}
