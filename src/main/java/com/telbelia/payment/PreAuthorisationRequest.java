package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * A payment pre-authorisation request.
 *
 */
public class PreAuthorisationRequest extends FinancialRequest {

    /**
     * POST_AUTH_TIPPING is stored as the string "true" rather than a boolean.
     */
    private enum RequestOption {
        POST_AUTH_TIPPING
    }

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Construct a PreAuthorisation request
     *
     * @param amount The amount to request payment for.
     */
    public PreAuthorisationRequest(BigDecimal amount) {
        super(amount);
    }

    private PreAuthorisationRequest(Bundle bundle) {
        super(bundle);
    }

    public static PreAuthorisationRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new PreAuthorisationRequest(BundleHelper.bundleFromIntent(intent, PreAuthorisationRequest.class.getName()));
    }

    /**
     * Indicate this Pre-Auth transaction should support and handle post auth tipping.
     */
    public void enablePostAuthTipping() {
        // This API has no way to switch tipping off again once it is enabled.
        BundleHelper.putString(getBundle(), RequestOption.POST_AUTH_TIPPING, String.valueOf(true));
    }

    /**
     * <p>
     * Indicate whether this Pre-Auth transaction supports and handles post auth tipping.
     * @return true if support post auth tipping
     * @see PreAuthorisationRequest#enablePostAuthTipping()
     */
    public boolean isPostAuthTippingEnabled() {
        String postAuthTippingValue = BundleHelper.getString(getBundle(), RequestOption.POST_AUTH_TIPPING);
        // Boolean.valueOf gives false for null, so an unset option reads as disabled. Any string
        // other than "true" (ignoring case) is also false.
        return Boolean.valueOf(postAuthTippingValue);
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PRE_AUTHORISATION;
    }
}
