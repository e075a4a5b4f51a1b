package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.process.document.DocCancellationProcess;

/** Job 22: park a sale with the basket option, recall it, and abandon sales. */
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

	/** With several active reasons the seller is asked for one, and the sale keeps the one chosen. */
	@Test
	public void abandonKeepsTheChosenReason() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
		db.execSQL("INSERT INTO ventes_motifs_abandon (lib, systeme, actif) VALUES ('Client parti', 0, 1)");
		db.execSQL("INSERT INTO ventes_motifs_abandon (lib, systeme, actif) VALUES ('Erreur', 0, 1)");
		db.execSQL("INSERT INTO ventes_motifs_abandon (lib, systeme, actif) VALUES ('Ancien', 0, 0)");
		List<LMBVentesMotifsAbandon> motifs = UIFront.getListOf(LMBVentesMotifsAbandon.class, "SELECT * FROM ventes_motifs_abandon WHERE lib = 'Erreur'");

		boolean[] asked = {false};
		boolean[] ended = {false};
		new DocCancellationProcess(vente, new DocCancellationProcess.CancellationListener() {
			public void onDocHasReglements() {
			}

			public void askMotifAbandon(DocCancellationProcess.ResultMotifAbandon r) {
				asked[0] = true;
				r.result(motifs.get(0));
			}

			public void onEnd() {
				ended[0] = true;
			}
		}).start(DocsFixture.activity());
		DocsFixture.settle();

		assertTrue(asked[0]);
		assertTrue(ended[0]);
		LMBVente lu = reread(vente);
		assertEquals(LMBVente.VenteStatus.annule, lu.getStatut());
		assertEquals(motifs.get(0).getKeyValue(), lu.getDataAsLong("id_vente_motif_abandon"));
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
