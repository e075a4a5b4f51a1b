/*
 * Runs one cash-machine transaction, either a payment or a refund that cancels an earlier payment.
 * startOperation connects through MonnayeurModel.get(). A positive connect response calls
 * startPayment, which starts a device operation for a signed amount and tells the listener. Device
 * callbacks arrive through monnayeurListener, which keeps deposit, dispensed, flagError and
 * listDetails current. At WaitingInventory it calls tryEndOperation, which closes, succeeds or
 * reports incomplete change. Listener calls are posted to the UI thread with runOnUiThread, while
 * stop, validate and cancel requests to the device run on new threads.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.app.Activity;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.StatusCode;

import fr.zalritia.core.GetResponse;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.monnayeur.GloryProcessListener;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class MonnayeurOperation<LISTENER extends MonnayeurOperation.OperationListener> {
    /**
     * Amount asked of the device: positive for a Payment, negative when Cancel passes a negated
     * amount; startPayment replaces it with its argument.
     */
    protected BigDecimal operationAmt = BigDecimal.ZERO;
    /**
     * Running totals reported by the device, rounded to the currency's decimals; startPayment sets
     * both back to zero.
     */
    protected BigDecimal deposit = BigDecimal.ZERO;
    protected BigDecimal dispensed = BigDecimal.ZERO;
    /**
     * Set by onIncompleteChangeError; it switches the path taken by validateOperation,
     * cancelOperation, tryEndOperation and the Idle status.
     */
    protected boolean flagError = false;
    protected GloryMonnayeur monnayeur;
    protected Activity activity;
    protected LISTENER operationListener;
    protected LMBDevise devise;
    /**
     * Replaced wholesale on each deposit-detail callback; getDetails hands out this same list
     * reference.
     */
    private List<DenominationDetail> listDetails = new ArrayList<>();
    /**
     * Once set, tryEndOperation treats the next WaitingInventory as the end of the operation.
     */
    private boolean validationFlag = false;
    /**
     * Marks a refund run started by cancelOperation after incomplete change, so its end calls
     * closeOperation instead of onOperationSuccess.
     */
    private boolean cancelInProcess = false;



    public interface OperationListener {
        void onOperationStarted();
        void onFailedToConnect();
        void enableActions(boolean enabled, String details);
        void closeOperation();
        void onIncompletChange();
        void displayGIF(String adress);
    }


    /**
     * Only stores values; activity and monnayeur stay null until startOperation, so that method
     * must be called first.
     */
    public MonnayeurOperation(BigDecimal amount, LMBDevise devise, LISTENER listener){
        operationAmt = amount;
        this.devise = devise;
        operationListener = listener;
    }

    /**
     * The connect response may arrive off the UI thread, so its failure is posted; the
     * ConnectorException path calls onFailedToConnect directly on the caller's thread.
     */
    public void startOperation(Activity activity){
        this.activity = activity;
        monnayeur = MonnayeurModel.get();
        try {
            operationListener.enableActions(false, "Connexion en cours...");
            monnayeur.connect(activity, monnayeurListener, new GetResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    if (response) {
                        startPayment(operationAmt);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                operationListener.onFailedToConnect();
                            }
                        });
                    }
                }
            });
        } catch (ConnectorException e) {
            Log_Dev.monnayeur.e(MonnayeurOperation.class, "startOperation", e);
            operationListener.onFailedToConnect();
        }
    }

    /**
     * Stops the device on a separate thread so the caller does not wait for it.
     */
    public void finish(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                monnayeur.stop();
            }
        });
        t.start();
    }

    /**
     * Resets the totals so figures from a previous run do not leak in; a refund run after
     * incomplete change starts again from zero.
     */
    private void startPayment(BigDecimal amount){
        operationAmt = amount;
        deposit = BigDecimal.ZERO;
        dispensed = BigDecimal.ZERO;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operationListener.enableActions(false, "Lancement opération...");
                }
            });
            // Runs on whichever thread called startPayment; onOperationStarted is posted only if
            // this call returns without an exception.
            monnayeur.startOperation(operationAmt);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operationListener.onOperationStarted();
                }
            });
        } catch (ConnectorException e) {
            // A failed start is logged and reported to the listener on the UI thread.
            Log_Dev.monnayeur.e(MonnayeurOperation.class, "startPayment", e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operationListener.onFailedToConnect();
                }
            });
        }
    }
    /**
     * Three cases. After incomplete change, success is recorded with the totals as they stand.
     * With nothing deposited, the operation is cancelled. Otherwise the deposit is validated on a
     * background thread.
     */
    public void validateOperation(){
        if(flagError){
            Log_Dev.monnayeur.d(this.getClass(), "validateOperation", "flagError");
            flagError = false;
            onOperationSuccess();
        }else if(deposit.compareTo(BigDecimal.ZERO) == 0){
            Log_Dev.monnayeur.d(this.getClass(), "validateOperation", "deposit = 0");
            cancelOperation();
        }else {
            Log_Dev.monnayeur.d(this.getClass(), "validateOperation", "validate deposit");
            // Set before the thread starts, so tryEndOperation finds it set however soon the
            // device reports WaitingInventory.
            validationFlag = true;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        monnayeur.validateDeposit();
                    } catch (ConnectorException e) {
                        Log_Dev.monnayeur.e(MonnayeurOperation.class, "validateOperation", e);
                    }
                }
            });
            t.start();

        }
    }

    /**
     * After incomplete change, a second device operation gives the deposit back: a deposit of
     * 20.00 starts startPayment(-20.00) on the caller's thread. Without an error, cancelDeposit
     * runs on a new thread.
     */
    public void cancelOperation(){
        if(flagError){
            flagError = false;
            cancelInProcess = true;
            startPayment(deposit.negate());
        }else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        monnayeur.cancelDeposit();
                    } catch (ConnectorException e) {
                        Log_Dev.monnayeur.e(MonnayeurOperation.class, "cancelOperation", e);
                    }
                }
            });
            t.start();
        }
    }

    public List<DenominationDetail> getDetails() {
        return listDetails;
    }

    /**
     * Receives device callbacks; the local enableActions helper posts to the UI thread because
     * these callbacks are not assumed to arrive there.
     */
    private final GloryProcessListener monnayeurListener = new GloryProcessListener() {
        private void enableActions(final boolean enable, final String message){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operationListener.enableActions(enable, message);
                }
            });
        }

        @Override
        public void onStatusChanged(StatusCode state, DenominationType typeCourantCompte, String pathImageCouranteCompte) {
            Log_Dev.monnayeur.d(GloryProcessListener.class, "onStatusChanged", state.name() + " " + (typeCourantCompte != null ? typeCourantCompte.name() : ""));

            switch (state) {
                case Counting:
                    // Only a count with no current denomination type disables the actions;
                    // per-denomination updates leave the controls as they are.
                    if(typeCourantCompte == null){
                        enableActions(false, "Comptage en cours");
                    }
                    break;
                case WaitingCashInsertion:
                    enableActions(true, "Insérer vos pièces et billets");
                    break;
                case CancelingDeposit:
                case CancelingCashin:
                    enableActions(false, "Annulation de l'opération");
                    break;
                case Idle:
                    // During an incomplete-change error, Idle leaves the controls as they are.
                    if(!flagError) {
                        enableActions(false, "Préparation...");
                    }
                    break;
                // The only status that leads to deciding the operation's outcome.
                case WaitingInventory:
                    tryEndOperation();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDispensedAmountChanged(double dispensedTotal) {
            Log_Dev.monnayeur.d(GloryProcessListener.class, "onDispensedAmountChanged", "Monnaie sortante: Montant total : " + dispensedTotal);
            // HALF_UP rounding to the currency's decimals: with 0 decimals a total of 4.5 becomes
            // 5. Subclasses then see the new value through updateAddedAmount.
            dispensed = GetterUtil.getBigDecimal(dispensedTotal).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            updateAddedAmount();
        }

        @Override
        public void onDepositedAmountChanged(double depositTotal) {
            Log_Dev.monnayeur.d(GloryProcessListener.class, "onDepositedAmountChanged", "Monnaie entrante: Montant total : " + depositTotal);
            // Rounded the same way as dispensed; this total is also what validateOperation tests
            // against zero.
            deposit = GetterUtil.getBigDecimal(depositTotal).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            updateAddedAmount();
        }

        @Override
        public void onChangeFinished(double requestedChangeAmount, double givenAmount) {
            Log_Dev.monnayeur.i(MonnayeurOperation.class, "onChangeFinished", requestedChangeAmount+"/"+givenAmount);
        }

        @Override
        public void onIncompleteChangeError(double requestedChangeAmount, double givenAmount) {
            Log_Dev.monnayeur.e(MonnayeurOperation.class, "onIncompleteChangeError", "V = " + requestedChangeAmount + " v1 = " + givenAmount, false);
            // Only records the error; the shortfall is dealt with later by validateOperation,
            // cancelOperation or tryEndOperation.
            flagError = true;
        }

        @Override
        public void onDepositDetailChanged(List<DenominationDetail> listeDenominationCompte) {
            listDetails = listeDenominationCompte;
        }

        @Override
        public void displayGIF(String adressGIF) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operationListener.displayGIF(adressGIF);
                }
            });

        }

    };

    /**
     * Decides the outcome on the UI thread from the totals. With operationAmt 10, deposit 20 and
     * dispensed 10, the net is 10, so the operation succeeds. For a Cancel with operationAmt -25,
     * deposit 0 and dispensed 25, the net is -25, so it also succeeds.
     */
    private void tryEndOperation(){
        Log_Dev.monnayeur.i(MonnayeurOperation.class, "tryEndOperation", "dispensed : " + dispensed.toPlainString() + " " + deposit.toPlainString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The operation ends when some cash moved and the net amount (deposit minus
                // dispensed) equals operationAmt, or once validateDeposit has been requested,
                // whatever the error flag says.
                if(deposit.compareTo(dispensed) != 0 && operationAmt.compareTo(deposit.subtract(dispensed)) == 0 || validationFlag){
                    if(cancelInProcess){
                        Log_Dev.monnayeur.i(MonnayeurOperation.class, "tryEndOperation", "Finalisation de l'annulation");
                        operationListener.closeOperation();
                    } else {
                        Log_Dev.monnayeur.i(MonnayeurOperation.class, "tryEndOperation", "fin de l'opération");
                        onOperationSuccess();
                    }
                }else  if(deposit.compareTo(dispensed) == 0 && !flagError){
                    Log_Dev.monnayeur.i(MonnayeurOperation.class, "tryEndOperation", "Opération vide");
                    operationListener.closeOperation();
                }else{
                    // Covers a net that differs from operationAmt, e.g. operationAmt 10, deposit
                    // 20, dispensed 5, and any equal totals while flagError is set.
                    Log_Dev.monnayeur.i(MonnayeurOperation.class, "tryEndOperation", "Pas assez de monnaie");
                    operationListener.onIncompletChange();
                }
            }
        });
    }
    /**
     * Hook called after each total update; it does nothing here, and Payment overrides it to show
     * the net received.
     */
    protected void updateAddedAmount(){

    }

    /**
     * Called on success from tryEndOperation on the UI thread, or from validateOperation on the
     * caller's thread.
     */
    protected abstract void onOperationSuccess();

    public interface PaymentListener extends OperationListener {
        void finishWithReglementsToAdd(List<Reglement> reglements);
        void updateReceiveAmt(BigDecimal amount);
    }

    public interface CancelListener extends OperationListener {
        void onSuccess();
    }

    /**
     * Turns the final totals into cash payment records for the caller.
     */
    public static class Payment extends MonnayeurOperation<PaymentListener>{
        private ReglementMode reglementMode;
        /**
         * Takes the currency from the device model instead of from the caller.
         */
        public Payment(BigDecimal amount, ReglementMode reglementMode, PaymentListener listener) {
            super(amount, MonnayeurModel.get().getDevise(), listener);
            this.reglementMode = reglementMode;
        }

        public Payment(BigDecimal amount, LMBDevise devise, ReglementMode reglementMode, PaymentListener listener) {
            super(amount, devise, listener);
            this.reglementMode = reglementMode;
        }

        @Override
        protected void updateAddedAmount() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the net taken in: deposit 50.00 and dispensed 12.30 give 37.70.
                    operationListener.updateReceiveAmt(deposit.subtract(dispensed));
                }
            });
        }

        @Override
        protected void onOperationSuccess() {
            Log_Dev.monnayeur.i(MonnayeurOperation.class, "onOperationSuccess", "Added : " + deposit.toPlainString() +" refund: " + dispensed.toPlainString());
            //On inverse le signe.
            dispensed = dispensed.negate();
            List<Reglement> reglementsToAdd = new ArrayList<>();
            // For an incoming mode, deposit 50.00 with change 12.30 gives +50.00 under this mode
            // and -12.30 under the first over-payment refund mode.
            if(reglementMode.isEntrant()) {
                if (deposit.compareTo(BigDecimal.ZERO) != 0) {
                    reglementsToAdd.add(new ReglementEspeces(reglementMode, devise.convertir(deposit), deposit, devise));
                }
                if (dispensed.compareTo(BigDecimal.ZERO) != 0) {
                    List<ReglementMode> reglementModes = reglementMode.getModesRemboursementTropPercu();
                    if(!reglementModes.isEmpty()){
                        ReglementMode toRepay = reglementModes.get(0);
                        reglementsToAdd.add(new ReglementEspeces(toRepay, devise.convertir(dispensed), dispensed, devise));
                    } else {
                        // With no refund mode, the change is logged and left out of the records.
                        Log_Dev.monnayeur.e(MonnayeurOperation.class, "onChangedFinished", reglementMode.getLibelle() + " n'a pas de mode de remboursement");
                    }
                }
            } else {
                // For an outgoing mode, only the negative dispensed amount is recorded, with no
                // zero check.
                reglementsToAdd.add(new ReglementEspeces(reglementMode, devise.convertir(dispensed), dispensed, devise));
            }
            operationListener.finishWithReglementsToAdd(reglementsToAdd);
        }
    }

    /**
     * Pays back a recorded payment as a negative operation; it reports success through
     * CancelListener.onSuccess.
     */
    public static class Cancel extends MonnayeurOperation<CancelListener>{

        public Cancel(Reglement toCancel, CancelListener listener) {
            // Negating makes the machine pay out: a payment of 25.00 gives operationAmt -25.00.
            super(toCancel.getAmount().negate(), toCancel.getDevise(), listener);
        }

        @Override
        protected void onOperationSuccess() {
            operationListener.onSuccess();
        }
    }

}
