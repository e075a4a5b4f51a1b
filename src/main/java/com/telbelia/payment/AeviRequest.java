package com.telbelia.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleWrapper;

/**
 * Base of the requests sent to the payment application. The request travels in the intent as its
 * bundle, put under the name of its class, with its transaction type so that the request can be
 * read back from the result intent.
 */
public abstract class AeviRequest extends BundleWrapper {

    private static final String PACKAGE_NAME = AeviRequest.class.getPackage().getName();
    public static final String PAYMENT_REQUEST_ENTRY_POINT = PACKAGE_NAME + ".PAYMENT_REQUEST";
    public static final String PAYMENT_FLOW_MANAGER_ENTRY_POINT = PACKAGE_NAME + ".PAYMENT_FLOW_MANAGER";
    private static final String KEY_TRANSACTION_TYPE = PACKAGE_NAME + ".TRANSACTION_TYPE";

    protected AeviRequest() {
        super();
    }

    protected AeviRequest(Bundle bundle) {
        super(bundle);
    }

    public abstract TransactionType getTransactionType();

    /**
     * @return the intent that starts the payment application on this request
     */
    public Intent createIntent() {
        Intent intent = createPaymentRequestIntent();
        intent.putExtra(KEY_TRANSACTION_TYPE, getTransactionType().name());
        intent.putExtra(getClass().getName(), getBundle());
        return intent;
    }

    public Intent createIntent(Context context) {
        return createIntent();
    }

    public static Intent createPaymentRequestIntent() {
        return new Intent(PAYMENT_REQUEST_ENTRY_POINT);
    }

    public static Intent createPaymentFlowManagerIntent() {
        return new Intent(PAYMENT_FLOW_MANAGER_ENTRY_POINT);
    }

    /**
     * @return the request carried by the intent, or null when it names no transaction type or a type
     * that has no request class
     * @throws AeviRequestDataMissingException when the type is given but the request data is not
     */
    public static AeviRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        String type = intent != null ? intent.getStringExtra(KEY_TRANSACTION_TYPE) : null;
        if (type == null) {
            return null;
        }
        TransactionType transactionType;
        try {
            transactionType = TransactionType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (transactionType) {
            case PAYMENT:
                return PaymentRequest.fromIntent(intent);
            case REFUND:
                return RefundRequest.fromIntent(intent);
            case MOTO_PAYMENT:
                return MoToPaymentRequest.fromIntent(intent);
            case MOTO_REFUND:
                return MoToRefundRequest.fromIntent(intent);
            case REVERSAL:
                return ReversalRequest.fromIntent(intent);
            case PRE_AUTHORISATION:
                return PreAuthorisationRequest.fromIntent(intent);
            case TOKEN:
                return TokenRequest.fromIntent(intent);
            case RECEIPT:
                return ReceiptRequest.fromIntent(intent);
            default:
                return null;
        }
    }
}
