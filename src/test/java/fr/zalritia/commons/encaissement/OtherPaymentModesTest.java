package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupGarvimexActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayDefaultActivity;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;

/** Generic modes through PopupPayDefaultActivity, and the cashless mode's routing to the GarviMex popup. */
@RunWith(RobolectricTestRunner.class)
public class OtherPaymentModesTest {

	private static PopupPayDefaultActivity openDefault(LMBVente vente, ReglementsTypes type) {
		Intent it = PayFixture.choose(vente, ReglementMode.get(type));
		assertEquals(PopupPayDefaultActivity.class.getName(), it.getComponent().getClassName());
		return PayFixture.open(PopupPayDefaultActivity.class, it);
	}

	/** On a return, "Non remboursement" is taken for the amount typed, with the sign of what is owed (negative). */
	@Test
	public void genericModeOnAReturnRecordsTheTypedAmountAsOutgoing() {
		LMBVente retour = PayFixture.basket("30.00", -1);
		assertAmount("-30.00", retour.getToPayValue());
		PopupPayDefaultActivity popup = openDefault(retour, ReglementsTypes.nrb_sortant);
		((TextView) popup.findViewById(R.id.popup_pay_cb_input)).setText("12.00");

		PayFixture.validate(popup);
		PayFixture.waitFor(popup::isFinishing);

		assertTrue(PayFixture.deliver(popup, retour));
		Reglement r = retour.getReglementList().get(0);
		assertEquals(ReglementsTypes.nrb_sortant, r.getReglementMode().getReglementTypes());
		assertAmount("-12.00", r.getAmount());
		assertAmount("-18.00", retour.getToPayValue());
	}

	/** A zero amount is refused with a message; the popup stays open and nothing is added. */
	@Test
	public void zeroAmountIsRefused() {
		LMBVente retour = PayFixture.basket("30.00", -1);
		PopupPayDefaultActivity popup = openDefault(retour, ReglementsTypes.nrb_sortant);
		((TextView) popup.findViewById(R.id.popup_pay_cb_input)).setText("0");

		PayFixture.validate(popup);

		assertTrue(PayFixture.dialogText(), PayFixture.dialogText().contains(PayFixture.str(R.string.erreur_montant)));
		assertFalse(popup.isFinishing());
		assertTrue(retour.getReglementList().isEmpty());
	}

	/** The cashless mode opens the GarviMex device popup, which always drives the GarviMex NFC terminal. */
	@Test
	public void cashlessModeOpensTheGarviMexPopup() {
		LMBVente vente = PayFixture.basket("30.00");
		Intent it = PayFixture.choose(vente, ReglementMode.get(ReglementsTypes.cl_entrant));
		assertEquals(PopupGarvimexActivity.class.getName(), it.getComponent().getClassName());
	}
}
