package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction references that uniquely identify an existing transaction.
 */
public class TransactionReferences {

    /**
     * Transaction code for the amount.
     */
    public static final String AMOUNT = "amount";

    /**
     * Transaction code for the currency.
     */
    public static final String CURRENCY = "currency";

    /**
     * Transaction code for the transaction type.
     */
    public static final String TRANSACTION_TYPE = "transaction_type";

    /**
     * Transaction code for the cardholder name.
     */
    public static final String CARDHOLDER_NAME = "cardholder_name";

    /**
     * Transaction code for the masked pan.
     */
    public static final String MASKED_PAN = "masked_pan";
    /**
     * Transaction code for the expiry date.
     */
    public static final String EXPIRY_DATE = "expiry_date";
    /**
     * Transaction code for the card entry type.
     */
    public static final String CARD_ENTRY_TYPE = "card_entry_type";
    /**
     * Transaction code for the card scheme.
     */
    public static final String CARD_SCHEME = "card_scheme";
    /**
     * Transaction code for service code.
     */
    public static final String SERVICE_CODE = "service_code";
    /**
     * A reference to use for future card payments.
     */
    public static final String CARD_TOKEN = "card_token";

    /**
     * Transaction reference to identify the transaction. Can be used for display purposes if given.
     */
    public static final String TRANSACTION_REFERENCE = "transaction_reference";

    /**
     * The receipt that came with the transaction, can be printed or displayed.
     */
    public static final String RECEIPT = "receipt";

    /**
     * A email Address to receive a receipt.
     */
    public static final String EMAIL = "email";

    /**
     * Order follows the source bundle's key iteration. Names are unique because they come from
     * bundle keys.
     */
    private List<TransactionReferenceCode> transactionReferenceCodes = new ArrayList<>();

    /**
     * Instances are created only through fromBundle, so every entry has a non-blank name and
     * value.
     */
    private TransactionReferences() {
    }

    /**
     * Gets the transaction codes that identify the transaction.
     *
     * @return the transaction codes, as an array, empty if none have been set
     */
    public TransactionReferenceCode[] getTransactionCodes() {
        // Returns a new array each call; reordering it leaves the list untouched, but the elements
        // are shared.
        return transactionReferenceCodes.toArray(new TransactionReferenceCode[transactionReferenceCodes.size()]);
    }

    /**
     * Gets the transaction reference code for a given transaction reference name. See {@link TransactionReferences} class for
     * common transaction reference codes.
     *
     * @param transactionReference the transaction reference to retrieve, e.g. {@link TransactionReferences#MASKED_PAN}
     * @return the transaction reference code object for the corresponding transaction reference, or null if it is not present
     */
    public TransactionReferenceCode getTransactionReferenceCode(String transactionReference) {
        // Case-sensitive linear scan. A null argument matches nothing and yields null.
        for (TransactionReferenceCode code : transactionReferenceCodes) {
            if (code.getName().equals(transactionReference)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Creates TransactionReferences from a Bundle. Only entries with a non-blank key and a non-blank string value are taken.
     * If the bundle is null the result won't contain any transaction codes.
     *
     * @param bundle the bundle from which to extract {@link TransactionReferences} information
     * @return an instance of {@link TransactionReferences}, empty if the bundle is null
     */
    public static TransactionReferences fromBundle(Bundle bundle) {

        TransactionReferences transactionReferences = new TransactionReferences();

        if (bundle == null) {
            return transactionReferences;
        } else {
            for (String key : bundle.keySet()) {
                // Bundle.getString returns null for non-string values, so nested bundles and other
                // types are skipped by the blank check.
                String value = bundle.getString(key);
                if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(key)) {
                    transactionReferences.transactionReferenceCodes.add(new TransactionReferenceCode(key, value));
                }
            }
        }

        return transactionReferences;
    }

    public Bundle getBundle() {
        // Builds a fresh bundle on every call. Feeding it back to fromBundle loses nothing,
        // because every stored value is non-blank.
        Bundle transactionCodeBundle = new Bundle();
        for (TransactionReferenceCode code : transactionReferenceCodes) {
            transactionCodeBundle.putString(code.getName(), code.getValue());
        }
        return transactionCodeBundle;
    }
}
