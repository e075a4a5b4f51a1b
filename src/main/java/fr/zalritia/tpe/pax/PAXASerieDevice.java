/*
 * Drives a built-in A-series terminal by handing each payment to an external app through an
 * Android activity request and turning the reply into handler calls. onStartActivity packs the
 * amount and currency into an intent started for result under a fixed request code. The hosting
 * activity must forward its onActivityResult here, where that code is matched and GLOBAL_STATUS is
 * mapped to success, error or cancel on getHandler(). The static check marks this device type
 * built-in when the hardware matches.
 */
package fr.zalritia.tpe.pax;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import org.json.JSONObject;

public class PAXASerieDevice extends PAXDevice {

    private static final String MESSAGE_TYPE_DEBIT = "Debit";
    private static final String MESSAGE_TYPE_DEBIT_DIFF = "Debit_Differed";
    private static final String MESSAGE_TYPE_REFUND = "Refund";
    private static final String MESSAGE_TYPE_REVERSAL = "Reversal";
    private static final String MESSAGE_TYPE_INITIAL_RESERVATION = "InitialReservation";
    private static final String MESSAGE_NAME = "PosRequest";
    private static final String SUB_MESSAGE_TYPE = "VAD";
    private static final String POS_CAPABILITIES = "110010";
    /**
     * Tags the request so that onActivityResult can tell this reply apart from other activity
     * results.
     */
    private static final int REQUEST_CODE = 8888;

    /**
     * Values the external app places in GLOBAL_STATUS. They are matched as strings, not as
     * numbers.
     */
    private static final String RESPONSE_SUCCESS = "1";
    private static final String RESPONSE_REFUSED = "2";
    private static final String RESPONSE_ABORTED = "3";
    private static final String RESPONSE_ERROR = "4";
    private static final String RESPONSE_UNKNOWN = "0";

    public PAXASerieDevice() {
        super(PaymentDeviceType.PAXASerie);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Adds the device family and protocol letter on top of the parent's fields. Any parent
        // value under the same key is overwritten.
        Utils.JSONUtils.put(json, "device_type", "PAX");
        Utils.JSONUtils.put(json, "protocole", "A");
        return json;
    }

    @Override
    protected void onStartActivity(Activity activity, PayCodes.PaymentOperation operation, long amount, Currency cur, String reference) {
        Log_Dev.d(PAXASerieDevice.class, "onStartActivity", "Appel de l'application netping de pax");
        // Only DEBIT is sent as a debit. Every other operation goes out as a refund.
        if(operation == PayCodes.PaymentOperation.DEBIT){
            Intent intent = new Intent("com.sylavex.android.REQUEST");
            intent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_DEBIT);
            // The long amount is sent unchanged as a decimal string, e.g. 1250 becomes "1250",
            // together with the currency's numeric code, decimal count and symbol.
            intent.putExtra("AMOUNT", String.valueOf(amount));
            intent.putExtra("CURRENCY_CODE", cur.codeInt);
            intent.putExtra("CURRENCY_FRACTION", cur.decimals);
            intent.putExtra("CURRENCY_ALPHA", cur.symbol);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }else {
            //PAYMENT_REFUND
            Intent intent = new Intent("com.sylavex.android.REQUEST");
            intent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_REFUND);
            intent.putExtra("AMOUNT", String.valueOf(amount));
            intent.putExtra("CURRENCY_CODE", cur.codeInt);
            intent.putExtra("CURRENCY_FRACTION", cur.decimals);
            intent.putExtra("CURRENCY_ALPHA", cur.symbol);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies with another request code are ignored, so the handler is never called for them.
        // A reply with no data is reported as a cancel or a generic error.
        if (data == null && requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                getHandler().cancel();
            } else {
                getHandler().error("Autre");
            }
            return;
        }
        // Replies with data are handled only for the matching request code, like the no-data case
        // above.
        if (data != null && requestCode == REQUEST_CODE) {
            Bundle extras = data.getExtras();
            // Every extra is logged before the status is read.
            for (String key : extras.keySet()){
                Object value = extras.get(key);
                Log_Dev.d(PAXASerieDevice.class, "PAXDevice", String.format("%s %s (%s)", key, String.valueOf(value), value == null ? "null" : value.getClass().getName()));
            }
            // A reply without GLOBAL_STATUS counts as a generic error, not as a cancel.
            String status = extras.getString("GLOBAL_STATUS");
            if (status == null) {
                getHandler().error("Autre");
                return;
            }

            // Statuses are compared as exact strings, so a value such as "01" does not match
            // RESPONSE_SUCCESS and falls to default.
            switch (status) {
                case RESPONSE_UNKNOWN:
                    getHandler().error("Erreur inconnue");
                    break;

                case RESPONSE_SUCCESS://Paynemt accepté
                    getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                    break;

                case RESPONSE_REFUSED://Paiment refusé
                    getHandler().error("Transaction refusée");
                    break;

                case RESPONSE_ABORTED://interruption du processus par l'utilisateur
                    getHandler().cancel();
                    break;

                case RESPONSE_ERROR://Problème interne au terminal de paiement
                    getHandler().error("Erreur pax");
                    break;

                // Any other status calls no handler method.
                default:
                    break;
            }
        }
    }


    /**
     * Marks PAXASerie as built-in when the hardware is recognised and the model name does not
     * start with E. PAXESerieDevice.check covers the E models, so at most one of the two applies.
     * PAXHolder.init must run first, because isPAX stays false until then. Any exception is logged
     * and swallowed, leaving the type unchanged.
     */
    public static void check(){
        try {
            boolean isPax = PAXHolder.getINSTANCE().isPAX();
            String model = Build.MODEL;
            Log_Dev.d(PAXASerieDevice.class, "check", "Appel de setBuiltIn : isPax = "+isPax+" && model = "+model);
            if(!Build.MODEL.startsWith("E") && isPax){
                PaymentDeviceType.PAXASerie.setBuiltIn(true, isPax);
                Log_Dev.i(PAXASerieDevice.class, "check", "Initialisation du terminal PAX, série Axxx");
            }

        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log_Dev.d(PAXASerieDevice.class, "check", "Erreur lors du check de PAX : "+msg);
        }
    }

}
