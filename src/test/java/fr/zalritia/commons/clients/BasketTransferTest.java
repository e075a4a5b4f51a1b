package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.panier.TransfertPanierProcess;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.R;

/** Job 24: basket transfer to the back office. A lite (free) profile has no back office, so the process refuses it. */
@RunWith(RobolectricTestRunner.class)
public class BasketTransferTest {

	@Test
	public void liteProfileCannotTransferTheBasket() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		Activity activity = DocsFixture.activity();

		String[] failed = {null};
		boolean[] refunds = {true};
		new TransfertPanierProcess(activity, vente, new TransfertPanierProcess.OnTransferPanierListener() {
			public void onSuccess() {
			}

			public void onAbort() {
			}

			public void onFailed(String msg, boolean haveRefunds) {
				failed[0] = msg;
				refunds[0] = haveRefunds;
			}
		}).start();
		DocsFixture.settle();

		assertEquals(activity.getString(R.string.cnnect_to_back_office), failed[0]);
		assertFalse(refunds[0]);
		// The sale stays on the till, untouched.
		assertEquals(vente.getKeyValue(), DocHolder.getInstance().getCurrentId());
		assertEquals(LMBVente.VenteStatus.encours, vente.getStatut());
	}
}
