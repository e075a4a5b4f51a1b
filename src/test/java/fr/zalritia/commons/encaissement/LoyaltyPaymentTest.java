package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite.PopupPayFidelite;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;

/** Job 33: paying with loyalty points (PopupPayFidelite) needs a customer with an active loyalty account. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyPaymentTest {

	private static LMBClient attachNewCustomer() {
		LMBClient client = new LMBClient();
		client.setNom("Martin");
		client.setPrenom("Paul");
		client.setActif(true);
		client.save();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] ok = {false};
		ListenerUtils.setClientForCurrentVente(host, client, new ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
				ok[0] = true;
			}

			@Override
			public void onError(LMDocument.ResultSetClient r) {
				throw new AssertionError(r.name());
			}
		});
		PayFixture.waitFor(() -> ok[0]);
		return client;
	}

	/** On the checkout grid the points mode is hidden until a customer is on the sale. */
	@Test
	public void pointsModeIsHiddenWithoutCustomer() {
		LMBVente vente = PayFixture.basket("20.00");
		ReglementMode points = ReglementMode.get(ReglementsTypes.fid_pts_entrant);
		assertFalse(points.getStatutForVente(vente, true).isVisible());
		attachNewCustomer();
		assertTrue(points.getStatutForVente(vente, true).isAvailable());
	}

	/** A customer without a loyalty account: the points popup closes at once with a warning, and nothing is paid. */
	@Test
	public void customerWithoutLoyaltyAccountCannotPayWithPoints() {
		LMBVente vente = PayFixture.basket("20.00");
		attachNewCustomer();
		Intent it = PayFixture.choose(vente, ReglementMode.get(ReglementsTypes.fid_pts_entrant));
		assertEquals(PopupPayFidelite.class.getName(), it.getComponent().getClassName());
		PopupPayFidelite popup = PayFixture.open(PopupPayFidelite.class, it);

		assertTrue(popup.isFinishing());
		assertFalse(PayFixture.deliver(popup, vente));
		assertTrue(vente.getReglementList().isEmpty());
	}
}
