/*
 * Base popup activity where one payment mode is entered, and the static decoder that turns its
 * result back into listener calls. The caller launches it through open or createIntent with
 * REQUEST_CODE_PAYMENT, passing the mode id, the amount due and an optional cap as extras, and
 * onCreate reads them back. A subclass ends through a finishWith or set method, which writes the
 * payment data into the launch intent under a result code. The caller's onActivityResult then
 * hands that to manageActivityResult, which dispatches on the code to PaymentAddedListener. A
 * payment identity travels as a JSON string and is reattached to each payment when it is decoded.
 */
package fr.zalritia.commons.popup.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementTicket;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link #onCreate(Bundle)} doit être appelé en première ligne afin de charger le mode de réglement concerné.
 */
public abstract class PopupAbstractPayBehavior extends RCPopupActivity {

    /**
     * These extra keys and result codes are shared by the methods that write a result and by
     * manageActivityResult, which reads it, so both sides must change together.
     */
    private static final String PAYMENT = "payment";
    private static final String REFUND = "refund";
    private static final String CONSO_ADVANTAGE = "conso_advantage";
    private static final String COMPLETE_WITH_RENDU = "complete_with_rendu";
    private static final int RESULT_CODE_ERROR = 132;
    private static final String ERROR_MSG = "error_msg";
    private static final String ERROR_TITLE = "error_title";
    private static final int RESULT_CODE_PAYMENT_ADDED = 541;
    private static final int RESULT_CODE_CONSO_ADVANTAGE_ADDED = 784;
    private static final String PAYMENT_ARRAYLIST = "payment_array";
    private static final int RESULT_CODE_LIST_PAYMENT_ADDED = 671;
    private static final int RESULT_CODE_LIST_PAYMENT_LITE_ADDED = 672;
    private static final int RESULT_CODE_LIST_PAYMENT_ADDED_ACT_REFUND = 673;
    /**
     * manageActivityResult ignores results carrying any other request code.
     */
    public static final int REQUEST_CODE_PAYMENT = 1125;
    private static final String PAYMENT_ID_REGLEMENT_MODE = "id_reglement_mode";
    public static final String DEVICE_UUID = "device_uuid";
    public static final String TO_PAY_AMT = "to_pay_amt";

    private static final String REGLEMENT_IDENTITY = "reglement_identity";


    protected ReglementMode reglementMode;
    /**
     * Stays null unless a subclass sets it. When set, every finishing method except the
     * loyalty-discount and error ones serializes it into the result.
     */
    protected ReglementIdentity reglementIdentity = null;

    protected BigDecimal toPayAmt;
    /**
     * The first of the mode's overpayment-refund modes. It stays null when that list is empty.
     */
    protected ReglementMode remboursementMode;

    /**
     * The amount travels as a double, so BigDecimal precision beyond a double is lost. A missing
     * cap is sent as an empty string, and onCreate applies a cap only when it parses above zero.
     */
    protected static Intent createIntent(Activity act, Class myClass,final ReglementMode xReglementMode, final BigDecimal toPayAmt)
    {
        Intent paymentIntent = new Intent(act, myClass);
        paymentIntent.putExtra("ref_reglement_mode", xReglementMode.getKeyValue());
        paymentIntent.putExtra(TO_PAY_AMT, toPayAmt.doubleValue());
        paymentIntent.putExtra("montant_max",xReglementMode.getMontantMaxForCurrentVente()!=null?xReglementMode.getMontantMaxForCurrentVente().toString():"");
        return paymentIntent;
    }
    /**
     * Only the amount is added here. The intent must already carry ref_reglement_mode because
     * onCreate reads it.
     */
    public static void open(Activity act, Intent activityLauchedIntent, final BigDecimal toPayAmt){
        activityLauchedIntent.putExtra(TO_PAY_AMT, toPayAmt.doubleValue());
        act.startActivityForResult(activityLauchedIntent, REQUEST_CODE_PAYMENT);
        act.overridePendingTransition(R.anim.slide_enter_from_top, 0);
    }

    public static void open(Activity act,final ReglementMode xReglementMode, final BigDecimal toPayAmt,Class myClass) {
        act.startActivityForResult(createIntent(act,myClass,xReglementMode,toPayAmt), REQUEST_CODE_PAYMENT);
        act.overridePendingTransition(R.anim.slide_enter_from_top, 0);
    }

