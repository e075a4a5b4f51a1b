package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupMobileMoneyActivity;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.tpe.ExampleDevice;
import fr.zalritia.tpe.RCTpe;

/**
 * Mobile payments, through MobileMoneyPaymentProcess as the checkout runs it for a mobile-money mode
 * (a mode the back office sends; made here the way the app makes its lite modes, ReglementMode.createForNoLMB).
 */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobilePaymentTest {

	/** From the start, on the tablet's checkout with the synced modes: "Paiement mobile" accepted, the sale validated. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void acceptedMobilePaymentOnTheCheckoutPaysTheSale() throws Exception {
		LMBVente vente = PayFixture.payOnCheckout("Paiement mobile", popup -> assertTrue(popup instanceof PopupMobileMoneyActivity));
		fr.zalritia.core.model.payment.reglements.Reglement paid = vente.getReglementList().get(0);
		assertEquals("Paiement mobile", paid.getReglementMode().getLibelle());
		assertEquals(0, new java.math.BigDecimal("1.50").compareTo(paid.getAmount()));
		assertEquals("TIC-00001", vente.getReference());
	}

	private static ReglementMode mobileMode(String operateur) throws Exception {
		ReglementMode m = ReglementMode.createForNoLMB(false, null, "Mobile " + operateur, new JSONObject().put("operateurs", operateur),
				ReglementType.createForNoLMB(ReglementsTypes.mm_entrant, ReglementType.Direction.entrant, "MM", "Mobile money"));
		assertEquals("type " + m.getReglementTypeID() + " params " + m.getDataAsString(ReglementMode.PARAMS), ReglementsTypes.mm_entrant, m.getReglementTypes());
		return m;
	}

	/** Alipay needs a terminal that handles it: with only the simulator terminal, the checkout says none is compatible. */
	@Test
	public void alipayWithoutCompatibleTerminalIsRefused() throws Exception {
		LMBVente vente = PayFixture.basket("15.00");
		RCTpe.addPaymentDevice(new ExampleDevice());
		Intent it = PayFixture.choose(vente, mobileMode("alipay"));
		assertNull("no Alipay popup", it);
		assertTrue(PayFixture.dialogText(), PayFixture.dialogText().contains(PayFixture.str(R.string.aucun_terminal_compatible)));
	}

	/** Other operators go straight to the mobile-money popup. */
	@Test
	public void otherOperatorOpensTheMobileMoneyPopup() throws Exception {
		LMBVente vente = PayFixture.basket("15.00");
		Intent it = PayFixture.choose(vente, mobileMode("divers"));
		assertEquals(PopupMobileMoneyActivity.class.getName(), it.getComponent().getClassName());
	}
}
