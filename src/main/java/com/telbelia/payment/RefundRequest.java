package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Represents a request to refund an amount.
 */
public class RefundRequest extends FinancialRequest {

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Constructs a new instance with the specified amount.
     *
     * @param amount the amount to refund
     */
    public RefundRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Reached only through fromIntent, which passes the bundle stored under this class's name in
     * the intent extras.
     */
    private RefundRequest(Bundle bundle) {
        super(bundle);
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.REFUND;
    }

    public static RefundRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new RefundRequest(BundleHelper.bundleFromIntent(intent, RefundRequest.class.getName()));
    }
}
