package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;

/**
 * Job 32: customer wallet (compte client). The wallet is held by the back office; in a lite profile the balance the wallet
 * popup asks for (ReglementCompteClient.compte) is refused as NO_LMB before any request, for a real customer too.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {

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
