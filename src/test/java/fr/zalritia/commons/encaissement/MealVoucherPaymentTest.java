package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.activities.encaissement.cheqTickets.PopupCheqTicketPaymentNew;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementTitreRestau;
import fr.zalritia.rovercash.StartDriver;

/** Meal vouchers scanned in the voucher popup (PopupCheqTicketPaymentNew); the amount is read from the barcode. */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

	/** From the start, on the tablet's checkout with the synced modes: "Ticket restaurant", a 1.50 voucher scanned, the sale validated. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void checkoutTakesAScannedVoucher() throws Exception {
		LMBVente vente = PayFixture.payOnCheckout("Ticket restaurant",
				popup -> ((PopupCheqTicketPaymentNew) popup).onBarCodeScanned("12345678901" + "00150" + "12345678"));
		Reglement voucher = vente.getReglementList().get(0);
		assertTrue(voucher instanceof ReglementTitreRestau);
		assertAmount("1.50", voucher.getAmount());
		assertEquals("TIC-00001", vente.getReference());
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

	/** Manual entry with 5.00 typed: tapping the free quantity field (to type a count) adds no voucher. */
	@Test
	public void tappingTheFreeQuantityFieldAddsNoVoucher() {
		LMBVente vente = PayFixture.basket("25.00");
		PopupCheqTicketPaymentNew popup = openVoucherPopup(vente);
		View root = popup.getWindow().getDecorView();
		StartDriver.find(root, popup.getString(fr.zalritia.commons.R.string.saisie_manuelle)).performClick();
		StartDriver.find(root, "5").performClick();
		assertTrue(StartDriver.texts(root).contains("5.00 €"));
		RecyclerView quantities = popup.findViewById(fr.zalritia.commons.R.id.list_view_quantite_cheque_ticket);
		quantities.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		quantities.layout(0, 0, 300, 2000);

		quantities.getChildAt(quantities.getChildCount() - 1).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(popup.isFinishing());
		assertFalse(PayFixture.deliver(popup, vente));
		assertAmount("25.00", vente.getToPayValue());
	}
}
