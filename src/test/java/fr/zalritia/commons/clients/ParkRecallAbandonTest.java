package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.process.document.DocCancellationProcess;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;

/** Park a sale with the basket option, recall it, and abandon sales. */
@RunWith(RobolectricTestRunner.class)
public class ParkRecallAbandonTest {

	private static LMBVente reread(LMBVente vente) {
		return UIFront.getById(new LMBSimpleSelectById(LMBVente.class, vente.getKeyValue()));
	}

	/** "Mettre en attente" from the basket options, the feature set here (the free tier hides it). */
	private static boolean park(Activity activity) {
		Fonctionnalites.vente.miseEnAttente.set(true);
		boolean[] ended = {false};
		PanierOptionsManager.OptionSetWaiting option = new PanierOptionsManager.OptionSetWaiting() {
			@Override
			protected void onEndMettreEnAttente() {
				ended[0] = true;
			}

			@Override
			protected void onTarifChanged(boolean useDefault) {
			}
		};
		assertTrue(option.mustBeDisplayed() && option.isAllowed());
		option.onClick(activity);
		DocsFixture.settle();
		return ended[0];
	}

	/** "Mettre en attente" parks the sale and empties the basket; recalling it makes it the current sale again. */
	@Test
	public void parkedSaleIsRecalled() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		Activity activity = DocsFixture.activity();

		assertTrue(park(activity));
		assertNull(DocHolder.getInstance().getCurrentDoc());
		assertEquals(LMBVente.VenteStatus.enattente, reread(vente).getStatut());

		// A new sale is started, then the parked one is recalled (AccueilWaitingTicketFragment "Rappeler").
		LMBVente nouvelle = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		DocsFixture.add(nouvelle, DocsFixture.article("Pain", "1.20", "5.5"), 1);
		LMBVente rappel = reread(vente);
		rappel.selectContentLines();
		DocHolder.getInstance().setCurrentDocument(rappel);

		assertEquals(vente.getKeyValue(), DocHolder.getInstance().getCurrentId());
		assertEquals(LMBVente.VenteStatus.encours, reread(vente).getStatut());
		DocsFixture.assertAmount("24.00", DocHolder.getInstance().getMontant());
		// The sale that was on screen is parked in its turn, not lost.
		assertEquals(LMBVente.VenteStatus.enattente, reread(nouvelle).getStatut());
	}

	/** A sale holding a payment can't be parked. */
	@Test
	public void saleWithPaymentIsNotParked() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		new PaymentAddedListener(null, vente) {
		}.onPaymentAdded(new ReglementEspeces(ReglementMode.getEspecesEntrant(), new BigDecimal("5.00")), false);

		assertFalse(park(DocsFixture.activity()));
		assertEquals(vente.getKeyValue(), DocHolder.getInstance().getCurrentId());
		assertEquals(LMBVente.VenteStatus.encours, reread(vente).getStatut());
	}

	/** Abandon from the basket option: the sale is cancelled at once (no reason to choose when none is set up). */
	@Test
	public void abandonedSaleIsCancelled() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		boolean[] ended = {false};
		Panier.abandonVente(DocsFixture.activity(), vente, null, () -> ended[0] = true);
		DocsFixture.settle();

		assertTrue(ended[0]);
		LMBVente lu = reread(vente);
		assertEquals(LMBVente.VenteStatus.annule, lu.getStatut());
	}

	/**
	 * From the start on the tablet: "Abandon de la vente" in the basket's options asks for a reason among the back office's
	 * active ones (its archived one not offered), and the sale is cancelled with the reason chosen and zero totals.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void abandonAsksTheBackOfficeReasonAndKeepsIt() throws Exception {
		Activity home = DocsFixture.home();
		DocsFixture.tap(home.getWindow().getDecorView(), "Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		home.findViewById(R.id.panier_options).performClick();
		StartDriver.settle(500);
		DocsFixture.tap(home.getWindow().getDecorView(), "Abandon de la vente");
		View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<String> shown = StartDriver.texts(popup);
		assertTrue(shown.toString(), shown.contains("Client parti") && shown.contains("Erreur de saisie") && !shown.contains("Article manquant"));

		DocsFixture.tap(popup, "Erreur de saisie");
		DocsFixture.tap(popup, "Valider");
		LMBVente lu = reread(vente);
		assertEquals(LMBVente.VenteStatus.annule, lu.getStatut());
		assertEquals("Erreur de saisie", QueryExecutor.rawSelectValue("SELECT lib FROM ventes_motifs_abandon WHERE id_vente_motif_abandon = " + lu.getDataAsLong("id_vente_motif_abandon")));
		// stored with zero totals, as the abandon sets them
		String where = " FROM ventes WHERE id_vente = " + lu.getKeyValue();
		DocsFixture.assertAmount("0", new BigDecimal(QueryExecutor.rawSelectValue("SELECT montant_ttc" + where)));
		DocsFixture.assertAmount("0", new BigDecimal(QueryExecutor.rawSelectValue("SELECT montant_ht" + where)));
	}

	/** Abandon is refused while the sale holds a payment: the process reports it and cancels nothing. */
	@Test
	public void abandonWithPaymentIsRefused() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		new PaymentAddedListener(null, vente) {
		}.onPaymentAdded(new ReglementEspeces(ReglementMode.getEspecesEntrant(), new BigDecimal("5.00")), false);

		boolean[] refused = {false};
		new DocCancellationProcess(vente, new DocCancellationProcess.CancellationListener() {
			public void onDocHasReglements() {
				refused[0] = true;
			}

			public void askMotifAbandon(DocCancellationProcess.ResultMotifAbandon r) {
			}

			public void onEnd() {
			}
		}).start(DocsFixture.activity());
		DocsFixture.settle();
		assertTrue(refused[0]);
		assertEquals(LMBVente.VenteStatus.encours, reread(vente).getStatut());
	}
}
