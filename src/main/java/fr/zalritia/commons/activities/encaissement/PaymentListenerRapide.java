/*
 * Quick-payment variant of PaymentListener. Cash and default modes add a payment for the whole
 * inherited toPayValue straight to the listener without prompting. displayPopupAvoir skips its
 * message and calls createAvoirGenerate directly.
 */
package fr.zalritia.commons.activities.encaissement;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;

import java.math.BigDecimal;

public class PaymentListenerRapide extends PaymentListener {

    @Override
    public void launchEspecePayment(ReglementMode reglementMode) {

        LMBDevise deviseTo = LMBDevise.getByID(idDevise);
        // The cash payment keeps both toPayValue and its conversion between the idDevise currency
        // and the current currency.
        ReglementEspeces reglementEspeces = new ReglementEspeces(reglementMode, LMBDevise.Convertir(toPayValue, deviseTo, LMBDevise.getCurrentDevise()), toPayValue, deviseTo);
        listener.onPaymentAdded(reglementEspeces);

    }

    @Override
    protected void displayPopupAvoir(String message, BigDecimal amountBigDecimal){
        super.createAvoirGenerate(amountBigDecimal);
    }


    @Override
    public void launchDefault(ReglementMode reglementMode){
        listener.onPaymentAdded(new Reglement(reglementMode, toPayValue));
    }
}
