/*
 * Shows an amount entry popup for a payment mode and turns the validated amount into a payment.
 * validate logs the click, rejects a zero amount and otherwise runs ReglementProcess. The checks
 * in CheckBeforeAdding then call back to close, re-enable validation, store an identity or execute
 * the payment. executeReglement builds the payment on a worker thread: wallet charge modes first
 * post a client account transaction, and all other modes finish at once. Finishing happens on the
 * UI thread, where the reference field is copied into the payment and the popup ends with the
 * payment added.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

public class PopupPayDefaultActivity extends PopupAbstractPayActivity {

    /**
     * Shows the amount without its sign; getMontantFinal restores the sign from toPayAmt.
     */
    protected PriceEditText inputPrice;
    private TextView txtMessage;

    /**
     * Made visible only for perso_entrant and perso_sortant modes, but its text is copied into
     * every finished payment as ref_interne, empty or not.
     */
    private EditText inputExtra;

    /**
     * A single listener instance is reused across validations; it starts the checks and also
     * receives their outcome.
     */
    private PopupPayDefaultActivity.ReglementProcess reglementProcess = new PopupPayDefaultActivity.ReglementProcess();

    public static void open(Activity activityContext, ReglementMode reglementMode, BigDecimal montantRestant){
        PopupAbstractPayActivity.open(activityContext, reglementMode, montantRestant, PopupPayDefaultActivity.class);
    }

    @Override
    protected void initContent() {
        // Picks the tablet or phone layout; the three views below are looked up only after it is
        // set.
        initContent(CommonsCore.isTabMode() ? R.layout.popup_pay_content : R.layout.p_popup_pay_content);
        inputPrice = findViewById(R.id.popup_pay_cb_input);
        inputExtra = findViewById(R.id.input_extra);
        txtMessage = findViewById(R.id.popup_pay_cb_message);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // The amount due is shown unsigned: with toPayAmt at -12.50 the field shows 12.50.
        updateInputPrice(inputPrice, toPayAmt.abs());
        if(reglementMode.getReglementTypes() == ReglementsTypes.perso_entrant || reglementMode.getReglementTypes() == ReglementsTypes.perso_sortant ){
            inputExtra.setVisibility(View.VISIBLE);
            setMessage(CommonsCore.getResourceString(this, R.string.rentrer_reference));
        }
    }

    protected void setMessage(String message) {
        // Posting to the UI thread lets this be called from background callbacks, such as the
        // balance lookup in the wallet subclass.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtMessage.setText(message);
            }
        });
    }

    protected void setMessage(int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtMessage.setText(rId);
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Any editor action clears focus and hides the keyboard; on Enter the amount is rewritten
        // as a positive price with currency, and only a physical Enter key also validates.
        // Returning false leaves the event to default handling.
        inputPrice.setOnEditorActionListener((view, keyCode, keyEvent) -> {
            inputPrice.clearFocus();
            KeyboardUtils.hideKeyboard(getActivity(), inputPrice);
            if(KeyboardUtils.pressedEnter( keyCode,  keyEvent )){
                inputPrice.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(inputPrice.getPrice().abs()));
                if(KeyboardUtils.pressedEnterPhysical(keyEvent)){
                    validate();
                }
            }
            return false;
        });
    }


    /*
        Les clics
     */
    @Override
    public void validate() {
        super.validate();
        Log_User.logClick(Log_User.Element.PAIEMENT_CLICK_VALIDATE, getClass().getSimpleName(), inputPrice.getPrice());
        // A zero amount re-enables the button and shows an error instead of starting the checks;
        // any non-zero amount, of either sign, goes on.
        if(inputPrice.getPrice().compareTo( BigDecimal.ZERO ) != 0) {
            reglementProcess.process();
        } else {
            unlockValidate();
            KeyboardUtils.hideKeyboard(this, inputPrice);
            MessagePopupNice.show(this, CommonsCore.getResourceString(this, R.string.erreur_montant)) ;
        }
    }

    /**
     * Applies the sign of the amount due to the typed amount: with toPayAmt at -20 and 15 typed
     * the result is -15, and with toPayAmt at 20 it is 15.
     */
    private BigDecimal getMontantFinal(){
        if(toPayAmt.compareTo(BigDecimal.ZERO) < 0){
            return inputPrice.getPrice().abs().negate();
        } else {
            return inputPrice.getPrice().abs();
        }
    }

    /**
     * Asks the mode's manager for a mode-specific payment and falls back to a plain Reglement when
     * it returns null.
     */
    protected Reglement createReglement(BigDecimal toPayAmt){
        Reglement r = reglementMode.getReglementManager().getReglement(reglementMode, toPayAmt);
        if(r != null){
            return r;
        }
        return new Reglement(reglementMode, toPayAmt);
    }

    @Override
    protected void close() {
        // Hides the keyboard before the parent close so it does not stay open over the next
        // screen.
        KeyboardUtils.hideKeyboard(this, inputPrice);
        super.close();
    }

    public class ReglementProcess implements CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener {

        public void process(){
            // The checks get the raw entered price, while executeReglement later uses the signed
            // getMontantFinal.
            CheckBeforeAdding.checkAddReglement(PopupPayDefaultActivity.this, document, reglementMode, inputPrice.getPrice(), this);
        }

        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onFinishWithReglementToAdd() {
            KeyboardUtils.hideKeyboard(getActivity(), inputPrice);
            executeReglement(getMontantFinal());
        }

        @Override
        public void onNotFinished() {
            unlockValidate();
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupPayDefaultActivity.this.reglementIdentity = reglementIdentity;
        }

        private void executeReglement( BigDecimal montant){
            // The overlay is created on the calling thread; the finish and error paths below
            // dismiss it on the UI thread.
            LMBSVProgressHUD loading = new LMBSVProgressHUD(getActivity()).showInView(500);
            Utils.ThreadUtils.createAndStart(PopupPayDeviceActivity.class, "executeReglement", new Runnable() {
                @Override
                public void run() {
                    Reglement createdReglement = createReglement(montant);
                    // For a wallet charge, the amount is first posted to the current client's
                    // account under the payment's uuid, and the payment is added only on success.
                    switch (reglementMode.getReglementTypes()){
                        case porte_monnaie_charge:
                            ReglementCompteClient.transaction(document, createdReglement.getLmUuid(), DocHolder.getInstance().getCurrentClientUUID(), reglementMode.isEntrant(), montant,  new ReglementCompteClient.TransactionListener(){
                                @Override
                                public void onSuccess() {
                                    finishWithReglement(createdReglement);
                                }

                                @Override
                                public void onError(ReglementCompteClient.Error error) {
                                    // With no account yet, one is created for the current client
                                    // with the same amount, and this same listener is passed again
                                    // to receive that call's result.
                                    if(error.getType() == ReglementCompteClient.Error.Type.NO_ACCOUNT){
                                        ReglementCompteClient.creation(document, createdReglement.getLmUuid(), DocHolder.getInstance().getCurrentClient(), montant, this);
                                    } else {
                                        // Any other error returns to the UI thread to remove the
                                        // overlay, re-enable validation and show the error text.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading.dismiss();
                                                unlockValidate();
                                                MessagePopupNice.show(getActivity(), error.getLibelle(getActivity()));
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        default:
                            finishWithReglement(createdReglement);
                            break;
                    }
                }

                private void finishWithReglement(Reglement reglement){
                    // Finishing runs on the UI thread because it touches the overlay, the
                    // reference field and the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            reglement.setExtra("ref_interne", inputExtra.getText().toString());
                            finishWithPaymentAdded(reglement);
                        }
                    });
                }
            });
        }
    }

}
