/*
 * Builds the POST body of a refund on the refundRequests path: the common amount and references
 * plus the transaction uuid, a fixed CANCELED_ORDER reason, and the merchant's point-of-sale id as
 * debtor. Sending and reply decoding come from LyfPayPaymentRequest.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

import org.json.JSONObject;

public class LyfPayRefundRequest extends LyfPayPaymentRequest {

    private static String API_REQUEST_PAYMENT = "/refundRequests";

    private String uuidTransaction;

    public LyfPayRefundRequest(Context context, String sourceId, String uuidTransaction, BigDecimal amount, LMBDevise devise, PaymentListener listener) {
        super(context, API_REQUEST_PAYMENT, sourceId, amount, devise, listener);
        this.uuidTransaction = uuidTransaction;
    }

    @Override
    protected JSONObject getPost() {
        try {
            post = super.getPost();

            // The merchant is the debtor here, the reverse of the debit body, where it is the
            // creditor.
            post.put("transactionUuid", uuidTransaction);
            post.put("reason", "CANCELED_ORDER");

            JSONObject debtor = new JSONObject() ;
            debtor.put("identificationType", CreaditorIdentificationType.POS_ID);
            debtor.put("identificationValue", ModuleLyfPay.getUuid());
            post.put("debtor", debtor) ;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return post;
    }

    public static class Refund{
        public String uuidTransaction;
        public BigDecimal maxRefund;
        public Reglement reglement;
    }
}
