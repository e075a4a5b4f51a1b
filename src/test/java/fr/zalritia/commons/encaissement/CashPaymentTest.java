package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;

/** Job 26: cash payment and change, through the cash popup (PopupPayEspecesActivity). */
@RunWith(RobolectricTestRunner.class)
public class CashPaymentTest {

	/** The cashier types 50 for a 34.55 sale and validates: 50 in cash is taken and 15.45 is owed back as change. */
	@Test
	public void cashPopupTakesFiftyAndGivesChange() {
		LMBVente vente = PayFixture.basket("34.55");
		ReglementMode especes = ReglementMode.getEspecesEntrant();
		Intent it = PayFixture.choose(vente, especes);
		assertEquals(PopupPayEspecesActivity.class.getName(), it.getComponent().getClassName());
		PopupPayEspecesActivity popup = PayFixture.open(PopupPayEspecesActivity.class, it);

		popup.getContent().setMontant(new BigDecimal("50.00"));
		PayFixture.validate(popup);

		assertTrue(PayFixture.deliver(popup, vente));
		Reglement paid = vente.getReglementList().get(0);
		assertTrue(paid instanceof ReglementEspeces);
		assertAmount("50.00", paid.getAmount());
		// The lite cash mode has no quick-change mode (rendu_rapide_trop_percu): the change is left for the checkout to give.
		assertAmount("-15.45", vente.getToPayValue());
	}

	private static String amounts(List<BigDecimal> l) {
		StringBuilder sb = new StringBuilder();
		for (BigDecimal b : l) sb.append(b.stripTrailingZeros().toPlainString()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * The popup's quick amounts (Maths.getUsefullPaymentAmountsFor, first four shown): the exact amount, then the next
	 * multiple of each coin and note that is higher. Under the second note, coins are offered too.
	 */
	@Test
	public void quickAmountsFollowTheCurrencyNotesAndCoins() {
		PayFixture.basket(null);
		LMBDevise euro = LMBDevise.getCurrentDevise();
		assertEquals("34.55 35 40 50 100 200 500", amounts(Maths.getUsefullPaymentAmountsFor(new BigDecimal("34.55"), euro)));
		assertEquals("7.3 7.5 8 10 20 50 100 200 500", amounts(Maths.getUsefullPaymentAmountsFor(new BigDecimal("7.30"), euro)));
	}
}
