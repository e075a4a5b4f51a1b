package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

/**
 * Job 30: gift card payment (PopupCarteCadeauActivity) for a gift-card mode the back office sends (made here as the app
 * makes its lite modes). Prosodie cards go through a terminal with Prosodie, which no simulator offers; an Illicado card
 * with no terminal is recorded from the operation number the cashier types.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardPaymentTest {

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
