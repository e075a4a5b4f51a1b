package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.rovercash.StartDriver;

/** Cash payment and change, through the cash popup (PopupPayEspecesActivity). */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CashPaymentTest {

	/**
	 * From the start, on the tablet's checkout with the synced cash mode: 5.00 given for a 1.50 coffee. The popup keeps
	 * 1.50 in cash and gives the 3.50 change at once in the mode's quick-change mode; the sale is paid and validated, and
	 * reaches the back office as a new sale.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void cashGivenBeyondTheTotalGivesChangeAndTheSaleIsValidated() throws Exception {
		Activity checkout = PayFixture.checkout("Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		// each payment mode's tile stands within the grid, where a user sees it
		ViewGroup grid = checkout.findViewById(R.id.encaissement_gridlayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertTrue(i + " within the grid", grid.getChildAt(i).getRight() <= grid.getWidth());
		}
		PayFixture.pay(checkout, "Espèces", popup -> {
			assertTrue(popup instanceof PopupPayEspecesActivity);
			PayFixture.tap(popup, "5.00 €");
			assertTrue(StartDriver.texts(popup.getWindow().getDecorView()).contains("3.50"));
			assertTrue("amount received drawn", popup.findViewById(R.id.edt_montant_recu).getHeight() > 0);
		});
		PayFixture.waitFor(checkout::isFinishing);
		ReglementEspeces paid = (ReglementEspeces) vente.getReglementList().get(0);
		assertAmount("1.50", paid.getAmount());
		assertAmount("5.00", paid.getTropPercuRapide().amtRecu);
		assertAmount("-3.50", paid.getTropPercuRapide().amtRendu);
		assertEquals("TIC-00001", vente.getReference());
		List<BackOfficeServer.Canal> canaux = BackOfficeServer.getRunning().getCanaux();
		PayFixture.waitFor(() -> canaux.get(canaux.size() - 1).getReceivedTypes().contains("caisse_vente.create"));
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
