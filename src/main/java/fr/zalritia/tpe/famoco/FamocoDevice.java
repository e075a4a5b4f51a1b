/*
 * Hands debit payments to an external Android payment app and turns its activity result into the
 * result held by getHandler(). startCheckAppairage succeeds only when that app's package is
 * installed. onStartActivity launches its POS activity with the amount. onActivityResult fills the
 * card number, card type, amount and a fixed set of extras before reporting success, or reports an
 * error for any other result code.
 */
package fr.zalritia.tpe.famoco;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

public class FamocoDevice extends PaymentDeviceOutter {

    public FamocoDevice() {
        super(PaymentDeviceType.FAMOCO);
    }

    @Override
    protected void startCheckAppairage(Runnable successRunnable, String appairageId) {
        // The pairing id is not used; the only check is whether the package is present, and
        // successRunnable runs only then.
        if (Utils.isPackageInstalled(RCTpe.getContext().getPackageManager(), "com.dejamobile.cbp.sps.app")) {
            successRunnable.run();
        } else {
            getHandler().error("L'application FAMOCO n'est pas installé sur l'appareil.");
        }
    }

    @Override
    protected void onStartActivity(Activity activity, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String numTpe) {
        // Only DEBIT is supported; every other operation reports an error without launching
        // anything.
        switch (paymentOperation){
            case DEBIT :
                Intent intent = new Intent();
                intent.setClassName("com.dejamobile.cbp.sps.app", "com.dejamobile.cbp.sps.app.POSActivity");
                intent.putExtra("Amount", montant);
                // Request code 5 is sent, but onActivityResult never checks requestCode.
                activity.startActivityForResult(intent, 5);
                break;
            default:
                getHandler().error("Fonctionnalité incompatible");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled activity, is reported as an
        // abandon.
        if(resultCode == Activity.RESULT_OK){
            getHandler().getResult().setNumeroCarte(get(data,"pan"));
            getHandler().getResult().setCardType(CardType.cardTypeFromAID(get(data,"aid"), CardType.cb));
            String amountStr = get(data,"amount");
            // The amount is set only when both the amount and currency extras are non-blank;
            // amountStr must then be a plain integer or Long.parseLong throws.
            if(!Utils.isBlank(amountStr)){
                String currency = get(data,"currency");
                if(!Utils.isBlank(currency)){
                    BigDecimal montant = PaymentDevice.montantFromMontantC3(Long.parseLong(amountStr), RCTpe.getCurrencyBySymbol(currency));
                    getHandler().getResult().setMontant(montant);
                }
            }
            // Keys absent from the Intent are stored as an empty string.
            addExtra(data, "authorized");
            addExtra(data, "terminalId");
            addExtra(data, "scheme");
            addExtra(data, "status");
            addExtra(data, "userId");
            addExtra(data, "merchantId");
            addExtra(data, "applicationLabel");
            addExtra(data, "date");
            addExtra(data, "mode");
            addExtra(data, "transactionId");
            addExtra(data, "currency");
            addExtra(data, "transactionType");
            addExtra(data, "authCode");
            addExtra(data, "authMode");
            addExtra(data, "receiptId");
            addExtra(data, "emv");
            getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
        } else {
            getHandler().error("Abandon");
        }
    }

    private void addExtra(Intent data, String key){
        getHandler().getResult().addExtra(key, get(data, key));
    }

    /**
     * Tries the serializable, string and parcelable extras in that order and returns the first
     * non-null one as text. A String extra is itself Serializable, so the first lookup normally
     * finds it. Returns an empty string when nothing is found or a lookup throws.
     */
    private static String get(Intent data, String key){
        try {
            Serializable serializable = data.getSerializableExtra(key);
            if(serializable != null ) {
                return String.valueOf(serializable);
            }
            String string = data.getStringExtra(key);
            if(string != null ){
                return string;
            }
            Parcelable parcelable = data.getParcelableExtra(key);
            if(parcelable != null){
                return String.valueOf(parcelable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
