package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupCarteCadeauActivity;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.concert.ConcertDevice;
import fr.zalritia.tpe.ingenico.IngenicoDevice;
import fr.zalritia.rovercash.StartDriver;

/**
 * Gift card payment (PopupCarteCadeauActivity). The mode needs a terminal set up; the terminal is asked only for
 * Prosodie cards (TransactionProsodie, Ingenico C3 terminals); for the other operators (the back office's mode names
 * none, an Illicado one made here as the app makes its lite modes) the cashier types the operation number.
 */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GiftCardPaymentTest {

	/** From the start, a Concert terminal set up: "Carte cadeau" on the tablet's checkout, its operation number typed, the sale validated. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void aCheckoutTakesAGiftCardBesideACardTerminal() throws Exception {
		android.app.Activity home = new StartDriver("Claire", "1234").quiet().runUntil(fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity.class);
		ConcertDevice tpe = new ConcertDevice();
		RCTpe.addPaymentDevice(tpe);
		RCTpe.setFavori(tpe);
		try {
			PayFixture.tap(home, "Café expresso");
			LMBVente vente = (LMBVente) fr.zalritia.core.holder.DocHolder.getInstance().getCurrentDoc();
			home.findViewById(R.id.btn_encaisser).performClick();
			android.app.Activity checkout = PayFixture.next();
			PayFixture.pay(checkout, "Carte cadeau", popup -> {
				ViewGroup added = popup.findViewById(R.id.add_content);
				((TextView) ((ViewGroup) added.getChildAt(added.getChildCount() - 1)).getChildAt(0)).setText("OP-0815");
			});
			PayFixture.waitFor(checkout::isFinishing);
			Reglement r = vente.getReglementList().get(0);
			assertTrue(r instanceof ReglementCarteCadeau);
			assertAmount("1.50", r.getAmount());
			assertEquals("OP-0815", String.valueOf(r.getExtras().get(ReglementCarteCadeau.NUMERO_OPERATION)));
			assertTrue(vente.isPaid());
		} finally {
			// The terminal list outlives the test in this JVM.
			RCTpe.delete(tpe, false);
		}
	}

	@Test
	public void giftCardWithoutTerminalIsRecordedFromItsOperationNumber() throws Exception {
		LMBVente vente = PayFixture.basket("45.00");
		for (PaymentDevice d : RCTpe.getPaymentDevices().get()) {
			RCTpe.delete(d, false);
		}
		ReglementMode carte = ReglementMode.createForNoLMB(false, null, "Carte cadeau", new JSONObject().put("operateurs", "illicado"),
				ReglementType.createForNoLMB(ReglementsTypes.kdo_carte_entrant, ReglementType.Direction.entrant, "KDO", "Carte cadeau"));
		Intent it = PayFixture.choose(vente, carte);
		assertEquals(PopupCarteCadeauActivity.class.getName(), it.getComponent().getClassName());
		PopupCarteCadeauActivity popup = PayFixture.open(PopupCarteCadeauActivity.class, it);

		ViewGroup added = popup.findViewById(R.id.add_content);
		ViewGroup frame = (ViewGroup) added.getChildAt(added.getChildCount() - 1);
		((TextView) frame.getChildAt(0)).setText("OP-4711");
		PayFixture.validate(popup);
		PayFixture.waitFor(popup::isFinishing);

		assertTrue(PayFixture.deliver(popup, vente));
		Reglement r = vente.getReglementList().get(0);
		assertTrue(r instanceof ReglementCarteCadeau);
		assertAmount("45.00", r.getAmount());
		assertEquals("OP-4711", String.valueOf(r.getExtras().get(ReglementCarteCadeau.NUMERO_OPERATION)));
		assertTrue(vente.isPaid());
	}
}
