/*
 * Wallet payment popup that caps the entered amount by the client's account balance. fillContent
 * locks the input, adds a PORTE_MONNAIE_GET action to the document and asks for the balance. The
 * result, less the account payments already on the document, becomes soldeClient and sets inputMax
 * from the configured minimum or maximum balance. getMontantMaxFromReglementMode combines inputMax
 * with per-mode limits and the parent limit, and the text watcher reads that cap on every later
 * edit.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;

import java.math.BigDecimal;

public class PopupPayPorteMonnaieActivity extends PopupPayDefaultActivity {

    private BigDecimal soldeClient;
    private BigDecimal soldeMinimum;
    private BigDecimal soldeMaximum;
    /**
     * Stays zero until the balance arrives, and the watcher skips its check while the cap is zero.
     */
    private BigDecimal inputMax = BigDecimal.ZERO;

    public static void open(Activity activityContext, ReglementMode reglementMode, BigDecimal montantRestant){
        PopupAbstractPayActivity.open(activityContext, reglementMode, montantRestant, PopupPayPorteMonnaieActivity.class);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Both limits are read once here, before fillContent uses them in the balance callback.
        soldeMinimum = RoverCashVariableInstance.PORTE_MONNAIE_SOLDE_MINIMUM.get();
        soldeMaximum = RoverCashVariableInstance.PORTE_MONNAIE_SOLDE_MAXIMUM.get();
    }

    @Override
    protected InputPriceTextWatcher getInputPriceTextWatcher(PriceEditText inputPrice) {
        return new PoteMonnaieInputPriceTextWatcher(inputPrice);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // Validation and the amount field stay locked until onResult runs; an error other than a
        // missing account only shows its text and leaves them locked.
        lockValidate();
        loading(true);

    final View layoutInputPrice = findViewById(R.id.layoutInputPrice);
        layoutInputPrice.setAlpha(0.5f);
        layoutInputPrice.setEnabled(false);
        layoutInputPrice.setClickable(false);
        setMessage(R.string.recup_solde_en_cours);

        LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.PORTE_MONNAIE_GET);
        // The action is added before the lookup so that a degraded error can mark it through
        // setActionDegrade.
        actionLMB.addParam("url", ApiUtil.APIs.CONTACT+"/"+document.getClient().getLmUuid()+"/comptes_clients/");
        document.addActionLMB(actionLMB);
        ReglementCompteClient.compte(document.getClientUuidLm(), new ReglementCompteClient.SoldeListener(){
            @Override
            public void onResult(BigDecimal packSolde) {
                BigDecimal soldeReglementsEnCours = BigDecimal.ZERO;
                // Account payments already on the document are taken off the fetched balance: a
                // balance of 50 with a pending account payment of 20 gives 30.
                for(Reglement r : (java.util.List<Reglement>) document.getReglementList()){
                    if(r instanceof ReglementCompteClient){
                        soldeReglementsEnCours = soldeReglementsEnCours.subtract(r.getAmount());
                    }
                }
                final BigDecimal newSolde = packSolde.add(soldeReglementsEnCours);
                unlockValidate();
                loading(false);
                layoutInputPrice.setAlpha(1);
                layoutInputPrice.setEnabled(true);
                layoutInputPrice.setClickable(true);
                soldeClient = newSolde;
                String message = CommonsCore.getResourceString(getActivity(), R.string.solde_client_x, LMBPriceDisplay.getDisplayablePrice(soldeClient, true));
                // With a negative amount due, the cap is the room left below the maximum balance:
                // maximum 100, balance 30 and amount due -80 give inputMax 70.
                if(toPayAmt.compareTo(BigDecimal.ZERO) < 0){
                    BigDecimal diffSoldeAvecSoldeMax = soldeMaximum.subtract(soldeClient);
                    if(toPayAmt.abs().compareTo(diffSoldeAvecSoldeMax) <= 0){
                        inputMax = toPayAmt.abs();
                    } else {
                        inputMax = diffSoldeAvecSoldeMax;
                    }
                    message += "\n"+getString(R.string.solde_max_, LMBPriceDisplay.getDisplayablePrice(soldeMaximum, true));
                } else {
                    // Otherwise the cap is the minimum's absolute value plus the balance, taken
                    // absolute: minimum -10, balance 30 and amount due 50 give 40, so 40 is
                    // offered.
                    BigDecimal diffSoldeAvecSoldeMin = soldeMinimum.abs().add(soldeClient).abs();
                    if( toPayAmt.abs().compareTo( diffSoldeAvecSoldeMin) <= 0){
                        inputMax = toPayAmt.abs();
                    } else {
                        inputMax = diffSoldeAvecSoldeMin;
                    }
                    message += "\n"+getString(R.string.solde_min_, LMBPriceDisplay.getDisplayablePrice(soldeMinimum, true));
                }
                updateInputPrice(inputPrice, inputMax);
                setMessage(message);
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                if(error.isDegrade()){
                    document.setActionDegrade(actionLMB);
                }
                loading(false);
                if(error.getType() == ReglementCompteClient.Error.Type.NO_ACCOUNT){
                    // A missing account is treated as a zero balance, so the usual caps still
                    // apply.
                    onResult(BigDecimal.ZERO);
                } else {
                    setMessage(error.getLibelle(getActivity()));
                }
            }
        });
    }

    @Override
    protected BigDecimal getMontantMaxFromReglementMode() {
        BigDecimal inputCalledMax = inputMax;
        if(reglementMode.isSortant()){
            //Le plafond est défini sur le montant rendu par le porte monnaie
            inputCalledMax = RoverCashVariable.BigDecimalUtils.min(RoverCashVariableInstance.PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_CREDIT.get(), inputMax);
        } else {
            inputCalledMax = RoverCashVariable.BigDecimalUtils.min(reglementMode.getReglementModeMontantMax(), inputMax);
        }
        return RoverCashVariable.BigDecimalUtils.min(super.getMontantMaxFromReglementMode(), inputCalledMax);
    }

    protected class PoteMonnaieInputPriceTextWatcher extends InputPriceTextWatcher {

        protected PoteMonnaieInputPriceTextWatcher(PriceEditText inputPrice) {
            super(inputPrice);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first text change is skipped, and inited is set so that every later change is
            // checked.
            if(!inited){
                inited = true;
                return;
            }
            BigDecimal montant = inputPrice.getPrice();
            BigDecimal montantMax = getMontantMaxFromReglementMode() ;
            // A null or zero cap turns the check off; otherwise an amount whose absolute value is
            // above the cap is passed back through updateInputPrice.
            if(montantMax != null && montantMax.compareTo(BigDecimal.ZERO) != 0 && montant.abs().compareTo(montantMax) > 0){
                updateInputPrice(inputPrice, inputPrice.getPrice());
            }
        }
    }
}
