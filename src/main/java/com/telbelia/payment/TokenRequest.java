package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Represents a request from a merchant to tokenize the payment method.
 */
public class TokenRequest extends FinancialRequest {

    public static final Version COMPATIBILITY = new Version(2, 3, 0);

    /**
     * Constructs a new instance with the specified amount.
     *
     * @param amount the nominal amount for the request for a new card token
     */
    public TokenRequest(BigDecimal amount) {
        // The amount is nominal and is passed to FinancialRequest like any other amount.
        super(amount);
    }

    /**
     * Reached only through fromIntent, which supplies the bundle stored under this class's name.
     */
    private TokenRequest(Bundle bundle) {
        super(bundle);
    }

    public static TokenRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new TokenRequest(BundleHelper.bundleFromIntent(intent, TokenRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.TOKEN;
    }
}
