/*
 * Drives one LyfPay payment or refund to its final outcome and reports progress to a
 * PaymentProgressListener. A caller builds a LyfPayDebitProcess and calls startTransaction with
 * the customer identification, or a LyfPayRefundProcess and calls startCredit with the transaction
 * uuid; the subclass's start then sends the request. Replies come back through the single
 * PaymentRequestListener: a pending reply stores the operation uuid and schedules a state query
 * two seconds later, and each further pending reply schedules another, until a validated, refused
 * or failed outcome is forwarded.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;
import android.os.Handler;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.HashMap;

public class LyfPayPaymentProcess {

    protected String transactionUUID;
    protected LyfPayClientIdentification identification;

    public LyfPayPaymentProcess(Context context, LMDocument document, BigDecimal amt, LMBDevise devise, PaymentProgressListener listener) {
        this.context = context;
        this.amt = amt;
        this.devise = devise;
        this.listener = listener;
        this.document = document;
    }

    public interface PaymentProgressListener {
        void onFail(String error);
        void onRefused();
        void onPending();
        void onValidated(String uuid, HashMap<String, Object> map);
        void onStart();
    }

    protected Context context;
    protected BigDecimal amt;
    protected LMBDevise devise;
    protected LMDocument document;
    private String operationUuid;
    protected PaymentProgressListener listener;

    protected PaymentRequestListener paymentRequestListener = new PaymentRequestListener();

    /**
     * The identification is stored before start because the debit subclass reads it there; refunds
     * use startCredit instead.
     */
    public void startTransaction(Context context, LyfPayClientIdentification clientIdentification){
        this.identification = clientIdentification;
        start(context);
    }

    public void startCredit(Context context, String transactionUUID){
        this.transactionUUID = transactionUUID;
        start(context);
    }

    /**
     * The base start only signals onStart; sending is left to the subclasses, so a plain
     * LyfPayPaymentProcess contacts no server.
     */
    protected void start(Context context){
        listener.onStart();
    }

    /**
     * Built with the no-argument constructor, so delayed polls run on the looper of the thread
     * that created this object, and that thread must have one.
     */
    private Handler handler = new Handler();

    private void checkStatePaiement() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchPending();
            }
        }, 2000);
    }

    /**
     * Each poll uses a new state request bound to the same PaymentRequestListener, so its reply
     * loops back into onPending or a final outcome.
     */
    private void launchPending(){
        LyfPayCreditorPaymentState request = new LyfPayCreditorPaymentState(context, operationUuid, paymentRequestListener);
        request.executeGet();
    }

    private class PaymentRequestListener implements LyfPayPaymentRequest.PaymentListener{

        @Override
        public void onFailed(String code) {
            listener.onFail(code);
        }

        @Override
        public void onPending(String uuid) {
            // The uuid from the latest pending reply is kept so the next poll queries that
            // operation.
            operationUuid = uuid;
            listener.onPending();
            checkStatePaiement();
        }

        @Override
        public void onRefused() {
            listener.onRefused();
        }

        @Override
        public void onValidated(String uuid, HashMap<String, Object> map) {
            listener.onValidated(uuid, map);
        }
    }

    public static class LyfPayDebitProcess extends LyfPayPaymentProcess{

        public LyfPayDebitProcess(Context context, LMDocument document, BigDecimal amt, LMBDevise devise, PaymentProgressListener listener) {
            super(context, document, amt, devise, listener);
        }

        @Override
        protected void start(Context context) {
            super.start(context);
            // The document's uuid becomes externalOrderReference in the request body built by
            // LyfPayPaymentRequest.
            String documentID = document.getLmUuid();
            LyfPayDebitRequest paymentRequest = new LyfPayDebitRequest(context, documentID, identification, amt, devise, paymentRequestListener);
            paymentRequest.execute();
        }
    }

    public static class LyfPayRefundProcess extends LyfPayPaymentProcess{

        public LyfPayRefundProcess(Context context, LMDocument document, BigDecimal amt, LMBDevise devise, PaymentProgressListener listener) {
            super(context, document, amt, devise, listener);
        }

        @Override
        protected void start(Context context) {
            super.start(context);
            String documentID = document.getLmUuid();
            LyfPayRefundRequest paymentRequest = new LyfPayRefundRequest(context, documentID, transactionUUID, amt, devise, paymentRequestListener);
            paymentRequest.execute();
        }
    }

}
