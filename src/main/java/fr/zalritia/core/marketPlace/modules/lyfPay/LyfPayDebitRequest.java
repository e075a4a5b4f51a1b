/*
 * Builds the POST body of a debit request: the common amount, currency and references from
 * LyfPayPaymentRequest, plus the merchant as creditor, the identified customer as debtor and, when
 * ModuleLyfPay.acceptTRD() is true, a LUNCH_CARD eligible amount. Sending and reply decoding are
 * inherited, so outcomes arrive at the PaymentListener through convertListener.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyfPayDebitRequest extends LyfPayPaymentRequest {

    private static String API_REQUEST_PAYMENT = "/paymentRequests";

    private LyfPayClientIdentification identification;

    private static String TYPE = "type";
    private static String AMOUNT = "amount";
    private static String TECHNICAL_DATA = "technicalData";
    private static String ELIGIBLE_AMOUNTS = "eligibleAmounts";

    private static String TYPE_LUNCH_CARD = "LUNCH_CARD";

    public LyfPayDebitRequest(Context context, final String sourceId, LyfPayClientIdentification identification, BigDecimal amount, LMBDevise devise, PaymentListener listener) {
        super(context, API_REQUEST_PAYMENT, sourceId, amount, devise, listener);
        this.identification = identification;
    }

    @Override
    protected JSONObject getPost() {
        // Reuses the parent's body and keeps it in the shared post field, so creditor, debtor and
        // technical data are added to that same object.
        post = super.getPost();
        try {
            JSONObject creditor = new JSONObject();
            creditor.put("identificationType", CreaditorIdentificationType.POS_ID) ;
            creditor.put("identificationValue", ModuleLyfPay.getUuid());
            post.put("creditor", creditor) ;

            JSONObject debtor = new JSONObject() ;
            // Sends getLyfPayName() rather than the enum itself, so Alipay and WeChat go out under
            // the QR-code name.
            debtor.put("identificationType", identification.getType().getLyfPayName());
            debtor.put("identificationValue", identification.getValue());
            post.put("debtor", debtor) ;

            // The whole amount is declared eligible as LUNCH_CARD, in minor units: 12.50 with 2
            // decimals becomes 1250.
            if(ModuleLyfPay.acceptTRD()){
                JSONArray eligibleAmounts = new JSONArray();
                JSONObject eligibleAmount = new JSONObject();
                Utils.JSONUtils.put(eligibleAmount, TYPE, TYPE_LUNCH_CARD);
                Utils.JSONUtils.put(eligibleAmount, AMOUNT, amount.movePointRight(devise.getNbDecimals()).intValueExact());
                Utils.JSONUtils.put(eligibleAmounts, sortJSONObject(eligibleAmount));

                JSONObject technicalData = new JSONObject();
                Utils.JSONUtils.put(technicalData, ELIGIBLE_AMOUNTS, eligibleAmounts);
                Utils.JSONUtils.put(post, TECHNICAL_DATA, technicalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log_Dev.reglement.i(LyfPayDebitRequest.class, "getPost", post.toString());
        return post;
    }
}
