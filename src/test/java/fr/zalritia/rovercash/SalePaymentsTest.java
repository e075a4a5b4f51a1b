/*
 * Adds cash payments to a fresh lite-company basket through an anonymous PaymentAddedListener.
 * Then checks what is still due, whether the sale is paid and which payment lines it holds. Each
 * test starts from SaleFixture.newBasket and adds the same two lines, 2 × 12.00 and 1 × 10.55, so
 * 34.55 TTC is due.
 */
package fr.zalritia.rovercash;

import static fr.zalritia.rovercash.SaleFixture.bd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;

/** Payments added to a sale as the payment popups hand them back (PaymentAddedListener). */
@RunWith(RobolectricTestRunner.class)
public class SalePaymentsTest {

	private static void assertAmount(String expected, BigDecimal actual) {
		assertEquals(expected + " vs " + actual, 0, bd(expected).compareTo(actual));
	}

	/**
	 * Fails early if the migrations seeded no incoming cash mode, since every payment here uses
	 * it. completeWithRendu is passed on unchanged to onPaymentAdded.
	 */
	private static void payCash(LMDocument doc, String amount, boolean completeWithRendu) {
		ReglementMode especes = ReglementMode.getEspecesEntrant();
		assertNotNull("cash payment mode seeded", especes);
		new PaymentAddedListener(null, doc) {
		}.onPaymentAdded(new ReglementEspeces(especes, bd(amount)), completeWithRendu);
	}

	/** A part payment leaves the rest due, also after the basket is restored from the database. */
	@Test
	public void partPaymentLeavesTheRestDue() {
		LMBVente vente = SaleFixture.newBasket();
		SaleFixture.add(vente, SaleFixture.article("Vin", "12.00", "20"), 2);
		SaleFixture.add(vente, SaleFixture.article("Livre", "10.55", "5.5"), 1);

		payCash(vente, "20.00", false);
		// 34.55 due less 20.00 paid leaves 14.55.
		assertAmount("14.55", vente.getToPayValue());
		assertFalse(vente.isPaid());

		// A new RCDocHolder hands back the current document as it is read again. The checks below
		// run on that restored copy, not on vente.
		DocHolder.setCurrentHolder(new RCDocHolder());
		LMDocument relu = DocHolder.getInstance().getCurrentDoc();
		assertEquals(vente.getKeyValue(), relu.getKeyValue());
		assertEquals(1, relu.getReglementList().size());
		assertAmount("14.55", relu.getToPayValue());
	}

	/** Cash given beyond the total is given back as change (rendu monnaie) and the sale is paid. */
	@Test
	public void overpaymentInCashGivesChange() {
		LMBVente vente = SaleFixture.newBasket();
		SaleFixture.add(vente, SaleFixture.article("Vin", "12.00", "20"), 2);
		SaleFixture.add(vente, SaleFixture.article("Livre", "10.55", "5.5"), 1);

		// 50.00 is paid against 34.55 with completeWithRendu set. The extra 15.45 is expected back
		// as a second, negative payment line.
		payCash(vente, "50.00", true);

		assertTrue(vente.isPaid());
		List<Reglement> reglements = vente.getReglementList();
		assertEquals(2, reglements.size());
		// The change line follows the cash payment, at index 1, in the change-giving mode.
		Reglement rendu = reglements.get(1);
		assertAmount("-15.45", rendu.getAmount());
		assertEquals(ReglementMode.getRenduMonnaie().getKeyValue(), rendu.getReglementMode().getKeyValue());
	}
}
