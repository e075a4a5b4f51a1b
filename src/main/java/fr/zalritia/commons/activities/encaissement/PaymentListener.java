/*
 * Routes a chosen payment mode to the flow that records a payment, and cancels payments already on
 * a document. onClick stores the activity, document, amount due and callbacks in fields, then
 * hands the mode and this object to ReglementSelecterProcess; the launch methods are that
 * process's callbacks and read those fields. Most launch methods open a payment popup for the
 * stored amount. The others build Reglement objects here and give them to the
 * PaymentAddedListener. The nested Cancellation picks a subclass by payment type; device-backed
 * subclasses reverse the operation on a terminal or coin changer first, and call finishCancel only
 * when that succeeds.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.cheqTickets.PopupCheqTicketPaymentNew;
import fr.zalritia.commons.activities.encaissement.especes.MonnayeurOperation;
import fr.zalritia.commons.activities.encaissement.especes.PopupPaymentEspeceActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAvoirActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupCarteCadeauActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupLyfPayActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayCardActivityOld;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayChequeActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayDefaultActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayPorteMonnaieActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupGarvimexActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite.PopupPayCoupons;
import fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite.PopupPayFidelite;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiCheckChoicePopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.amProcess.AnimationMarketingVenteEffect;
import fr.zalritia.commons.process.reglement.ReglementSelecterProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementCashLess;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.core.model.payment.reglements.ReglementChequeRendu;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.garvimex.GarviMexDevice;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves one payment action at a time, because each onClick overwrites the shared
 * fields that the callbacks read.
 */
public class PaymentListener implements ReglementSelecterProcess.ReglementListener {
    protected Activity activity;
    protected PaymentAddedListener listener;
    protected LMDocument document;
    protected long idDevise;
    /**
     * Amount still due on the document, which can be negative. launchCardProcess may replace it
     * after a marketing advantage is applied, so later callbacks see the reduced value.
     */
    protected BigDecimal toPayValue;
    /**
     * Receives the list of card types when a mode offers more than one, so the caller can choose
     * one before the card popup opens.
     */
    protected ReglementSelecterProcess.AskCardTypeListener askCardTypeListener;

    /**
     * Must run before any callback below, since those read the fields set here. A second call
     * replaces the stored state for every later callback.
     */
    public void onClick(Activity activity, LMDocument document, BigDecimal toPayValue, ReglementMode reglementMode, long idDevise, PaymentAddedListener listener,ReglementSelecterProcess.AskCardTypeListener askCardTypeListener) {
        this.activity = activity;
        this.document = document;
        this.toPayValue = toPayValue;
        this.idDevise = idDevise;
        this.listener = listener;
        this.askCardTypeListener = askCardTypeListener;

        // The selector picks which launch method to invoke for this mode, passing this listener as
        // the target.
        new ReglementSelecterProcess(reglementMode, this);
    }

