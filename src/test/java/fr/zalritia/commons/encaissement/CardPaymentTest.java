package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayCardActivityOld;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.tpe.ExampleDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;

/** Card payment through the favourite terminal, here the driver's simulator (ExampleDevice, PIN 1234). */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardPaymentTest {

	/**
	 * From the start, on the tablet's checkout with the synced modes and no terminal: a split payment, 1.00 in cash,
	 * then "Carte Bancaire" for the rest, taken by hand; the sale is validated.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void cashThenCardWithoutTerminalOnTheCheckoutPayTheSale() throws Exception {
		Activity checkout = PayFixture.checkout("Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		PayFixture.pay(checkout, "Espèces", popup -> ((PopupPayEspecesActivity) popup).getContent().setMontant(new BigDecimal("1.00")));
		assertAmount("0.50", vente.getToPayValue());
		PayFixture.pay(checkout, "Carte Bancaire", popup -> assertTrue(popup instanceof PopupPayCardActivityOld));

		PayFixture.waitFor(checkout::isFinishing);
		Reglement card = vente.getReglementList().get(1);
		assertEquals(ReglementMode.getCarteBancaireEntrant().getKeyValue(), card.getReglementMode().getKeyValue());
		assertAmount("0.50", card.getAmount());
		assertEquals("TIC-00001", vente.getReference());
	}

	/** The PIN pad the terminal asks through (PinPadInputPopup): key in the code and validate. */
	static void enterPin(PopupPayCardActivityOld popup, String code) {
		long end = System.currentTimeMillis() + 30000;
		while (PayFixture.dialogWith(R.id.txtInput) == null) {
			assertTrue("no PIN pad; terminal says: " + ((TextView) popup.findViewById(R.id.popup_pay_cb_message)).getText()
					+ " | dialogs: " + PayFixture.dialogText(), System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		Dialog pad = PayFixture.dialogWith(R.id.txtInput);
		((TextView) pad.findViewById(R.id.txtInput)).setText(code);
		pad.findViewById(R.id.validate).performClick();
		ShadowLooper.idleMainLooper();
	}

	static PopupPayCardActivityOld openCardPopup(LMBVente vente) {
		ExampleDevice tpe = new ExampleDevice();
		RCTpe.addPaymentDevice(tpe);
		RCTpe.setFavori(tpe);
		Intent it = PayFixture.choose(vente, ReglementMode.getCarteBancaireEntrant());
		assertNotNull("checkout opened a card popup", it);
		assertEquals(PopupPayCardActivityOld.class.getName(), it.getComponent().getClassName());
		return PayFixture.open(PopupPayCardActivityOld.class, it);
	}

	@Test
	public void terminalDebitWithRightPinPaysTheSale() {
		LMBVente vente = PayFixture.basket("12.50");
		PopupPayCardActivityOld popup = openCardPopup(vente);

		PayFixture.validate(popup);
		enterPin(popup, "1234");
		PayFixture.waitFor(popup::isFinishing);

		assertTrue(PayFixture.deliver(popup, vente));
		assertTrue(vente.isPaid());
		Reglement r = vente.getReglementList().get(0);
		assertTrue(r instanceof ReglementCard);
		assertAmount("12.50", r.getAmount());
		assertEquals(PaymentDeviceType.EXAMPLE.name(), r.getExtras().get("tpe_type"));
	}

	/** A myPOS terminal: its payment app closed with back (no result intent) ends the payment, the popup closes without one. */
	@Test
	public void myPosPaymentAppBackedOutEndsThePayment() {
		LMBVente vente = PayFixture.basket("12.50");
		PopupPayCardActivityOld popup = openOn(new fr.zalritia.tpe.mypos.MyPosDevice(), vente);

		cancelInPaymentApp(popup);

		assertFalse(PayFixture.deliver(popup, vente));
		assertTrue(vente.getReglementList().isEmpty());
	}

	/** A PAX terminal: its payment app cancelled (no result intent) ends the payment and closes the relay screen too. */
	@Test
	public void paxPaymentAppCancelledClosesTheRelay() {
		LMBVente vente = PayFixture.basket("12.50");
		PopupPayCardActivityOld popup = openOn(new fr.zalritia.tpe.pax.PAXASerieDevice(), vente);

		Activity relay = cancelInPaymentApp(popup);

		assertTrue(relay.isFinishing());
		assertFalse(PayFixture.deliver(popup, vente));
	}

	/** The card popup for the sale, validated on this terminal, made the favourite. */
	private static PopupPayCardActivityOld openOn(fr.zalritia.tpe.PaymentDevice tpe, LMBVente vente) {
		RCTpe.addPaymentDevice(tpe);
		RCTpe.setFavori(tpe);
		PopupPayCardActivityOld popup = PayFixture.open(PopupPayCardActivityOld.class, PayFixture.choose(vente, ReglementMode.getCarteBancaireEntrant()));
		PayFixture.validate(popup);
		return popup;
	}

	/** The terminal's payment app, started by the relay screen, closed with no result intent; returns the relay screen. */
	private static Activity cancelInPaymentApp(PopupPayCardActivityOld popup) {
		Activity relay = org.robolectric.Robolectric.buildActivity(fr.zalritia.tpe.PaymentDeviceOutter.PaymentDeviceActivity.class, org.robolectric.Shadows.shadowOf(popup).getNextStartedActivity()).setup().get();
		org.robolectric.Shadows.shadowOf(relay).receiveResult(org.robolectric.Shadows.shadowOf(relay).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		PayFixture.waitFor(popup::isFinishing);
		return relay;
	}

	/** Three wrong PINs: the terminal ends with WRONG_CODE, the popup closes without a payment. */
	@Test
	public void threeWrongPinsAddNoPayment() {
		LMBVente vente = PayFixture.basket("12.50");
		PopupPayCardActivityOld popup = openCardPopup(vente);

		PayFixture.validate(popup);
		enterPin(popup, "0000");
		enterPin(popup, "1111");
		enterPin(popup, "2222");
		PayFixture.waitFor(popup::isFinishing);

		assertFalse(PayFixture.deliver(popup, vente));
		assertTrue(vente.getReglementList().isEmpty());
		assertFalse(vente.isPaid());
	}

	/**
	 * With no terminal configured, the checkout opens the card popup (manual entry) for the card type listed in the mode's
	 * params (types_cartes, read by ReglementParamsManager.CardParamsManager): the lite CB mode lists "cb".
	 */
	@Test
	public void withoutTerminalTheCardPopupTakesTheModesCardType() {
		LMBVente vente = PayFixture.basket("12.50");
		for (fr.zalritia.tpe.PaymentDevice d : RCTpe.getPaymentDevices().get()) {
			RCTpe.delete(d, false);
		}
		Intent it = PayFixture.choose(vente, ReglementMode.getCarteBancaireEntrant());
		assertEquals(PopupPayCardActivityOld.class.getName(), it.getComponent().getClassName());
		assertEquals("cb", it.getStringExtra(PopupPayCardActivityOld.TYPE_CARTE));
	}

	/** A card payment of 19.99 through the built-in payment app (Albert) asks that app for 19.99, cents included. */
	@Test
	public void albertTerminalIsAskedTheAmountWithItsCents() {
		Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		new fr.zalritia.tpe.albert.AlbertDevice().startActivity(host, fr.zalritia.tpe.PayCodes.PaymentOperation.DEBIT, 1999, fr.zalritia.tpe.Currency.EUR, "1");
		Intent sent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("19.99", sent.getBundleExtra(com.telbelia.payment.PaymentRequest.class.getName()).getString("AMOUNT"));
	}
}
