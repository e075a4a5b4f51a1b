/*
 * Turns a debit or refund into a financial request intent for an external payment activity and
 * launches it with startActivityForResult under the REQUEST code. onActivityResult then reads the
 * returned transaction result. It first joins the JSON text lines of any "receipt" reference into
 * the client ticket, then reports success on APPROVED or an error message chosen from the status
 * and error code. The handler from getHandler carries the result object and the context used for
 * strings. check flags the ALBERT device type as built in from the device model name, and
 * getPrinterJSON describes the fixed built-in printer.
 */
package fr.zalritia.tpe.albert;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.RefundRequest;
import com.telbelia.payment.TransactionErrorCode;
import com.telbelia.payment.TransactionReferenceCode;
import com.telbelia.payment.TransactionResult;
import com.telbelia.payment.TransactionStatus;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbertDevice extends PaymentDeviceOutter {

    /**
     * Absolute amount in major units, overwritten by each onStartActivity call before the request
     * is built from it.
     */
    private BigDecimal montant = BigDecimal.ZERO;

    public AlbertDevice() {
        super(PaymentDeviceType.ALBERT);
    }

    @Override
    protected void onStartActivity(Activity context, PayCodes.PaymentOperation op, long amount, Currency currency, String archive_id) {
        // The amount arrives in minor units and is divided by 10^decimals as a BigDecimal, so 1999
        // with 2 decimals becomes 19.99 and the fractional part is kept in the request.
        // Sign is dropped here; debit versus refund is carried by the request type chosen below,
        // never by the amount.
        this.montant = BigDecimal.valueOf(Math.abs(amount)).divide(BigDecimal.valueOf(Math.pow(10, currency.decimals)));

        FinancialRequest financialRequest;

        // Every operation other than DEBIT, whatever its value, is sent as a refund of the same
        // absolute amount.
        if(op == PayCodes.PaymentOperation.DEBIT){
            financialRequest = new PaymentRequest(montant);
        } else {
            financialRequest = new RefundRequest(montant);
        }
        // java.util.Currency.getInstance throws IllegalArgumentException for a symbol that is not
        // an ISO 4217 code; this line sits outside the try below, so that exception reaches the
        // caller instead of the handler.
        financialRequest.setCurrency(java.util.Currency.getInstance(currency.symbol));
        // The intent is built from the application context returned by RCTpe.getContext, while the
        // passed activity is used only to launch it.
        Intent intent = financialRequest.createIntent(RCTpe.getContext());

        // A launch failure is reported through the handler's error with a generic message rather
        // than thrown, so the caller always ends in the handler.
        try {
            ((Activity)context).startActivityForResult(intent, REQUEST);
        } catch (Exception e) {
            getHandler().error(getString(R.string.error_occur));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            TransactionResult transactionResult = TransactionResult.fromIntent(intent);

            for (TransactionReferenceCode transactionReferenceCode : transactionResult.getTransactionReferences().getTransactionCodes()) {
                // Each reference named "receipt" is parsed and overwrites the client ticket, so if
                // several are present the last one wins.
                if(transactionReferenceCode.getName().equals("receipt")){
                    String message = transactionReferenceCode.getValue();
                    try {
                        // The receipt must be a JSON array of objects with a "text" field;
                        // [{"text":"A"},{"text":"B"}] gives "A\nB\n". A parse error is only logged
                        // and the status below is still reported.
                        JSONArray ticketClient = new JSONArray(message);
                        String msg_impr = "";
                        for (int i=0; i<ticketClient.length() ; i++) {
                            msg_impr+= ticketClient.getJSONObject(i).getString("text")+"\n";
                        }
                        getHandler().getResult().setTicketClient(RCTpe.printTicket(msg_impr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The ticket is stored before the status is read, so a refused or cancelled
            // transaction can still carry a printed receipt.
            TransactionStatus status = transactionResult.getTransactionStatus();
            if (status == TransactionStatus.APPROVED) {
                getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
            } else {
                // sys_refused is the fallback message, replaced for TIMEOUT, CANCELLED or a
                // recognised error code.
                String msg = Utils.getString(getHandler().getContext(), R.string.sys_refused);
                if (status == TransactionStatus.TIMEOUT) {
                    msg = Utils.getString(getHandler().getContext(), R.string.session_timeout);
                } else if (status == TransactionStatus.CANCELLED) {
                    msg = Utils.getString(getHandler().getContext(), R.string.sys_canceled);
                } else {//DECLINED, ou ERROR => ce qui équivaut à une carte refusée, quel que soit la raison
                    TransactionErrorCode errorCode = transactionResult.getTransactionErrorCode();
                    // A null error code or one with no case below leaves the sys_refused message.
                    if (errorCode != null) {
                        switch (errorCode) {
                            case NO_CONFIGURED_CURRENCIES:
                                msg = Utils.getString(getHandler().getContext(), R.string.NO_CONFIGURED_CURRENCIES);
                                break;
                            case TRANSACTION_NOT_FOUND:
                                msg = Utils.getString(getHandler().getContext(), R.string.TRANSACTION_NOT_FOUND);
                                break;
                            case BUSY:
                                msg = Utils.getString(getHandler().getContext(), R.string.BUSY);
                                break;
                            case TRANSACTION_TYPE_NOT_SUPPORTED:
                                msg = Utils.getString(getHandler().getContext(), R.string.TRANSACTION_TYPE_NOT_SUPPORTED);
                                break;
                            case CURRENCY_NOT_SUPPORTED:
                                msg = Utils.getString(getHandler().getContext(), R.string.CURRENCY_NOT_SUPPORTED);
                                break;
                            case HOST_CONNECTION_FAILED:
                                msg = Utils.getString(getHandler().getContext(), R.string.HOST_CONNECTION_FAILED);
                                break;
                            case TRANSACTION_LIMIT_EXCEEDED:
                                msg = Utils.getString(getHandler().getContext(), R.string.TRANSACTION_LIMIT_EXCEEDED);
                                break;
                            case MALFORMED_REQUEST:
                                msg = Utils.getString(getHandler().getContext(), R.string.MALFORMED_REQUEST);
                                break;
                            case TRANSACTION_ABORTED_ABNORMALLY:
                                msg = Utils.getString(getHandler().getContext(), R.string.TRANSACTION_ABORTED_ABNORMALLY);
                                break;
                            case UNKNOWN_MERCHANT:
                                msg = Utils.getString(getHandler().getContext(), R.string.UNKNOWN_MERCHANT);
                                break;
                            case REVERSAL_PENDING:
                                msg = Utils.getString(getHandler().getContext(), R.string.REVERSAL_PENDING);
                                break;
                            case UNDEFINED:
                                msg = Utils.getString(getHandler().getContext(), R.string.UNDEFINED);
                                break;
                            case SIGNATURE_MISMATCH:
                                msg = Utils.getString(getHandler().getContext(), R.string.SIGNATURE_MISMATCH);
                                break;
                            case TRANSACTIONS_NOT_SUPPORTED_WHILE_IN_INTEGRATED_MODE:
                                msg = Utils.getString(getHandler().getContext(), R.string.TRANSACTIONS_NOT_SUPPORTED_WHILE_IN_INTEGRATED_MODE);
                                break;
                        }
                    }
                }
                // Exactly one error call is made for every non-approved status.
                getHandler().error(msg);
            }
        } else {
            getHandler().error(Utils.getString(getHandler().getContext(), R.string.error_occur));
        }
    }

    @Override
    public JSONObject getPrinterJSON() {
        JSONObject printer = new JSONObject();
        // Fixed keys and values that identify the built-in printer; no device state is read.
        Utils.JSONUtils.put(printer, "device_type", "printer_albert_device");
        Utils.JSONUtils.put(printer, "name", "Albert-printer:built-in");
        return printer;
    }

    /**
     * The second argument is true when the lowercased model name contains "albert", e.g. "Albert
     * XY" gives true and any other model gives false.
     */
    public static void check() {
        PaymentDeviceType.ALBERT.setBuiltIn(true, Build.MODEL.toLowerCase().contains("albert"));
    }

    @Override
    public boolean hasPrinter() {
        // Always true, so the built-in printer from getPrinterJSON is always offered.
        return true;
    }
}