    @Override
    public void launchEspecePayment(ReglementMode reglementMode) {
        PopupPaymentEspeceActivity.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchChequePayment(ReglementMode reglementMode) {
        PopupPayChequeActivity.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchChequeTicketPayment(ReglementMode reglementMode) {
        PopupCheqTicketPaymentNew.open(activity, reglementMode, toPayValue);
    }

    /**
     * Multi-type variant: after the terminal check, card type selection is delegated to
     * askCardTypeListener instead of opening a popup here.
     */
    @Override
    public void launchCardProcess(ReglementMode reglementMode, List<CardType> cardTypes) {
        if(checkAcceptTPE(reglementMode)){
            askCardTypeListener.askCardType(reglementMode,cardTypes);
        }
    }

    /**
     * Single-type variant: runs the marketing payment-type effects before opening the card popup,
     * so a discount tied to card payment is reflected in the amount.
     */
    @Override
    public void launchCardProcess(ReglementMode reglementMode, CardType cardTypes) {
        if(checkAcceptTPE(reglementMode)){
            AnimationMarketingVenteEffect.checkPaymentTypeEffets(activity, reglementMode.getReglementTypeID(), new AMApplicationListener() {
                        @Override
                        public void onDone(AMApplicationResult result) {
                            // When an advantage was applied, the amount is re-read from the
                            // document held by DocHolder, because the value stored by onClick
                            // predates the discount.
                            if(result.advantageApplied){
                                toPayValue = DocHolder.getInstance().getCurrentDoc().getToPayValue();
                            }
                            // The favourite payment device is offered to the popup as the default
                            // terminal.
                            PopupPayCardActivityOld.open(activity, toPayValue, reglementMode, cardTypes, RCPaymentDevice.Utils.getFavori());
                        }
                    }
            );
        }
    }

    /**
     * Returns false only when the mode accepts connected payments, refuses disconnected ones, and
     * no usable payment device exists. For example, connected=true, disconnected=false and an
     * empty device list shows the configuration error and blocks the payment; if disconnected is
     * also true, it returns true even with no device.
     */
    private boolean checkAcceptTPE(ReglementMode reglementMode){
        boolean connecte = reglementMode.getAcceptConnecte();
        boolean deconnecte = reglementMode.getAcceptDeconnecte();
        boolean notFound = RCPaymentDevice.Utils.getPaymentDevicesUtilisables().isEmpty();
        if(connecte && (!deconnecte) && notFound){
            MessagePopupNice.show(activity,
                    CommonsCore.getResourceString(activity, R.string.erreur_config_payment_card),
                    CommonsCore.getResourceString(activity, R.string.error));
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void launchAvoirUseProcess(ReglementMode rm) {
        PopupAvoirActivity.open(activity, rm, toPayValue);
    }
    /**
     * Offers to generate a credit note for the amount due, capped by the mode's per-sale maximum
     * when one is set.
     */
    @Override
    public void launchAvoirGenerateProcess(ReglementMode reglementMode) {
        if(reglementMode.getMontantMaxForCurrentVente() != null){
            BigDecimal result;
            String text;
            // Compares against the absolute amount so a negative amount due is compared by size.
            // Example: max 50 and amount -80 gives 50 < 80, so 50 is offered with the "maximum
            // amount" text. With max 100, the full amount is offered.
            if(reglementMode.getMontantMaxForCurrentVente().compareTo(Reglements.absolute(toPayValue)) < 0){
                result = reglementMode.getMontantMaxForCurrentVente();
                text = CommonsCore.getResourceString(activity, R.string.montant_maximum_avoir, LMBPriceDisplay.getDisplayablePrice(Reglements.absolute(result), true));
            }else{
                result = toPayValue;
                text = CommonsCore.getResourceString(activity, R.string.generate_avoir_for, LMBPriceDisplay.getDisplayablePrice(Reglements.absolute(result), true));
            }
            // The value passed on is always made positive, whichever branch was chosen.
            displayPopupAvoir(text, Reglements.absolute(result));
        }else{
            displayPopupAvoir(CommonsCore.getResourceString(activity, R.string.generate_avoir_for, LMBPriceDisplay.getDisplayablePrice(Reglements.absolute(toPayValue), true)), Reglements.absolute(toPayValue));
        }
    }

    /**
     * Asks for confirmation; the credit note is created only when the user answers yes, and
     * nothing happens on no.
     */
    protected void displayPopupAvoir(String text, final BigDecimal value){
        String generate = CommonsCore.getResourceString(activity, R.string.pay_meth_avoir);
        YesNoPopupNice yesNoPopup = new YesNoPopupNice(text, generate);
        yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean success) {
                if (success) {
                    createAvoirGenerate(value);
                }
            }
        });
        yesNoPopup.show(activity);
    }

    /**
     * Creates the credit note asynchronously while a progress HUD is shown. Results are moved to
     * the UI thread before dismissing the HUD or touching popups.
     */
    protected void createAvoirGenerate(BigDecimal value) {
        final LMBSVProgressHUD loadingHUD = new LMBSVProgressHUD(activity).showInView(400);
        LMBClientAvoir.createAvoirClient(document, value, new LMBClientAvoir.AvoirResult() {
            @Override
            public void onSuccess(ReglementAvoir.AvoirGenerate avoirGenerate) {
                onResult(avoirGenerate, true);
            }

            // A non-server error (isServerError false) only dismisses the HUD, with no message;
            // the error popup appears only for server errors.
            @Override
            public void onError(boolean isServerError) {
                onResult(null, isServerError);
            }

            // Called when the server cannot be reached. The user decides whether to force
            // generation offline, and that answer goes back through the BooleanListener parameter,
            // which shadows the listener field inside this method.
            @Override
            public void onModeDegrade(final Utils.BooleanListener listener) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = CommonsCore.getResourceString(activity, R.string.warning);
                        String message = activity.getString(R.string.no_internet_forcer_generer_avoir);
                        YesNoPopupNice yesNoPopup = new YesNoPopupNice(message, title);
                        // Not cancellable, so the user has to choose yes or no and an answer is
                        // always forwarded to the creation process.
                        yesNoPopup.setCancellable(false);
                        yesNoPopup.setYesButtonText(CommonsCore.getResourceString(activity, R.string.oui));
                        yesNoPopup.setNoButtonText(CommonsCore.getResourceString(activity, R.string.non));
                        yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                            @Override
                            public void onPopupValidated(boolean success) {
                                listener.run(success);
                            }
                        });
                        yesNoPopup.show(activity);
                    }
                });
            }

            // Here listener is the outer PaymentAddedListener field; a non-null credit note is
            // handed to it as a new payment.
            private void onResult(final ReglementAvoir.AvoirGenerate avoirGenerate, final boolean remiseGenerate) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingHUD.dismiss();
                        if (avoirGenerate != null) {
                            listener.onPaymentAdded(avoirGenerate);
                        } else if(remiseGenerate){
                            MessagePopupNice.show(activity, R.string.impossible_creer_avoir_lmb);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void launchMobileMoneyOperation(ReglementMode reglementMode, ReglementMobileMoney.Operateur operateur) {
        new MobileMoneyPaymentProcess(activity, toPayValue, reglementMode, operateur).start();
    }

    @Override
    public void launchCompteClient(ReglementMode reglementMode) {
        PopupPayPorteMonnaieActivity.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchDefault(ReglementMode reglementMode) {
        PopupPayDefaultActivity.open(activity, reglementMode, toPayValue);
    }

    /**
     * Adds a payment for the full stored amount immediately, with no popup and no user input.
     */
    @Override
    public void launchDefaultWithoutPopup(ReglementMode reglementMode) {
        Reglement reglement = new Reglement(reglementMode, toPayValue);
        listener.onPaymentAdded(reglement);
    }

    @Override
    public void launchFidelitePayment(ReglementMode reglementMode) {
        PopupPayFidelite.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchBonAchatPayment(ReglementMode reglementMode) {
        PopupPayCoupons.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchCashless(ReglementMode reglementMode) {
        PopupGarvimexActivity.open(activity, reglementMode, toPayValue);
    }

    @Override
    public void launchCarteCadeau(ReglementMode reglementMode) {
        PopupCarteCadeauActivity.open(activity, reglementMode, toPayValue);
    }

    /**
     * Builds outgoing-cheque payments from cheques held in the till, stored on the document under
     * the volatile key "cheques_en_caisse". If that entry is absent and comes back null, or has
     * another type, the cast or the following call throws. The outer catch then shows the cheque
     * source error.
     */
    @Override
    public void launchChequeRendu(ReglementMode reglementMode) {
        try{
            ReglementsTypes.ChequeRenduManager.ChequesEnCaisse chequesEnCaisse = (ReglementsTypes.ChequeRenduManager.ChequesEnCaisse)document.getDataVolatile("cheques_en_caisse");
            List<Selectable> selectables = new ArrayList<>();

            List<ReglementCheque> cheques = chequesEnCaisse.getChequesMoves();
            // Sorts the list in place, newest first: compare returns 1 when o1 is earlier, which
            // puts later dates ahead. If a date fails to parse, the pair is treated as equal (0).
            Collections.sort(cheques, new Comparator<ReglementCheque>() {
                private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                @Override
                public int compare(ReglementCheque o1, ReglementCheque o2) {
                    try {
                        Date date1 = dateFormatter.parse(o1.getDateAjoutPayment());
                        Date date2 = dateFormatter.parse(o2.getDateAjoutPayment());
                        return date1.before(date2) ? 1:-1;
                    }catch (Exception e){
                    }
                    return 0;
                }
            });

            // Each selectable's id is its position in the sorted list, so ids and popup indexes
            // coincide.
            int j = 0;
            for (final ReglementCheque cheque : cheques) {
                final int id = j;
                selectables.add(new Selectable() {
                    @Override
                    public long getId() {
                        return id;
                    }

                    @Override
                    public String getLabel(Context context) {
                        // Label is date, then number when not blank, then amount with currency,
                        // separated by five spaces.
                        String line = cheque.getDateAjoutPayment()+"     ";
                        String num = cheque.getNumero();
                        if(StringUtils.isNotBlank(num)){
                            line+=num+"     ";
                        }
                        line+= LMBPriceDisplay.getDisplayablePriceWithDevise(cheque.getAmountDevise(), cheque.getDevise());
                        return line;
                    }
                });
                j++;
            }

            final MultiCheckChoicePopup popup = new MultiCheckChoicePopup(activity, CommonsCore.getResourceString(activity, R.string.choice_cheques), selectables);
            popup.setOnPopupValidated(new MultiCheckChoicePopup.onPopupValidatedListener() {
                @Override
                public void onPopupValidated(List<Long> accepteds_ids) {
                    // Selected indexes are looked up again via getChequesMoves(), so they line up
                    // with the displayed order only if that call yields the list sorted above.
                    List<Integer> indexList = popup.getSelectedIndexes();
                    if(!indexList.isEmpty()){
                        // The outgoing cheque mode must be configured; without it no cheque is
                        // added and a generic error is shown.
                        ReglementMode rm = ReglementMode.get(ReglementsTypes.rchq_sortant);
                        if(rm == null){
                            MessagePopupNice.show(activity,
                                    CommonsCore.getResourceString(activity, R.string.error_occur),
                                    CommonsCore.getResourceString(activity, R.string.error));
                        }else {
                            List<ReglementCheque> cheques_not_added = new ArrayList<ReglementCheque>();
                            List<Reglement> cheques_added = new ArrayList<>();
                            for (int i : indexList) {
                                ReglementCheque cheque = chequesEnCaisse.getChequesMoves().get(i);
                                // A cheque without an LmUuid cannot be linked back to its source
                                // and is reported as not added instead.
                                if(StringUtils.isNotBlank(cheque.getLmUuid())){
                                    try{
                                        // The amount is forced negative whatever its stored sign,
                                        // e.g. 120 or -120 both become -120. The source cheque's
                                        // JSON is kept as an extra.
                                        ReglementChequeRendu reglement = new ReglementChequeRendu(rm, cheque.getAmount().abs().negate(), cheque.getNumero(), cheque.getLmUuid());
                                        reglement.setExtra("cheque_source", cheque.toJSONDetail());
                                        cheques_added.add(reglement);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        cheques_not_added.add(cheque);
                                    }
                                }else{
                                    cheques_not_added.add(cheque);
                                }
                            }
                            // Accepted cheques are added in one batch call rather than one at a
                            // time.
                            if(! cheques_added.isEmpty()){
                                listener.onPaymentListAdded(cheques_added);
                            }

                            // Rejected cheques are listed in an HTML warning, one per line, with
                            // number and amount, after the accepted ones have been added.
                            if(!cheques_not_added.isEmpty()){
                                String message = CommonsCore.getResourceString(activity, R.string.cheques_not_added)+"<br/>";
                                for (ReglementCheque cheque : cheques_not_added) {
                                    message+=cheque.getNumero()+"  "+LMBPriceDisplay.getDisplayablePriceWithDevise(cheque.getAmount(), cheque.getDevise())+"</br>";
                                }
                                MessagePopupNice.show(activity, message, CommonsCore.getResourceString(activity, R.string.warning));
                            }
                        }
                    }
                }
            });
            popup.show();

        }catch (Exception e){
            e.printStackTrace();
            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error_cheques_source), CommonsCore.getResourceString(activity, R.string.error));
        }
    }

    /**
     * Lets the user switch the active cash drawer; on a valid choice the caller is told to reload
     * its data.
     */
    @Override
    public void launchSelectTiroirCaisse() {
        SwitchDevicePopup.TiroirsCaisse.build(activity).open(activity, new SwitchDevicePopup.ChangeDeviceListener() {
            @Override
            public void onSelected(Object device) {
                // A null selection is ignored silently; any non-drawer object is only logged as an
                // error.
                if(device instanceof LMBTiroirCaisse){
                    Log_Dev.caisse.d(PaymentListener.class, "launchSelectTiroirCaisse", "Tiroir caisse séléctionné : "+((LMBTiroirCaisse)device).getDisplayableRefInterne());
                    listener.onRefreshDatas();
                }else if(device != null){
                    Log_Dev.caisse.e(PaymentListener.class, "launchSelectTiroirCaisse", "Tiroir caisse malformé");
                }
            }
        });
    }

    /**
     * Shows the given string resource as a short toast.
     */
    @Override
    public void onError(int message) {
        RCToast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT);
    }

    /**
     * Cancels one payment already on a document. start chooses the strategy, and each path
     * finishes by running onEnd through end(), whether the payment is removed or not.
     */
    public static class Cancellation{
        protected Activity activity;
        protected LMDocument document;
        protected Reglement reglement;
        protected Runnable onEnd;

        /**
         * A payment with no mode, or one not removable, gets a warning popup and onEnd runs
         * directly with the document unchanged.
         */
        public static void start(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
            if(reglement.getReglementMode() != null){
                if(reglement.isRemovableFromReglements()){
                    Cancellation cancellation;
                    switch (reglement.getReglementsTypes()){
                        //CAS tt devices :
                        case cb_entrant:
                            cancellation = new CancellationCarteBancaire(activity, document, reglement, onEnd);
                            break;
                        case kdo_carte_entrant:
                            cancellation = new CancellationCarteCadeau(activity, document, reglement, onEnd);
                            break;
                        case mm_entrant:
                            cancellation = new CancellationMobileMoney(activity, document, reglement, onEnd);
                            break;
                            //CAS spécifiques par devices :
                        case cl_entrant:
                        case cashless_charge:
                            cancellation = new CancellationGarvimex(activity, document, reglement, onEnd);
                            break;
                            //CAS monnayeur :
                        case esp_entrant:
                        case esp_sortant:
                        case pb_sortant:
                            List<MonnayeurModel> monnayeursActifs = MonnayeurModel.getActiveMonnayeurs();
                            // Cash payments use the coin changer only when at least one changer is
                            // active and the first one uses the payment's currency. Example:
                            // changer in currency 1 and payment in currency 2 falls through to the
                            // default plain cancellation.
                            if(monnayeursActifs.size() > 0 && monnayeursActifs.get(0).getIdDevise() == reglement.getDevise().getKeyValue()) {
                                cancellation = new CancellationMonnayeur(activity, document, reglement, onEnd);
                                break;
                            }
                            //Pour les cas suivants : on ferme simplement le réglement et le tiroir si besoin
                        default:
                                cancellation = new Cancellation(activity, document, reglement, onEnd);
                            break;
                    }
                    // Each subclass's start ends in finishCancel or end, which runs onEnd.
                    cancellation.start();
                    return;
                }
            }
            MessagePopupNice.show(activity,
                    CommonsCore.getResourceString(activity, R.string.error_occur),
                    CommonsCore.getResourceString(activity, R.string.warning));
            if(onEnd != null){
                onEnd.run();
            }
        }

        /**
         * Private, so instances are created only through the static start dispatcher.
         */
        private Cancellation(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
            this.activity = activity;
            this.document = document;
            this.reglement = reglement;
            this.onEnd = onEnd;
        }

        /**
         * Base strategy has no external reversal and removes the payment straight away.
         */
        protected void start(){
            finishCancel();
        }

        /**
         * Shared success path: removes the payment from the document, opens the drawer if the
         * payment's drawer rule for amount validation calls for it, then runs onEnd.
         */
        protected void finishCancel(){
            document.annulationReglement(reglement);
            if(DrawerManager.mustOpen(reglement, ReglementMode.OuvertureTiroirCaisseMode.validation_montant)) {
                DrawerManager.openDrawer("ANNULER_REGLEMENT", document);
            }
            end();
        }

        /**
         * Subclasses override this to release resources before onEnd runs; the coin changer
         * subclass does so.
         */
        protected void end(){
            if(onEnd != null){
                onEnd.run();
            }
        }

        /**
         * Reverses a mobile money payment using its stored operation number. Alipay and WeChat go
         * through a payment device; LyfPay is credited back through its own flow.
         */
        private static class CancellationMobileMoney extends CancellationWithDevice {

            private String retourBarcode;
            private ReglementMobileMoney reglementMobileMoney;

            private CancellationMobileMoney(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            /**
             * Each failure path calls end() before showing its popup, so onEnd has already run
             * when the message appears.
             */
            @Override
            protected void start() {
                if(!(reglement instanceof ReglementMobileMoney)){
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error_occur), CommonsCore.getResourceString(activity, R.string.warning));
                    end();
                }else{
                    reglementMobileMoney = (ReglementMobileMoney) reglement;
                    ReglementMobileMoney.Operateur operateur = reglementMobileMoney.getOperateur();
                    // LyfPay cannot be reversed when its module is inactive, so the payment stays
                    // on the document.
                    if(operateur == ReglementMobileMoney.Operateur.lyfpay && !ModuleLyfPay.get().isActif()){
                        end();
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.no_lyfpay), CommonsCore.getResourceString(activity, R.string.error));
                        return;
                    }
                    // The operation number from the original payment identifies the transaction to
                    // cancel; a blank value stops the cancellation.
                    retourBarcode = reglementMobileMoney.getNumeroOperation();
                    if(StringUtils.isBlank(retourBarcode)){
                        end();
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.transaction_infos_not_found)+"<br/>[code:numero_operation]", CommonsCore.getResourceString(activity, R.string.error));
                    }else if(operateur == ReglementMobileMoney.Operateur.alipay || operateur == ReglementMobileMoney.Operateur.wechat){
                        //On appel super simplement pour avoir la démarche de connection
                        super.start();
                    }else{
                        // This branch skips the device lookup in super.start, so device, montantC3
                        // and operationListener stay unset. Only the LyfPay and unknown-operator
                        // branches of execute run here, and they do not use them.
                        execute();
                    }
                }
            }

            /**
             * For Alipay and WeChat, sends an ANNULATION with the current seller, the terminal
             * amount, currency, document key and original operation number. The shared
             * operationListener finishes or ends the cancellation.
             */
            @Override
            protected void execute() {
                ReglementMobileMoney.Operateur operateur = reglementMobileMoney.getOperateur();
                if(operateur == ReglementMobileMoney.Operateur.alipay){
                    device.executeOperation(activity, operationListener, PaymentDevice.Operation.TransactionAlipay(PayCodes.PaymentOperation.ANNULATION, VendeurHolder.getCurrentID(), montantC3, currency, String.valueOf(document.getKeyValue()), retourBarcode));
                }else if(operateur == ReglementMobileMoney.Operateur.wechat){
                    device.executeOperation(activity, operationListener, PaymentDevice.Operation.TransactionWechat(PayCodes.PaymentOperation.ANNULATION, VendeurHolder.getCurrentID(), montantC3, currency, String.valueOf(document.getKeyValue()), retourBarcode));
                }else if(operateur == ReglementMobileMoney.Operateur.lyfpay){
                    // LyfPay is reversed as a credit of the payment's amount in its own currency;
                    // only success removes the payment from the document.
                    PopupLyfPayActivity.UILyfPayPaymentProcess.startCredit(activity, document, reglement.getAmountDevise(), reglement.getDevise(), retourBarcode, new PopupLyfPayActivity.UILyfPayPaymentProcess.LyfPayResult() {
                        @Override
                        public void onSuccess(BigDecimal amountDevise, String amountStringDevise, HashMap<String, Object> resultsMO) {
                            finishCancel();
                        }

                        @Override
                        public void onError(String message) {
                            end();
                            MessagePopupNice.show(activity, message, CommonsCore.getResourceString(activity, R.string.error));
                        }
                    });
                }else{
                    // Any other operator is rejected with its name in the message.
                    end();
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.unknown_operator)+"<br/>"+operateur.name, CommonsCore.getResourceString(activity, R.string.error));
                }
            }



        }

        /**
         * Cancels a bank card payment on the terminal, using the CMC7 reference from the original
         * payment.
         */
        private static class CancellationCarteBancaire extends CancellationWithDevice {

            private String cmc7;

            private CancellationCarteBancaire(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            @Override
            protected void start() {
                // A payment with no tpe_type extra, or a virtual one, had no real terminal
                // transaction, so it is removed without contacting a device.
                if(!reglement.hasExtra("tpe_type") || reglement.getExtra("tpe_type").equals("VIRTUAL")){
                    //Paiement virtuel : on supprime le réglement.
                    finishCancel();
                }else {
                    // Without a CMC7 the terminal cannot find the transaction, so nothing is sent
                    // and the payment stays.
                    cmc7 = ReglementCard.getCMC7(reglement);
                    if(cmc7 == null){
                        end();
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.transaction_infos_not_found)+"<br/>[code:cmc7]", CommonsCore.getResourceString(activity, R.string.error));
                    }else {
                        // The CMC7 and every non-null payment extra are copied as strings into the
                        // terminal extras; super.start then appends cUserData1 after them.
                        extras.add(new PaymentDevice.Extra("cmc7", cmc7));
                        Map<String, Object> reglementExtras = reglement.getExtras();
                        for (Map.Entry<String, Object> extra : reglementExtras.entrySet()) {
                            if(extra.getValue() != null){
                                String key = extra.getKey();
                                String value = String.valueOf(extra.getValue());
                                extras.add(new PaymentDevice.Extra(key, value));
                                // A cCardType of "l" marks a Cofinoga card. That switches the
                                // operation to CREDIT and the popup title to the Cofinoga refund
                                // text.
                                if(key.equals("cCardType")){
                                    isCofinoga = value.equals("l");
                                }
                            }
                        }
                        super.start();
                    }
                }
            }
        }

        /**
         * Shared terminal flow. start resolves the device and fills currency, montantC3,
         * operationListener and the UI listener, then calls execute. Subclasses' execute relies on
         * those fields being set first.
         */
        private static abstract class CancellationWithDevice extends Cancellation{
            protected List<PaymentDevice.Extra> extras = new ArrayList<>();
            protected RCPaymentDevice device;
            protected OperationListener operationListener ;
            protected long montantC3;
            protected Currency currency;
            protected boolean isCofinoga = false;

            private CancellationWithDevice(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            /**
             * If no device is found, the cancellation ends with an error and execute is never
             * reached.
             */
            @Override
            protected void start() {
                device = getPaymentDevice();
                if(device == null){
                    end();
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.no_tpe_detected), CommonsCore.getResourceString(activity, R.string.error));
                }else {
                    // The payment's cUserData1 extra is passed to the terminal alongside any
                    // extras added by subclasses.
                    extras.add(new PaymentDevice.Extra("cUserData1", (String) reglement.getExtra("cUserData1")));
                    currency = reglement.getDevise().getRCCurrency();
                    // Converts the payment's amount in its own currency into the long amount that
                    // device operations take, using that currency.
                    montantC3 = PaymentDevice.montantC3FromMontant(reglement.getAmountDevise(), currency);
                    // Only a SUCCESS result removes the payment; any other result type just runs
                    // onEnd and leaves it on the document.
                    operationListener = new OperationListener() {
                        @Override
                        public void onResult(OperationResult operationResult) {
                            if (operationResult.type == OperationResult.Type.SUCCESS) {
                                finishCancel();
                            } else {
                                end();
                            }
                        }
                    };

                    // The built-in terminal UI is titled by card kind and first shows the
                    // connection message while the device connects.
                    UIBuiltIn service = new UIBuiltIn(activity, isCofinoga
                            ? activity.getString(R.string.remboursement_cofinoga)
                            : CommonsCore.getResourceString(activity, R.string.cb_cancellation));
                    service.onDisplayMessage(R.string.config_tpe_connexion);
                    device.setUIListener(service);
                    execute();
                }
            }

            /**
             * Prefers the favourite device and falls back to the first usable one; the result may
             * be null, which start handles.
             */
            protected RCPaymentDevice getPaymentDevice() {
                RCPaymentDevice result = RCPaymentDevice.Utils.getFavori();
                return (result == null) ? RCPaymentDevice.Utils.getFirstUtilisable() : result;
            }

            /**
             * Cofinoga payments are refunded with CREDIT; all others are cancelled with
             * ANNULATION.
             */
            protected void execute() {
                PayCodes.PaymentOperation operation = (isCofinoga)
                        ? PayCodes.PaymentOperation.CREDIT
                        : PayCodes.PaymentOperation.ANNULATION;
                // The document key, as a string, is sent as the transaction reference together
                // with the seller id and the collected extras.
                device.executeOperation(activity, operationListener, PaymentDevice.Operation.Transaction(operation, VendeurHolder.getCurrentID(), montantC3, currency, String.valueOf(document.getKeyValue()), extras.toArray(new PaymentDevice.Extra[extras.size()])));
            }
        }

        /**
         * Cancels a gift card payment through the payment device; the payment must be a
         * ReglementCarteCadeau.
         */
        private static class CancellationCarteCadeau extends CancellationWithDevice {

            private CancellationCarteCadeau(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            @Override
            protected void start() {
                if(!(reglement instanceof ReglementCarteCadeau)){
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error_occur), CommonsCore.getResourceString(activity, R.string.warning));
                    end();
                }else{
                    super.start();
                }
            }

            /**
             * Only the Prosodie operator is handled; its operation takes no currency or extras.
             * Any other operator ends the cancellation with its name in the message.
             */
            @Override
            protected void execute() {
                ReglementCarteCadeau.Operateur operateur = ((ReglementCarteCadeau) reglement).getOperateur();
                if(operateur == ReglementCarteCadeau.Operateur.prosodie){
                    device.executeOperation(activity, operationListener, PaymentDevice.Operation.TransactionProsodie(PayCodes.PaymentOperation.ANNULATION, VendeurHolder.getCurrentID(), montantC3, String.valueOf(document.getKeyValue())));
                }else{
                    end();
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.unknown_operator)+"<br/>"+operateur.name(), CommonsCore.getResourceString(activity, R.string.error));
                }
            }
        }

        /**
         * Cancels cashless payments, including charge operations; the payment must be a
         * ReglementCashLess.
         */
        private static class CancellationGarvimex extends CancellationWithDevice {

            private CancellationGarvimex(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            /**
             * The overridden getPaymentDevice never returns null, so the "no terminal detected"
             * branch in the parent start cannot trigger here.
             */
            @Override
            protected void start() {
                if(!(reglement instanceof ReglementCashLess)){
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error_occur), CommonsCore.getResourceString(activity, R.string.warning));
                    end();
                }else {
                    super.start();
                }
            }

            @Override
            protected RCPaymentDevice getPaymentDevice() {
                // Cashless payments are always cancelled through a new Garvimex device, never
                // through the favourite terminal.
                return new RCPaymentDevice(new GarviMexDevice());
            }
        }

        /**
         * Reverses a cash payment through the coin changer while a progress HUD shows the
         * connection and then the operation state.
         */
        private static class CancellationMonnayeur extends Cancellation{

            private MonnayeurOperation operation;
            private LMBSVProgressHUD progressHUD;

            private CancellationMonnayeur(Activity activity, LMDocument document, Reglement reglement, Runnable onEnd) {
                super(activity, document, reglement, onEnd);
            }

            /**
             * The operation starts right after the HUD is shown; the outcome arrives only through
             * the CancelListener below.
             */
            @Override
            protected void start() {
                progressHUD = new LMBSVProgressHUD(activity);
                progressHUD.setMessage("Connexion en cours...");
                progressHUD.showInView();
                operation = new MonnayeurOperation.Cancel(reglement, new MonnayeurOperation.CancelListener() {
                    @Override
                    public void onSuccess() {
                        progressHUD.dismiss();
                        finishCancel();
                    }
                    @Override
                    public void onOperationStarted() {
                        progressHUD.setMessage("Opération en cours...");
                    }

                    // Connection failure and insufficient change both go through showText, so the
                    // payment stays on the document.
                    @Override
                    public void onFailedToConnect() {
                        showText("Impossible de se connecter au monnayeur");
                    }
                    @Override
                    public void onIncompletChange() {
                        showText("Monnaie insuffisante pour finaliser l'opération");
                    }

                    // The GIF, close and action callbacks are left empty; this cancellation shows
                    // no animation or buttons.
                    @Override
                    public void displayGIF(String gifUri) {
                    }
                    @Override
                    public void closeOperation() {
                    }

                    @Override
                    public void enableActions(boolean actionsEnabled, String message) {
                    }
                });
                operation.startOperation(activity);
            }

            /**
             * Finishes the changer operation, when one was created, before running onEnd, on
             * success and failure paths alike.
             */
            @Override
            protected void end() {
                if(operation != null){
                    operation.finish();
                }
                super.end();
            }

            /**
             * Dismisses the HUD and shows the error; end runs only after the user acknowledges the
             * message.
             */
            private void showText(String text){
                progressHUD.dismiss();
                MessagePopupNice message = new MessagePopupNice(text, "Erreur");
                message.setOnValidateListener(new Runnable() {
                    @Override
                    public void run() {
                        end();
                    }
                });
                message.show(activity);
            }
        }
    }
}
