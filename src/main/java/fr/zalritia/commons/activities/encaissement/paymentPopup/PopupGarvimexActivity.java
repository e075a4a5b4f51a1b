/*
 * Lets a GarviMex terminal take a cashless payment: open builds the launch intent with the payment
 * mode and the remaining amount and hands it to the shared device popup flow, which calls the
 * overrides below for the device wrapper, the resulting payment and the logged click element.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCashLess;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.garvimex.GarviMexDevice;

import java.math.BigDecimal;

/**
 * Cashless payment through a GarviMex terminal.
 */
public class PopupGarvimexActivity extends PopupPayDeviceActivity {

    public static void open(Activity activityContext, ReglementMode reglementMode, BigDecimal montantRestant){
        Intent t = createIntent(activityContext, PopupGarvimexActivity.class, reglementMode, montantRestant);
        PopupPayDeviceActivity.open(activityContext, t, montantRestant, null);
    }

    @Override
    protected RCPaymentDevice getPaymentDevice() {
        // A new device wrapper around a new GarviMex device is built on each call.
        return new RCPaymentDevice(new GarviMexDevice());
    }

    @Override
    protected Reglement createReglement(OperationResult operationResult, BigDecimal toPayAmt) {
        // The terminal's operation result is not read; the payment holds only the mode and the
        // amount passed in.
        return new ReglementCashLess(reglementMode, toPayAmt);
    }

    @Override
    protected Log_User.Element getElementOnClickValidate() {
        return Log_User.Element.POPUP_PAYMENT_GARVIMEX_CLICK_VALIDER;
    }

}