    /**
     * Returns true only for REQUEST_CODE_PAYMENT together with one of the five handled result
     * codes. Any other pair returns false without touching the listener. Example: a back press
     * goes through close, which sets RESULT_OK, so this returns false.
     */
    public static boolean manageActivityResult(int requestCode, int resultCode, Intent data, PaymentAddedListener listener) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_CODE_ERROR) {
                listener.onError(data.getStringExtra(ERROR_MSG), data.getStringExtra(ERROR_TITLE));
                return true;
            } else if (resultCode == RESULT_CODE_PAYMENT_ADDED) {
                // A missing PAYMENT extra skips setReglementIdentity and reaches the listener as
                // null.
                Reglement reglement = data.getParcelableExtra(PAYMENT);
                boolean completeWithRendu = data.getBooleanExtra(COMPLETE_WITH_RENDU, false);
                if (reglement != null) {
                    setReglementIdentity(data, reglement);
                }
                listener.onPaymentAdded(reglement, completeWithRendu);
                return true;
            } else if (resultCode == RESULT_CODE_CONSO_ADVANTAGE_ADDED) {
                // A missing list skips the listener, so nothing is saved.
                ArrayList<ConsoAdvantage> remises = data.getParcelableArrayListExtra(CONSO_ADVANTAGE);
				if(remises != null) {
					listener.onConsosAdvantagesAdded(remises);
				}
                return true;
            } else if (resultCode == RESULT_CODE_LIST_PAYMENT_ADDED) {
                List<Reglement> payments = data.getParcelableArrayListExtra(PAYMENT_ARRAYLIST);
				if(payments != null) {
					for(Reglement reglement : payments){
						setReglementIdentity(data, reglement);
					}
					listener.onPaymentListAdded(payments);
				}
                return true;
            } else if (resultCode == RESULT_CODE_LIST_PAYMENT_LITE_ADDED) {
                // The lite path rebuilds full payments. Each ReglementLite amount and number
                // becomes a ReglementTicket through getCheqFromVal, in the mode whose id was sent
                // alongside. The id defaults to -1 when absent.
                Long reglementMode = data.getLongExtra(PAYMENT_ID_REGLEMENT_MODE, -1);
				List<ReglementLite> payments = data.getParcelableArrayListExtra(PAYMENT_ARRAYLIST);
				List<Reglement> payList = new ArrayList<>();
				if(payments != null) {
					for (ReglementLite currentPay : payments) {
						ReglementTicket paiement = ReglementUtils.getCheqFromVal(currentPay.getAmount(), currentPay.getNumero(), ReglementMode.get(reglementMode));
						setReglementIdentity(data, paiement);
						payList.add(paiement);
					}
					listener.onPaymentListAdded(payList);
				}
                return true;
            } else if (resultCode == RESULT_CODE_LIST_PAYMENT_ADDED_ACT_REFUND) {
                Reglement reglement = data.getParcelableExtra(PAYMENT);
                Reglement refund = data.getParcelableExtra(REFUND);
                setReglementIdentity(data, reglement);
                listener.onPaymentAddedAndActRefund(reglement, refund);
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the JSON again for each payment it is called with. Without the extra, the payment is
     * left unchanged. Malformed JSON is printed and otherwise ignored.
     */
    private static void setReglementIdentity(Intent data, Reglement reglement) {
        String json = data.getStringExtra(REGLEMENT_IDENTITY);
        if(json != null){
            try {
                reglement.setReglementIdentite(ReglementIdentity.fromJson(new JSONObject(json)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from inside the popup are also forwarded to the
        // after-payment completion process, after the default handling.
        CompleteNeedingAfterReglementProcess.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent parent = getIntent();
        Long id_reglement_mode = parent.getLongExtra("ref_reglement_mode", -1);
        reglementMode = ReglementMode.get(id_reglement_mode);
        BigDecimal montantMax = GetterUtil.getBigDecimal(parent.getStringExtra("montant_max"));
        // Only a cap strictly above zero overrides the mode's limit for the current sale. A zero
        // or empty cap leaves the mode unchanged.
        if(montantMax != null && montantMax.compareTo(BigDecimal.ZERO) > 0){
            reglementMode.setMontantMaxOnCurrentVente(montantMax);
        }
        // Read back from the double written by open or createIntent. It defaults to 0 when absent.
        toPayAmt = GetterUtil.getBigDecimal(parent.getDoubleExtra(TO_PAY_AMT, 0d));
        List<ReglementMode> remboursements = reglementMode.getModesRemboursementTropPercu();
        if(!remboursements.isEmpty()) {
            // A mode with several refund modes always uses the first one.
            remboursementMode = remboursements.get(0);
        }
    }

    protected void setReglementForFinish(Reglement payment) {
        setReglementForFinish(payment, false);
    }

    /**
     * Sets the result without finishing, so a subclass can close later, for example through
     * waitAndFinish.
     */
    protected void setReglementForFinish(Reglement payment, boolean completeWithRendu) {
        Intent parent = getIntent();
        // The result reuses the launch intent, so the original extras such as ref_reglement_mode
        // come back alongside it.
        parent.putExtra(PAYMENT, payment);
        parent.putExtra(COMPLETE_WITH_RENDU, completeWithRendu);
        if (reglementIdentity != null) {
            parent.putExtra(REGLEMENT_IDENTITY, reglementIdentity.toJson().toString());
        }
        setResult(RESULT_CODE_PAYMENT_ADDED, parent);
    }

    protected void setReglementAndRefund(Reglement payment, Reglement refund){
        Intent parent = getIntent();
        parent.putExtra(PAYMENT, payment);
        parent.putExtra(REFUND, refund);
        if (reglementIdentity != null) {
            parent.putExtra(REGLEMENT_IDENTITY, reglementIdentity.toJson().toString());
        }
        setResult(RESULT_CODE_LIST_PAYMENT_ADDED_ACT_REFUND, parent);
    }

    protected void finishWithPaymentAdded(Reglement payment) {
        finishWithPaymentAdded(payment, false);
    }

    protected void finishWithPaymentAdded(Reglement payment, boolean completeWithRendu) {
        setReglementForFinish(payment, completeWithRendu);
        finish();
    }

    protected void finishWithConsoAdvantageAdded(List<ConsoAdvantage> ftca) {
        Intent parent = getIntent();
        // The list is copied into an ArrayList, the type putParcelableArrayListExtra requires.
        parent.putParcelableArrayListExtra(CONSO_ADVANTAGE, new ArrayList<>(ftca));
        setResult(RESULT_CODE_CONSO_ADVANTAGE_ADDED, parent);
        finish();
    }

    protected void finishWithListPaymentAdded(List<? extends Reglement> payments) {
        Intent parent = getIntent();
        // The raw cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        parent.putParcelableArrayListExtra(PAYMENT_ARRAYLIST, (ArrayList) payments);
        if (reglementIdentity != null) {
            parent.putExtra(REGLEMENT_IDENTITY, reglementIdentity.toJson().toString());
        }
        setResult(RESULT_CODE_LIST_PAYMENT_ADDED, parent);
        finish();
    }

    protected void finishWithPaymentAddedAndActRefund(Reglement payment, Reglement refund) {
        setReglementAndRefund(payment, refund);
        finish();
    }

    protected void finishWithListPaymentAddedLite(List<ReglementLite> payments) {
        Intent parent = getIntent();
        parent.putParcelableArrayListExtra(PAYMENT_ARRAYLIST, (ArrayList) payments);
        // ReglementLite carries only an amount and a number, so the mode id is sent separately for
        // rebuilding on the receiving side.
        parent.putExtra(PAYMENT_ID_REGLEMENT_MODE, reglementMode.getKeyValue());
        if (reglementIdentity != null) {
            parent.putExtra(REGLEMENT_IDENTITY, reglementIdentity.toJson().toString());
        }
        setResult(RESULT_CODE_LIST_PAYMENT_LITE_ADDED, parent);
        finish();
    }

    protected void finishOnError(String message, String description) {
        Intent parent = getIntent();
        parent.putExtra(ERROR_MSG, message);
        parent.putExtra(ERROR_TITLE, description);
        setResult(RESULT_CODE_ERROR, parent);
        // Marketing animations with the payment trigger are checked only on the error and
        // no-payment exits, not on the successful ones.
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement, "PopupAbstractPayBehavior finishOnError");
        finish();
    }

    @Override
    public void finish() {
        // Every exit path goes through here, so all of them play the slide-to-top animation that
        // mirrors the entry slide used by open.
        super.finish();
        overridePendingTransition(0, R.anim.slide_exit_to_top);
    }

    protected void waitAndFinish() {
        waitAndFinish(1000);
    }

    /**
     * The finish is posted on the main looper after the delay, 1000 ms by default. An exception
     * raised while finishing is logged rather than thrown.
     */
    protected void waitAndFinish(int millis) {
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PopupAbstractPayBehavior.this.finish();
                } catch (Exception e) {
                    LMBLog.exception("Exception", e.getMessage(), e);
                }
            }
        }, millis);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back is treated like close, so it ends with RESULT_OK and no payment.
        close();
        return true;
    }

    protected void close() {
        Intent it = getIntent();
        // RESULT_OK is not one of the codes manageActivityResult handles, so the caller sees no
        // payment.
        setResult(RESULT_OK, it);
        finishNoPaymentAdded();
    }

    protected void finishNoPaymentAdded() {
		CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement, "PopupAbstractPayBehavior finishNoPaymentAdded()");
		finish();
    }
}
