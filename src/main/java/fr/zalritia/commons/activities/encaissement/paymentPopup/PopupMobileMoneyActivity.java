/*
 * Mobile money payment popup built on the payment-device popup: the static entry builds the
 * intent, and the overrides turn the device's operation result into a settlement and name the log
 * element for the validate click.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.math.BigDecimal;

public class PopupMobileMoneyActivity extends PopupPayDeviceActivity {

    public static void open(Activity caller, ReglementMode reglementMode, BigDecimal montant){
        Intent i = createIntent(caller, PopupMobileMoneyActivity.class, reglementMode, montant);
        // No payment device is passed here, unlike the card popup, which forwards one.
        PopupPayDeviceActivity.open(caller, i, montant, null);
    }


    @Override
    protected Reglement createReglement(OperationResult operationResult, BigDecimal montant) {
        return new ReglementMobileMoney(reglementMode, operationResult.getNumeroOperation(), montant);
    }

    @Override
    protected Log_User.Element getElementOnClickValidate() {
        return Log_User.Element.POPUP_PAYMENT_MOBILE_MONEY_CLICK_VALIDER;
    }
}
