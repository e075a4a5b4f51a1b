package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayChequeActivity;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.rovercash.StartDriver;

/** Cheque payment, entered by hand in the cheque popup (no cheque-reading printer). */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChequePaymentTest {

	/** From the start, on the tablet's checkout with the synced modes: "Chèque", its number and bank keyed, the sale validated. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void checkoutTakesAChequeWithItsDetails() throws Exception {
		LMBVente vente = PayFixture.payOnCheckout("Chèque", popup -> {
			((TextView) popup.findViewById(R.id.edt_numero_cheque)).setText("0001234");
			((TextView) popup.findViewById(R.id.edt_banque)).setText("Banque Postale");
		});
		ReglementCheque cheque = (ReglementCheque) vente.getReglementList().get(0);
		assertAmount("1.50", cheque.getAmount());
		assertEquals("0001234", cheque.getNumero());
		assertEquals("TIC-00001", vente.getReference());
	}

	private static PopupPayChequeActivity openCheque(LMBVente vente) {
		Intent it = PayFixture.choose(vente, ReglementMode.getChequesEntrant());
		assertEquals(PopupPayChequeActivity.class.getName(), it.getComponent().getClassName());
		return PayFixture.open(PopupPayChequeActivity.class, it);
	}

	/** The popup proposes the amount due; the cashier keys the cheque number and bank, validates: the sale is paid by that cheque. */
	@Test
	public void chequeWithItsDetailsPaysTheSale() {
		LMBVente vente = PayFixture.basket("40.00");
		PopupPayChequeActivity popup = openCheque(vente);
		((TextView) popup.findViewById(R.id.edt_numero_cheque)).setText("0001234");
		((TextView) popup.findViewById(R.id.edt_banque)).setText("Banque Postale");

		PayFixture.validate(popup);

		assertTrue(PayFixture.deliver(popup, vente));
		assertTrue(vente.isPaid());
		ReglementCheque cheque = (ReglementCheque) vente.getReglementList().get(0);
		assertAmount("40.00", cheque.getAmount());
		assertEquals("0001234", cheque.getNumero());
		assertEquals("Banque Postale", cheque.getExtra(ReglementCheque.BANK_NBR));
	}

	/**
	 * A cheque mode that refuses unchecked cheques (accepte_deconnecte = 0) is unavailable on the checkout grid
	 * while no cheque-reading printer and no terminal with cheque control are set up.
	 */
	@Test
	public void chequeModeNeedingControlIsUnavailableWithoutReader() {
		LMBVente vente = PayFixture.basket("40.00");
		ReglementMode cheque = ReglementMode.getChequesEntrant();
		assertTrue(cheque.getStatutForVente(vente, true).isAvailable());
		String params = cheque.getDataAsString(ReglementMode.PARAMS);
		try {
			cheque.setData(ReglementMode.PARAMS, "{\"accepte_deconnecte\":0,\"autoriser_trop_percu\":1}");
			assertFalse(cheque.getStatutForVente(vente, true).isAvailable());
		} finally {
			cheque.setData(ReglementMode.PARAMS, params);
		}
	}
}
