package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.encaissement.cheqTickets.PopupCheqTicketPaymentNew;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementTitreRestau;

/** Job 29: meal vouchers scanned in the voucher popup (PopupCheqTicketPaymentNew); the amount is read from the barcode. */
@RunWith(RobolectricTestRunner.class)
public class MealVoucherPaymentTest {

	/** A 24-digit voucher code (2020 format) carrying 008.50 at index 11. */
	static final String TICKET_850 = "12345678901" + "00850" + "12345678";
	static final String TICKET_1000 = "98765432109" + "01000" + "87654321";

	@SuppressWarnings("unchecked")
	private static PopupCheqTicketPaymentNew openVoucherPopup(LMBVente vente) {
		Intent it = PayFixture.choose(vente, ReglementMode.getTR());
		assertTrue(it.getComponent().getClassName().startsWith(PopupCheqTicketPaymentNew.class.getName()));
		try {
			return (PopupCheqTicketPaymentNew) PayFixture.open((Class<Activity>) Class.forName(it.getComponent().getClassName()), it);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void twoScannedVouchersPayTheirFaceValues() {
		LMBVente vente = PayFixture.basket("25.00");
		PopupCheqTicketPaymentNew popup = openVoucherPopup(vente);

		popup.onBarCodeScanned(TICKET_850);
		popup.onBarCodeScanned(TICKET_1000);
		PayFixture.validate(popup);

		assertTrue(PayFixture.deliver(popup, vente));
		assertEquals(2, vente.getReglementList().size());
		for (Reglement r : vente.getReglementList()) {
			assertTrue(r instanceof ReglementTitreRestau);
		}
		assertAmount("6.50", vente.getToPayValue());
	}

	/** The same voucher scanned twice counts once; a code of unknown length is refused. */
	@Test
	public void rescannedOrMalformedVoucherIsNotAdded() {
		LMBVente vente = PayFixture.basket("25.00");
		PopupCheqTicketPaymentNew popup = openVoucherPopup(vente);

		popup.onBarCodeScanned(TICKET_850);
		popup.onBarCodeScanned(TICKET_850);
		popup.onBarCodeScanned("1234567890");
		PayFixture.validate(popup);

		assertTrue(PayFixture.deliver(popup, vente));
		assertEquals(1, vente.getReglementList().size());
		assertAmount("16.50", vente.getToPayValue());
	}
}
