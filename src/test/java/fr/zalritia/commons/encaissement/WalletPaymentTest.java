package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.math.BigDecimal;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.R;
import fr.zalritia.core.holder.DocHolder;

import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * Customer wallet (compte client). The wallet is held by the back office (ReglementCompteClient); in a lite
 * profile the balance the wallet popup asks for (ReglementCompteClient.compte) is refused as NO_LMB before any request,
 * for a real customer too.
 */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other test configures: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalletPaymentTest {

	/**
	 * From the start, the back office's customer with a wallet on the sale: "Compte client" shows her balance, the coffee
	 * is paid from it, and the validated sale debits the wallet at the back office.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void checkoutPaysFromTheCustomerWalletAndDebitsIt() throws Exception {
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		PayFixture.attachCustomer(home, "Bernard");
		PayFixture.tap(home, "Café expresso");
		home.findViewById(R.id.btn_encaisser).performClick();
		Activity checkout = PayFixture.next();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();

		PayFixture.pay(checkout, "Compte client", popup -> {
			// the amount can be validated once the balance came back from the back office
			PayFixture.waitFor(() -> popup.findViewById(R.id.popup_pay_valider).getVisibility() == View.VISIBLE);
			assertTrue(StartDriver.texts(popup.getWindow().getDecorView()).toString().contains("50.00"));
		});
		PayFixture.waitFor(checkout::isFinishing);

		assertEquals("TIC-00001", vente.getReference());
		assertTrue(vente.getReglementList().get(0) instanceof ReglementCompteClient);
		// 50.00 at the start of the data set
		assertAmount("48.50", new BigDecimal(BackOfficeServer.getRunning().getSoldeCompteClient(BackOfficeData.UUID_SOPHIE)));
	}

	@Test
	public void walletBalanceIsRefusedOutsideBackOfficeProfile() {
		PayFixture.basket(null);
		LMBClient client = new LMBClient();
		client.setNom("Durand");
		client.setPrenom("Léa");
		client.setActif(true);
		client.save();

		ReglementCompteClient.Error[] error = {null};
		ReglementCompteClient.compte(client.getLmUuid(), new ReglementCompteClient.SoldeListener() {
			@Override
			public void onResult(BigDecimal solde) {
				throw new AssertionError("no balance without back office: " + solde);
			}

			@Override
			public void onError(ReglementCompteClient.Error e) {
				error[0] = e;
			}
		});
		assertNotNull(error[0]);
		assertEquals(ReglementCompteClient.Error.Type.NO_LMB, error[0].getType());
	}
}
