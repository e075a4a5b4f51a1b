/*
 * Pairs a merchant id with a merchant name as immutable values.
 */
package com.telbelia.payment;

/**
 * A merchant known to the payment application.
 */
public class MerchantInfo {

    private final String merchantId;
    private final String merchantName;

    public MerchantInfo(String merchantId, String merchantName) {
        this.merchantId = merchantId;
        this.merchantName = merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    @Override
    public String toString() {
        // Formats the name and then the id in parentheses, for example "Cafe (M1)". A null field
        // prints as "null".
        return merchantName + " (" + merchantId + ")";
    }
}
