/*
 * Carries a MOTO refund amount in a bundle: callers build it from an amount, the receiver rebuilds
 * it with fromIntent, and getTransactionType marks it MOTO_REFUND.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

public class MoToRefundRequest extends FinancialRequest {

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    public MoToRefundRequest (BigDecimal amount) {
        super(amount);
    }
    private MoToRefundRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Rebuilds the request from the bundle that the intent holds under this class's name, using
     * the private bundle constructor.
     */
    public static MoToRefundRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new MoToRefundRequest(BundleHelper.bundleFromIntent(intent, MoToRefundRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_REFUND;
    }
}
