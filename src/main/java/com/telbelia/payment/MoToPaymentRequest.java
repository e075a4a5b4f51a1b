package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

public class MoToPaymentRequest extends FinancialRequest {

    private enum RequestOption {
        MOTO_REQUEST_TYPE
    }

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Construct a MOTO payment request
     *
     * @param amount The amount to request payment for.
     */
    public MoToPaymentRequest(BigDecimal amount) {
        super(amount);
    }

    private MoToPaymentRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Sets a MOTO request type.
     *
     * @param moToRequestType the MOTO request type
     * @return this object, to allow chaining of methods
     * @throws IllegalArgumentException if the request type is null
     */
    public MoToPaymentRequest setMoToRequestType(MoToRequestType moToRequestType) {
        if (moToRequestType == null) {
            throw new IllegalArgumentException("The MoToRequestType cannot be set to null");
        }
        // Stored as the constant's name and parsed back with valueOf, so renaming a
        // MoToRequestType constant breaks requests written under the old name.
        BundleHelper.putString(getBundle(), RequestOption.MOTO_REQUEST_TYPE, moToRequestType.toString());
        return this;
    }

    /**
     * Gets the preset MOTO request type
     *
     * @return MoToRequestType, or {@link MoToRequestType#NONE} if none was set
     */
    public MoToRequestType getMoToRequestType() {
        String type = BundleHelper.getString(getBundle(), RequestOption.MOTO_REQUEST_TYPE);
        // An absent or empty value reads as NONE. Any other string that matches no constant makes
        // valueOf throw IllegalArgumentException.
        if (type == null || type.isEmpty()) {
            return MoToRequestType.NONE;
        }
        return MoToRequestType.valueOf(type);
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_PAYMENT;
    }

    public static MoToPaymentRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // The class name is passed when reading the intent, so renaming or moving this class
        // changes that value.
        return new MoToPaymentRequest(BundleHelper.bundleFromIntent(intent, MoToPaymentRequest.class.getName()));
    }
}
