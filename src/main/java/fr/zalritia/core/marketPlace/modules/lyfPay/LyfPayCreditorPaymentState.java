/*
 * Queries the state of one pending operation with a GET on creditorPaymentStates/<operationUuid>,
 * decoding the reply with the same convertListener as the payment requests, so pending, validated,
 * refused and failed outcomes reach the given PaymentListener.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;

public class LyfPayCreditorPaymentState extends LyfPayHttpRequest {

    private static String API_CREDITOR_PAYMENT_STATE = "/creditorPaymentStates";

    public LyfPayCreditorPaymentState(Context context, String operationUuid, LyfPayPaymentRequest.PaymentListener paymentListener) {
        super(API_CREDITOR_PAYMENT_STATE + "/"+operationUuid);
        setResponseListener(LyfPayPaymentRequest.convertListener(context, paymentListener));
    }

    public final void execute() {
        executeGet();
    }
}
