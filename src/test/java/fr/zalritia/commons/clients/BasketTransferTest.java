package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.backoffice.BackOfficeServer;

import fr.zalritia.commons.activities.panier.TransfertPanierProcess;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;

/** Basket transfer to the back office and its recovery. A lite (free) profile has no back office, so the process refuses it. */
@RunWith(RobolectricTestRunner.class)
public class BasketTransferTest {

	/** The pop-up showing last that holds this view. */
	private static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		throw new AssertionError("no pop-up with its button shows");
	}

	/**
	 * From the start on the back-office profile, with the feature set here (the free tier hides it): "Transférer le
	 * panier" sends the sale to the back office, prints its ticket and abandons it here; "Récupérer un panier" with the
	 * ticket's reference makes it the current sale again.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void basketIsSentToTheBackOfficeAndRecovered() throws Exception {
		// The app's holders are per-process singletons: the start is a new process's, not the lite test's.
		Activity home = DocsFixture.home();
		Fonctionnalites.vente.transfertPanier.set(true);
		DocsFixture.epsonPrinter();
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		DocsFixture.add(vente, UIFront.get(LMBArticle.class, "1=1"), 2);
		BigDecimal total = vente.getMontantTTC();
		String ref = vente.getReferenceForTransfert();

		boolean[] refreshed = {false};
		RCPanierOptionsManager.OptionTransfertPanier transfert = new RCPanierOptionsManager.OptionTransfertPanier() {
			protected void accueilPanierRefresh() {
				refreshed[0] = true;
			}
		};
		assertTrue(transfert.mustBeDisplayed());
		transfert.onClick(home);
		StartDriver.settle(500);
		dialogWith(R.id.yes_button).findViewById(R.id.yes_button).performClick();
		for (int i = 0; i < 200 && !refreshed[0]; i++) StartDriver.settle(100);

		assertTrue("transfer done: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + BackOfficeServer.getRunning().getRequests(), refreshed[0]);
		assertTrue(BackOfficeServer.getRunning().getPaniers().containsKey(ref));
		assertNull(DocHolder.getInstance().getCurrentDoc());
		assertEquals(LMBVente.VenteStatus.annule, ((LMBVente) UIFront.getById(LMBVente.class, vente.getKeyValue())).getStatut());

		boolean[] recovered = {false};
		RCPanierOptionsManager.OptionRecupererPanier recuperer = new RCPanierOptionsManager.OptionRecupererPanier() {
			protected void accueilPanierRefresh() {
				recovered[0] = true;
			}
		};
		assertTrue(recuperer.mustBeDisplayed());
		recuperer.onClick(home);
		StartDriver.settle(500);
		Dialog input = dialogWith(R.id.input);
		((EditText) input.findViewById(R.id.input)).setText(ref);
		input.findViewById(R.id.yes_button).performClick();
		for (int i = 0; i < 200 && !recovered[0]; i++) StartDriver.settle(100);

		assertTrue("basket recovered: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), recovered[0]);
		LMBVente rappel = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		assertNotEquals(vente.getKeyValue(), rappel.getKeyValue());
		assertEquals(1, rappel.getContentList().size());
		DocsFixture.assertAmount(total.toPlainString(), rappel.getMontantTTC());
	}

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
