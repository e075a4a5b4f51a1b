/*
 * Checks whether a scanned barcode can pay the current document with one given payment mode, and
 * starts the matching flow. check resolves the mode; tryPaiementFor launches an Alipay/WeChat
 * device operation, a Prosodie gift-card check followed by a device operation, or ticket
 * validation, and otherwise check reports onNoMethodFound. Both device flows use
 * mOperationListener. It turns a successful OperationResult into a Reglement through an abstract
 * factory and passes it to endOnSuccess, which plays a sound, shows a popup and hands the
 * Reglement to the ProcessListener. The document's amount due is read once, in the constructor,
 * and is reused by both device flows.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.AddReglementsListeners;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.model.payment.reglements.ReglementTicket;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.json.JSONObject;

public class ReglementRecognizerProcess
{

	private Activity activity;
	private ProcessListener listener;
	private String codeBarre;
	private Long idReglementMode;

	/**
	 * Set by tryPaiementFor, even to null when the id is unknown; the success paths and the
	 * Prosodie callbacks read it later.
	 */
	private ReglementMode reglementMode;
    private LMDocument doc;
    /**
     * Snapshot of the amount due at construction time; it is not refreshed if the document changes
     * while a device operation runs.
     */
    private BigDecimal toPayValue;

	public ReglementRecognizerProcess(Activity activity, ProcessListener listener, String codeBarre, Long idReglementMode) {
		this.activity = activity;
		this.listener = listener;
		this.codeBarre = codeBarre;
		this.idReglementMode = idReglementMode;

        // The document and its amount due are captured here once, so the process must be built
        // after the document to pay is current.
        doc = DocHolder.getInstance().getCurrentDoc();
        toPayValue = doc.getToPayValue();
	}

	/**
	 * idReglementMode must not be null, since it is unboxed to long for tryPaiementFor. A true
	 * result only means a flow was started; its outcome reaches the listener later through
	 * onPaymentToAdd, onFailed or onNeedPaymentDevice.
	 */
	public void check()
	{
		if (tryPaiementFor(idReglementMode)){
			return;
		}
		listener.onNoMethodFound();
	}

	/**
	 * Returns true only when a flow was launched. It returns false for an unknown mode, for a type
	 * this class does not handle, for an unsupported operator, and for a ticket code that is badly
	 * formatted.
	 */
	private boolean tryPaiementFor(long idMode){

		ReglementMode mode = ReglementMode.get(idMode);
		this.reglementMode = mode;
		if (mode == null){
			Log_Dev.reglement.e(ReglementRecognizerProcess.class, "tryPaiementFor", "erreur dans l'envoie des donnée depuis LMB: le mode de reglement est null", false);
			return false;
		}
		ReglementsTypes reglementTypes = mode.getReglementType().getReglementTypes();
		Log_Dev.reglement.i(getClass(), "tryPaiementFor", "Tentative de reconnaissance de reglement : type : " + reglementTypes.name());

		// Only the Alipay and WeChat operators are recognized; any other mobile-money operator
		// falls through to false.
		if (reglementTypes == ReglementsTypes.mm_entrant){
			ReglementParamsManager.MobileMoneyParamsManager reglementParamsManager = ((ReglementParamsManager.MobileMoneyParamsManager) mode.getReglementParamsManager());
			if (reglementParamsManager.getOperateur() == ReglementMobileMoney.Operateur.alipay || reglementParamsManager.getOperateur() == ReglementMobileMoney.Operateur.wechat){
				Log_Dev.reglement.i(ReglementRecognizerProcess.class, "tryPaiementFor", "Reconnaissance de "+reglementParamsManager.getOperateur().toString());
				actForAliOrWeChat(reglementParamsManager.getOperateur());
				return true;
			}
		}
		else if (reglementTypes == ReglementsTypes.kdo_carte_entrant){
			ReglementParamsManager.CarteCadeauParamsManager reglementParamsManager = ((ReglementParamsManager.CarteCadeauParamsManager) mode.getReglementParamsManager());
			if (reglementParamsManager.getOperateur() == ReglementCarteCadeau.Operateur.prosodie_demat){
				Log_Dev.reglement.i(ReglementRecognizerProcess.class, "tryPaiementFor", "Reconnaissance de prosodie");
				actForProsodie();
				return true;
			}
		}
		else if (reglementTypes == ReglementsTypes.tr_entrant
                || reglementTypes == ReglementsTypes.tr
                || reglementTypes == ReglementsTypes.kdo_chq_entrant){

			// For the ticket and gift-cheque types, the mode's manager is cast to TicketManager
			// and the raw barcode must pass its format check.
			ReglementsTypes.TicketManager reglementManager = (ReglementsTypes.TicketManager) mode.getReglementManager();
			Log_Dev.reglement.i(ReglementRecognizerProcess.class, "tryPaiementFor", "Reconnaissance reglement par ticket");
			if (reglementManager.isWellFormatted(codeBarre)) {
				actForReglementTicket();
				return true;
			}
		}

		return false;

	}

    //************************** Launching reglement methods **************************//


    private RCPaymentDevice getPaymentDevice(){
        // Prefers the favourite device and falls back to the first usable one. Null means no
        // device is available, and callers turn that into onNeedPaymentDevice.
        RCPaymentDevice paymentDevice = RCPaymentDevice.Utils.getFavori();
        if (paymentDevice == null){
            paymentDevice = RCPaymentDevice.Utils.getFirstUtilisable();
        }
        return paymentDevice;
    }



    /**
     * super.onResult runs first, so the base UI handling happens before the outcome is dispatched.
     * Subclasses only decide how a successful result becomes a Reglement. Any non-SUCCESS result
     * triggers the marketing check for the payment trigger and reports a failure whose detail is
     * the result's errorLabel.
     */
    private abstract class mOperationListener extends AddTPEProcess.DefaultUI
    {

        public mOperationListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onResult(OperationResult result) {
            super.onResult(result);

            if(result.type == OperationResult.Type.SUCCESS) {
                endOnSuccess(createReglement(reglementMode, result));
            } else {
                CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement, "Annulation de paiement");
                listener.onFailed(activity.getString(R.string.transac_aborted), result.errorLabel);
            }
        }

        abstract Reglement createReglement(ReglementMode mode, OperationResult result);
    }


    private void actForAliOrWeChat(final ReglementMobileMoney.Operateur operateur){

        LMBDevise devise = LMBDevise.getCurrentDevise();

        // The amount is rounded to the currency's decimals and made positive, then scaled to minor
        // units of the currency. For example, 12.345 due with 2 decimals becomes 12.35, which
        // becomes 1235.
        long c3Amount = toPayValue.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP).abs().movePointRight(devise.getNbDecimals()).longValue();

        // The device is looked up before anything is posted, so a missing device is reported at
        // once on the calling thread.
        RCPaymentDevice paymentDevice = getPaymentDevice();

        if (paymentDevice != null) {
            // The operation is posted to the main looper, so executeOperation and the listener it
            // gets run on the UI thread wherever this method was called from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    mOperationListener operationListener = new mOperationListener(activity) {
                        @Override
                        Reglement createReglement(ReglementMode mode, OperationResult result) {
                            // The amount recorded is the one the device returns in the result, not
                            // toPayValue. Signature and both tickets are stored first, then every
                            // result extra whose value is non-null.
                            Reglement reglement = new ReglementMobileMoney(mode, result.getNumeroOperation(), result.getMontant());
                            reglement.setExtra("signature", result.getSignature());
                            reglement.setExtra("ticket_client", result.getTicketClient());
                            reglement.setExtra("ticket_merchant", result.getTicketMerchant());
                            for(Map.Entry<String, String> extra : result.getExtras().entrySet()) {
                                if (extra.getValue() == null) continue;
                                reglement.setExtra(extra.getKey(), extra.getValue());
                            }
                            return reglement;
                        }
                    };

                    // The document's key value, as a string, is sent as the transaction id.
                    String transID = String.valueOf(DocHolder.getInstance().getCurrentDoc().getKeyValue());
                    // Any operator other than Alipay takes the WeChat branch. tryPaiementFor only
                    // calls this method for those two operators.
                    if (operateur == ReglementMobileMoney.Operateur.alipay){
                        paymentDevice.executeOperation(activity, operationListener, PaymentDevice.Operation.TransactionAlipay(PayCodes.PaymentOperation.DEBIT, VendeurHolder.getCurrentID(), c3Amount, devise.getRCCurrency(), transID, codeBarre));
                    }
                    else{
                        paymentDevice.executeOperation(activity, operationListener, PaymentDevice.Operation.TransactionWechat(PayCodes.PaymentOperation.DEBIT, VendeurHolder.getCurrentID(), c3Amount, devise.getRCCurrency(), transID, codeBarre));
                    }
                }
            });

        }else{
            listener.onNeedPaymentDevice();
        }
    }

    /**
     * Ticket validation and creation are delegated. ProcessListener.onFailed takes the message
     * first, so the arguments are swapped on the way through.
     */
    private void actForReglementTicket(){
        AddReglementsListeners.tryAddReglementTicket(activity, reglementMode, codeBarre, new AddReglementsListeners.AddTicketListener() {
            @Override
            public void onSuccess(ReglementTicket reglementToAdd) {
                endOnSuccess(reglementToAdd);
            }

            @Override
            public void onFailed(String titre, String message) {
                listener.onFailed(message, titre);
            }
        });
    }

    /**
     * Runs the pre-add checks with the absolute value of the document's remaining amount. The
     * device operation starts only if those checks end in onFinishWithReglementToAdd.
     */
    private void actForProsodie(){
        CheckBeforeAdding.checkAddReglement(activity, DocHolder.getInstance().getCurrentDoc(), reglementMode, DocHolder.getInstance().getCurrentDoc().getReglements().getToPayValue().abs(), onCompleteNeedingListener);
    }

    /**
     * Only onFinishWithReglementToAdd acts. The other callbacks are empty, so in those cases the
     * ProcessListener receives no callback at all.
     */
    CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {

        }

        @Override
        public void onFinishWithReglementToAdd() {
            LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();

            // Converts the amount to minor units the same way as the mobile-money path, but takes
            // the currency from DeviseHolder.
            long c3Amount = toPayValue.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP).abs().movePointRight(devise.getNbDecimals()).longValue();

            RCPaymentDevice paymentDevice = getPaymentDevice();

            if (paymentDevice != null) {
                paymentDevice.executeProsodieDemat(activity, new mOperationListener(activity) {
                    @Override
                    Reglement createReglement(ReglementMode mode, OperationResult result) {
                        // The gift-card payment is recorded for the captured toPayValue rather
                        // than an amount taken from the result.
                        Reglement reglement = new ReglementCarteCadeau(mode, result.getNumeroOperation(), toPayValue);

                        reglement.setExtra("signature", result.getSignature());
                        reglement.setExtra("ticket_client", result.getTicketClient());
                        reglement.setExtra("ticket_merchant", result.getTicketMerchant());
                        for(Map.Entry<String, String> extra : result.getExtras().entrySet()) {
                            if (extra.getValue() == null) continue;
                            reglement.setExtra(extra.getKey(), extra.getValue());
                        }
                        // Both extras maps are dumped only when tpe debug logging is on. A JSON
                        // conversion error is logged and does not stop the payment from being
                        // returned.
                        if (Log_Dev.tpe.d()){
                            try {
                                JSONObject resultExtra = Utils.JSONUtils.mapToJSON(result.getExtras());
                                JSONObject regExtra = Utils.JSONUtils.mapToJSON(reglement.getExtras());
                                Log_Dev.tpe.d(ReglementRecognizerProcess.this.getClass(),"-- createReglement",  resultExtra.toString() + "\r\n" + regExtra.toString());
                            }
                            catch (Exception e){
                                Log_Dev.tpe.d(ReglementRecognizerProcess.this.getClass(),"-- createReglement", e.getMessage());
                            }

                        }
                        return reglement;
                    }
                }, PayCodes.PaymentOperation.DEBIT, c3Amount, devise.getRCCurrency(), "0", VendeurHolder.getCurrentID(), codeBarre);
            }else{
                listener.onNeedPaymentDevice();
            }

        }

        @Override
        public void onNotFinished() {

        }

        @Override
        public void onFinishWithNothingToAdd() {

        }
    };

    /**
     * The popup is posted to the UI thread, but onPaymentToAdd is called right away on the current
     * thread, so the listener does not wait for the popup.
     */
    private void endOnSuccess(final Reglement reglement){
        TouchSoundsUtils.doSound(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String toShow = activity.getString(R.string.reglement_added, reglement.getLibelle());
                new ValidationPopup(activity, toShow, 1500).show();
            }
        });
        listener.onPaymentToAdd(reglement);
    }

	public interface ProcessListener
	{
		void onNoMethodFound();

		void onNeedPaymentDevice();

		void onPaymentToAdd(Reglement reglement);

		void onFailed(String message, String titre);
	}

}
