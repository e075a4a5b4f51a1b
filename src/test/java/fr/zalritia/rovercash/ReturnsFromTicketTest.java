package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.popup.RetourActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.process.DocSoldeProcess;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * A return from a ticket behind the free tier (the licence feature retour.depuis_ticket set here): on a back-office profile, the return
 * screen opened on a validated ticket's barcode puts its lines back in the basket as a return; the refund's credit note
 * is issued at the back office, found there by its code and spent once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class ReturnsFromTicketTest {

	@Test
	public void wholeTicketIsReturnedIntoTheBasket() throws Exception {
		BackOfficeData.Seller claire = BackOfficeData.sellers().get(0);
		Activity home = new StartDriver(claire.pseudo, claire.password).quiet().runUntil(AccueilActivity.class);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		SaleFixture.add(vente, UIFront.get(LMBArticle.class, "1=1"), 2);
		BigDecimal total = vente.getMontantTTC();
		SaleFixture.payAndValidate(home, vente, SaleFixture.cash(vente), 15);
		DocHolder.getInstance().onDocValidated();
		Fonctionnalites.vente.retourDepuisTicket.set(true);

		LMDocument panier = returnWholeTicket(home, vente);
		assertTrue("the basket is a return", panier.isRetour());
		assertEquals(1, panier.getContentList().size());
		assertEquals(0, new BigDecimal("-2").compareTo(((LMBDocLine) panier.getContentList().get(0)).getQuantity()));
		assertEquals(0, total.negate().compareTo(panier.getMontantTTC()));

		// The refund as a credit note (PaymentListener.createAvoirGenerate), then its code looked up and spent.
		List<LMBClientAvoir> trouves = unspent(issue(panier, total));
		assertEquals(1, trouves.size());
		assertEquals(0, total.compareTo(trouves.get(0).getMontant()));
		List<List<LMBClientAvoir.ResultAvoirUse>> burns = new ArrayList<>();
		for (int n = 0; n < 2; n++) {
			LMBClientAvoir.burnAvoirsClient(vente, Collections.singletonList(new ReglementAvoir.AvoirUse(trouves.get(0))), new LMBClientAvoir.AvoirsUseResult() {
				public void onModeDegrade(LMBClientAvoir a, fr.zalritia.core.utils.Utils.BooleanListener called) {
					called.run(false);
				}

				public void onFinished(List<LMBClientAvoir.ResultAvoirUse> results) {
					burns.add(results);
				}
			});
			for (int i = 0; i < 100 && burns.size() == n; i++) StartDriver.settle(100);
		}
		assertTrue("spent once: " + burns, burns.get(0).get(0).isSuccess() && !burns.get(1).get(0).isSuccess());
	}

	/**
	 * A return basket whose line another return of the same ticket has refunded meanwhile, with one more article sold and
	 * paid partly by a credit note: the payment's return check refuses it (its alert closed) and the credit note is not spent.
	 */
	@Test
	public void refusedReturnLeavesItsCreditNoteUnspent() throws Exception {
		BackOfficeData.Seller claire = BackOfficeData.sellers().get(0);
		Activity home = new StartDriver(claire.pseudo, claire.password).quiet().runUntil(AccueilActivity.class);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		LMBArticle article = UIFront.get(LMBArticle.class, "1=1");
		SaleFixture.add(vente, article, 1);
		SaleFixture.payAndValidate(home, vente, SaleFixture.cash(vente), 15);
		DocHolder.getInstance().onDocValidated();
		Fonctionnalites.vente.retourDepuisTicket.set(true);
		LMBVente enAttente = (LMBVente) returnWholeTicket(home, vente);
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente autre = (LMBVente) returnWholeTicket(home, vente);
		SaleFixture.payAndValidate(home, autre, SaleFixture.cash(autre), 15);
		DocHolder.getInstance().onDocValidated();

		SaleFixture.add(enAttente, article, 2);
		LMBClientAvoir avoir = unspent(issue(enAttente, new BigDecimal("0.50"))).get(0);
		new PaymentAddedListener(null, enAttente) {
		}.onPaymentAdded(new ReglementAvoir.AvoirUse(avoir), false);
		boolean[] annule = {false};
		Encaissement.startSoldeProcess(home, enAttente, new DocSoldeProcess.UIDocSoldeProcess() {
			public void onCancel() {
				annule[0] = true;
			}

			public void onEnd(boolean reload) {
			}

			public void refresh() {
			}
		});
		View continuer = null;
		for (int i = 0; i < 300 && continuer == null; i++) {
			StartDriver.settle(100);
			Dialog d = ShadowDialog.getLatestDialog();
			continuer = d == null || !d.isShowing() ? null : StartDriver.find(d.getWindow().getDecorView(), "CONTINUER");
		}
		assertTrue("the return check refuses the basket", continuer != null);
		// the alert closed by its cross cancels as its button does
		ShadowDialog.getLatestDialog().findViewById(R.id.cross).performClick();
		for (int i = 0; i < 100 && !annule[0]; i++) StartDriver.settle(100);

		assertTrue(annule[0]);
		assertEquals("the credit note is not spent", 1, unspent(avoir.getCodeAvoir()).size());
	}

	/** The return screen opened on the ticket's barcode, "Tout retourner": the basket it leaves. */
	private static LMDocument returnWholeTicket(Activity home, LMBVente vente) throws InterruptedException {
		Intent intent = new Intent(home, RetourActivity.class).putExtra(RetourArticle.CODE_BARRE_VENTE_RETOUR, vente.getCodeBarre());
		Activity ecran = Robolectric.buildActivity(RetourActivity.class, intent).setup().get();
		// "Tout retourner" stands beside the scan panel from the start; it returns the lines once the ticket's are listed.
		ListView lignes = ecran.findViewById(R.id.p_list_retour_produit);
		for (int i = 0; i < 300 && lignes.getAdapter().getCount() == 0; i++) StartDriver.settle(100);
		assertEquals("the ticket's lines are listed", 1, lignes.getAdapter().getCount());
		ecran.findViewById(R.id.p_produit_tout_retourner).performClick();
		for (int i = 0; i < 300 && !ecran.isFinishing(); i++) StartDriver.settle(100);
		return DocHolder.getInstance().getCurrentDoc();
	}

	/** A credit note of this amount issued at the back office for this document (PaymentListener.createAvoirGenerate); its code. */
	private static String issue(LMDocument doc, BigDecimal montant) throws InterruptedException {
		Object[] avoir = {null};
		LMBClientAvoir.createAvoirClient(doc, montant, new LMBClientAvoir.AvoirResult() {
			public void onModeDegrade(fr.zalritia.core.utils.Utils.BooleanListener called) {
				avoir[0] = "mode dégradé";
			}

			public void onSuccess(ReglementAvoir.AvoirGenerate generated) {
				avoir[0] = generated.getAvoir();
			}

			public void onError(boolean definitif) {
				avoir[0] = "refusé";
			}
		});
		for (int i = 0; i < 100 && avoir[0] == null; i++) StartDriver.settle(100);
		assertTrue("credit note issued: " + avoir[0], avoir[0] instanceof LMBClientAvoir);
		return ((LMBClientAvoir) avoir[0]).getCodeAvoir();
	}

	/** The back office's credit notes of this code not yet spent. */
	private static List<LMBClientAvoir> unspent(String code) throws InterruptedException {
		List<LMBClientAvoir> trouves = new ArrayList<>();
		boolean[] lu = {false};
		LMBClientAvoir.getAvoirClientFromCode(null, code, found -> {
			trouves.addAll(found.avoirs);
			lu[0] = true;
		});
		for (int i = 0; i < 100 && !lu[0]; i++) StartDriver.settle(100);
		return trouves;
	}
}
