/*
 * Base of the debit and refund requests: turns an amount and currency into a POST body, sends it,
 * and translates LyfPay replies into PaymentListener outcomes. Subclasses pass their path to the
 * constructor and extend getPost with their own fields, and execute is the entry point.
 * convertListener is also used by the state poll, so one decoding path serves the first request
 * and every later status check.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.JsonUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class LyfPayPaymentRequest extends LyfPayHttpRequest {

    public interface PaymentListener{
        void onFailed(String code);
        void onRefused();
        void onPending(String uuid);
        void onValidated(String uuid, HashMap<String, Object> map);
    }

    protected BigDecimal amount;
    protected LMBDevise devise;

    protected JSONObject post;
    protected String documentID;

    public LyfPayPaymentRequest(Context context, String api, String pDocumentID, BigDecimal amount, LMBDevise devise, PaymentListener listener) {
        super(api);
        documentID = pDocumentID;
        this.amount = amount;
        this.devise = devise;
        // The caller's listener is wrapped at construction, so replies are decoded by
        // convertListener before they reach it.
        setResponseListener(convertListener(context, listener));
    }

    private void executePost() {
        executePost(getPost());
        Log_Dev.reglement.i(getClass(), "executePost", getFinalUrl());
    }

    protected JSONObject getPost(){
        post = new JSONObject();

        try {
            // Amounts go out as integers in minor units: 9.90 with 2 decimals gives 990. An amount
            // with more decimals than the currency allows makes intValueExact throw, and the catch
            // leaves amount and every later key out.
            post.put("amount", amount.movePointRight(devise.getNbDecimals()).intValueExact());
            post.put("currency", devise.getSymbole()) ;
            post.put("externalOrderReference", documentID) ;
            // A new random reference on each getPost call, so each request differs even for the
            // same document.
            post.put("externalReference", java.util.UUID.randomUUID()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return post;
    }

    public final void execute() {
        executePost();
    }

    public static httpResponseListenerNew convertListener(final Context context, final PaymentListener paymentListener) {

        return new httpResponseListenerNew() {

            // Status and uuid live in this listener instance, so the last state seen still counts
            // when a later failure arrives.
            private Status status = null;
            private String uuid = null;

            @Override
            public void onFailed(int code, String message) {
                // A timeout after a PENDING state with a known uuid is reported as still pending,
                // so the process keeps polling; any other failure reaches the caller as the text
                // from getError.
                if(code == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.getErrorCode() && StringUtils.isNotBlank(uuid) && status == Status.PENDING){
                    paymentListener.onPending(uuid);
                } else {
                    Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "Creditor state failed code : " + code + " " + message);
                    String s = LyfPayPaymentRequest.getError(context, message);
                    paymentListener.onFailed(s);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                try {
                    JSONObject body = response.body;
                    // isNull is true for a missing key as well as a JSON null. In this branch only
                    // PENDING is handled; any other debtorStatus fails with an empty code.
                    if(!body.isNull("creditorPaymentState")){
                        JSONObject creditorPaymentState = body.getJSONObject("creditorPaymentState");
                        status = Status.valueOf(creditorPaymentState.getString("debtorStatus"));
                        uuid = creditorPaymentState.getString("uuid");
                        if(status == Status.PENDING){
                            paymentListener.onPending(uuid);
                        } else {
                            Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "creditorPaymentState : Statut non géré : "+body.toString());
                            paymentListener.onFailed("");
                        }
                    } else if(!body.isNull("bill")){
                        JSONObject bill = body.getJSONObject("bill");
                        // A bill ends the flow: VALIDATED hands over the bill uuid and the whole
                        // body as a map, REFUSED maps to onRefused, anything else fails.
                        Status billStatus = Status.valueOf(bill.getString("status"));
                        String billUuid = bill.getString("uuid");
                        if(billStatus == Status.VALIDATED){
                            paymentListener.onValidated(billUuid, JsonUtils.jsonToMap(body));
                        } else if(billStatus == Status.REFUSED) {
                            paymentListener.onRefused();
                        } else {
                            Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "bill : Statut non géré : "+body.toString());
                            paymentListener.onFailed("");
                        }
                    } else {
                        Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "HttpClient champs null");
                        paymentListener.onFailed("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.general.e(LyfPayPaymentRequest.class, "convertListener", e);
                    paymentListener.onFailed("");
                }
            }
        };
    }
}
