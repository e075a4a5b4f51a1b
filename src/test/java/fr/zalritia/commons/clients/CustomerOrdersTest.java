package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.ClickAndCollectActivity;
import fr.zalritia.rovercash.tablet.ui.activity.client.FicheClientActivity;

/** The basket option "Transformer en commande" turns the sale into a customer order. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersTest {

	private static RCPanierOptionsManager.OptionTranformCmd option(boolean[] transformed) {
		return new RCPanierOptionsManager.OptionTranformCmd() {
			@Override
			protected void onDocTransform() {
				transformed[0] = true;
			}
		};
	}

	/** Offered only once the shop records customer orders; the order takes the basket's lines and amount, the sale is cancelled. */
	@Test
	public void saleBecomesAnOrder() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		DocsFixture.add(vente, DocsFixture.article("Pain", "1.20", "5.5"), 1);
		boolean[] transformed = {false};
		RCPanierOptionsManager.OptionTranformCmd option = option(transformed);

		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(false);
		assertFalse(option.mustBeDisplayed());
		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(true);
		assertTrue(option.mustBeDisplayed());

		option.onClick(DocsFixture.activity());
		DocsFixture.settle();

		assertTrue(transformed[0]);
		LMDocument courant = DocHolder.getInstance().getCurrentDoc();
		assertTrue(courant instanceof LMBCommande);
		assertTrue(DocHolder.getInstance().isCommande());
		assertEquals(2, courant.getContentList().size());
		DocsFixture.assertAmount("25.20", courant.getMontantTTC());
		LMBVente source = UIFront.getById(new LMBSimpleSelectById(LMBVente.class, vente.getKeyValue()));
		assertEquals(LMBVente.VenteStatus.annule, source.getStatut());
		// An order can't be parked like a sale.
		assertFalse(new fr.zalritia.commons.activities.panier.PanierOptionsManager.OptionSetWaiting() {
			protected void onEndMettreEnAttente() {
			}

			protected void onTarifChanged(boolean useDefault) {
			}
		}.mustBeDisplayed());
	}

	/** An article added to the order with its options, as the pack edition does (CommandeController): one at its price. */
	@Test
	public void articleAddedWithItsOptionsToAnOrderIsOneAtItsPrice() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(true);
		option(new boolean[1]).onClick(DocsFixture.activity());
		DocsFixture.settle();
		LMBCommande commande = (LMBCommande) DocHolder.getInstance().getCurrentDoc();

		long id = commande.addArticleAndComposants(DocsFixture.article("Fromage", "8.50", "5.5"), new ArrayList<>(), new ArrayList<>());
		LMBDocLineStandard fromage = commande.getDocLineByID(id);
		DocsFixture.assertAmount("1", fromage.getQuantity());
		DocsFixture.assertAmount("8.50", fromage.getPuTtc());
		DocsFixture.assertAmount("20.50", commande.getMontantTTC());
	}

	/**
	 * From the start on the tablet: the coffee sold to Sophie Bernard made an order, "Suivant" opens the order cycle
	 * with the back office's delivery modes; "Suivant" before a mode is chosen is refused, then home delivery to her
	 * address; a deposit of 1.00 € on the 1.50 € ("Encaisser un acompte") is what the payment asks for and the cash
	 * popup offers; once paid the cycle goes on to "Terminer": the order is in progress, delivered home, with its
	 * deposit, and 0.50 € still due. Then cancelled from its screen: the popup asks the 1.00 € back on a 0 total, and
	 * its back key leaves the order as it was; "Rendu monnaie" -1.00 gives it back, and the order is cancelled with 0
	 * paid, as is one with nothing paid, which closes its screen at once; the back office gets both cancelled.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void orderGoesThroughItsCycleWithADeliveryModeAndADeposit() throws Exception {
		Activity home = DocsFixture.home();
		Activity cycle = cycle(home);
		LMBCommande commande = (LMBCommande) DocHolder.getInstance().getCurrentDoc();

		assertEquals("Livraison à domicile", ((TextView) cycle.findViewById(R.id.txt_selector_left)).getText().toString());
		cycle.findViewById(R.id.selector_left).performClick();
		PayFixture.tap(cycle, "Suivant");
		assertEquals("Vous devez renseigner un mode de livraison.", ShadowToast.getTextOfLatestToast());
		Spinner modes = cycle.findViewById(R.id.spinner);
		modes.setSelection(modes.getAdapter().getCount() - 1);
		PayFixture.tap(cycle, "Suivant");
		((EditText) cycle.findViewById(R.id.edt_montant_commande)).setText("1.00");
		PayFixture.tap(cycle, "Encaisser un acompte");
		assertEquals("1.00 €", ((TextView) cycle.findViewById(R.id.reste_a_payer_value)).getText().toString());
		PayFixture.pay(cycle, "Espèces", popup -> assertEquals("1.00", ((EditText) popup.findViewById(R.id.edt_montant_recu)).getText().toString()));
		PayFixture.tap(cycle, "Terminer");

		assertTrue(cycle.isFinishing());
		DocsFixture.assertAmount("0.50", assertInProgressDeliveredHome(commande, "1.00").getToPayValue());

		Activity screen = cancel(home, commande);
		Activity popup = PayFixture.next();
		assertEquals("1.00 €", ((TextView) popup.findViewById(R.id.reste_a_payer_value)).getText().toString());
		assertEquals("Montant total 0.00 €", ((TextView) popup.findViewById(R.id.txtTitleGrid)).getText().toString());
		popup.onBackPressed();
		PayFixture.backTo(screen, popup);
		assertFalse(screen.isFinishing());
		assertInProgressDeliveredHome(commande, "1.00");
		screen.finish();
		screen = cancel(home, commande);
		popup = PayFixture.next();
		PayFixture.pay(popup, "Rendu monnaie", cash -> assertEquals("-1.00", ((EditText) cash.findViewById(R.id.edt_rendu_monnaie)).getText().toString()));
		PayFixture.backTo(screen, popup);
		assertTrue(screen.isFinishing());
		assertEquals(2, assertCancelled(commande).getReglements().getList().size());

		cycle = cycle(home);
		LMBCommande unpaid = (LMBCommande) DocHolder.getInstance().getCurrentDoc();
		cycle.findViewById(R.id.selector_left).performClick();
		modes = cycle.findViewById(R.id.spinner);
		modes.setSelection(modes.getAdapter().getCount() - 1);
		PayFixture.tap(cycle, "Suivant");
		PayFixture.tap(cycle, "Suivant");
		PayFixture.tap(cycle, "Terminer");
		assertTrue(cancel(home, unpaid).isFinishing());
		assertCancelled(unpaid);
	}

	/** The coffee sold to Sophie Bernard made an order ("Transformer en commande"), "Suivant": the order cycle. */
	static Activity cycle(Activity home) throws Exception {
		PayFixture.tap(home, "Café expresso");
		PayFixture.attach(home, UIFront.getByUuid(LMBClient.class, BackOfficeData.UUID_SOPHIE));
		PayFixture.tap(home, "Options");
		PayFixture.tap(home, "Transformer en commande");
		PayFixture.tap(home, "Suivant");
		return PayFixture.next();
	}

	/** The order's screen, opened from its card ("Gérer") as the customer file opens the card; its dots, "Annuler", "Oui". */
	static Activity cancel(Activity home, LMBCommande commande) throws Exception {
		Intent intent = new Intent(home, ClickAndCollectActivity.class);
		intent.putExtra(FicheClientActivity.REF_DOC, commande.getReference());
		intent.putExtra(FicheClientActivity.TYPE_DOCUMENT, commande.getDocTypeString());
		intent.putExtra(FicheClientActivity.ETAT_DOCUMENT, commande.getStatut().toString());
		home.startActivity(intent);
		Activity docs = PayFixture.next();
		PayFixture.tap(docs, "Gérer");
		Activity screen = PayFixture.next();
		screen.findViewById(R.id.img_btn_points).performClick();
		StartDriver.settle(500);
		AdapterView<?> options = ShadowDialog.getLatestDialog().findViewById(R.id.tracking_list);
		View annuler = StartDriver.find(options, "Annuler");
		while (annuler.getParent() != options) annuler = (View) annuler.getParent();
		options.performItemClick(annuler, options.getPositionForView(annuler), 0);
		StartDriver.settle(500);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(StartDriver.texts(confirm.getWindow().getDecorView()).contains("Confirmation de l'annulation"));
		confirm.findViewById(R.id.yes_button).performClick();
		StartDriver.settle(1500);
		return screen;
	}

	/** Stored cancelled with nothing paid in all, and sent so to the back office; returns the stored order. */
	static LMBCommande assertCancelled(LMBCommande commande) throws InterruptedException {
		LMBCommande saved = UIFront.getById(new LMBSimpleSelectById<>(LMBCommande.class, commande.getKeyValue()));
		assertEquals(LMBCommande.CmdStatus.annulee, saved.getStatut());
		DocsFixture.assertAmount("0", saved.getReglements().getPaidValue());
		List<BackOfficeServer.Canal> canaux = BackOfficeServer.getRunning().getCanaux();
		BackOfficeServer.Canal canal = canaux.get(canaux.size() - 1);
		for (long end = System.currentTimeMillis() + 120000; canal.getReceivedMessagesJson().stream().noneMatch(m -> m.contains("caisse_commande.update")
				&& m.contains(saved.getDataAsString("uuid_lm")) && m.contains("\"commande_statut\":\"annulee\"")); StartDriver.settle(500)) {
			assertTrue("the back office got the order cancelled", System.currentTimeMillis() < end);
		}
		return saved;
	}

	/** As stored: in progress, delivered home to Lyon, with what was paid on it; returns the stored order. */
	static LMBCommande assertInProgressDeliveredHome(LMBCommande commande, String paid) {
		LMBCommande saved = UIFront.getById(new LMBSimpleSelectById<>(LMBCommande.class, commande.getKeyValue()));
		assertEquals(LMBCommande.CmdStatus.encours, saved.getStatut());
		assertEquals(BackOfficeData.LIVRAISON_DOMICILE, saved.getIdLivraisonMode());
		assertEquals("Lyon", saved.getLivraisonVille());
		DocsFixture.assertAmount(paid, saved.getReglements().getPaidValue());
		return saved;
	}
}
