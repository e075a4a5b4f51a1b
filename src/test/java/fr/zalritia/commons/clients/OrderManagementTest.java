package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.gestion_commandes.GestionCommandeClickNCollectActivity;

/** Job 46: order management. It rests on the licence feature cdc.gestion_cdc_enregistrement, which the free tier doesn't give. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagementTest {

	/** A pickup order received from the back office is in the list, yet the header badge (polled by LMBTabletActivity) counts nothing: no order licence. */
	@Test
	public void freeTierCountsNoOrdersToHandle() {
		DocsFixture.liteCompany();
		RoverCashVariableInstance.TRAITER_COMMANDES_A_EMPORTER.set(true);
		android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
		db.execSQL("INSERT INTO livraison_modes (type, lib) VALUES (?, ?)", new Object[]{LMBModeLivraison.ModeLivraisonType.enlevement.name(), "Retrait magasin"});
		db.execSQL("INSERT INTO commandes (ref_commande, commande_statut, id_stock_depart, id_livraison_mode) VALUES (?, ?, ?, (SELECT MAX(id_livraison_mode) FROM livraison_modes))",
				new Object[]{"CDC-1", LMBCommande.CmdStatus.enattente.name(), RoverCashVariableInstance.DEFAULT_STOCK_ID.get()});

		assertEquals(1, GestionCommandeClickNCollectActivity.getCommandes(LMBModeLivraison.ModeLivraisonType.enlevement).size());
		assertFalse(LMBLicencesFonctionnalites.gestionCommande());
		assertEquals(0, GestionCommandeClickNCollectActivity.getNbCommandesMagasin());
	}

	/** A delivery note (BLC) made from the basket is not validated without the customer's signature. */
	@Test
	public void deliveryNoteNeedsASignature() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		new RCPanierOptionsManager.OptionTranformBlc() {
			@Override
			protected void onDocTransform() {
			}
		}.onClick(DocsFixture.activity());
		LMDocument blc = DocHolder.getInstance().getCurrentDoc();
		assertTrue(blc instanceof LMBBlc);

		boolean[] signature = {false};
		boolean[] validated = {false};
		new DocValidationProcess(DocsFixture.activity(), blc, new DocValidationProcess.OnDocValidation() {
			@Override
			public void onRequestSignature(LMDocument doc) {
				signature[0] = true;
			}

			@Override
			public void onDocValidated(LMDocument doc) {
				validated[0] = true;
			}
		}, DocValidationProcess.DocIntention.VALIDATION, false, false);
		DocsFixture.settle();
		assertTrue(signature[0]);
		assertFalse(validated[0]);
	}

	/**
	 * With order management (licence feature set here): a pickup order the back office queues (an ESB "commande.update"
	 * message, in the shape the app writes its own orders) is counted and listed on the click & collect screen; "Livrer"
	 * on the unpaid order opens the checkout; once paid, the order is delivered (traitee) and sent back.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void pickupOrderFromTheBackOfficeIsPaidAndDelivered() throws Exception {
		LMBVente vente = DocsFixture.newBasket();
		fr.zalritia.core.CommonsCore.setTabletMode();
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_CDC_GESTION_CDC);
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		RoverCashVariableInstance.TRAITER_COMMANDES_A_EMPORTER.set(true);
		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(true);
		android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
		db.execSQL("INSERT INTO livraison_modes (type, lib) VALUES (?, ?)", new Object[]{LMBModeLivraison.ModeLivraisonType.enlevement.name(), "Retrait magasin"});
		long retrait = fr.zalritia.core.database.QueryExecutor.rawSelectLong("SELECT MAX(id_livraison_mode) FROM livraison_modes");

		// The order as the back office sends it: the app's own order JSON (getParams), a new uuid, pickup, in progress
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		new RCPanierOptionsManager.OptionTranformCmd() {
			@Override
			protected void onDocTransform() {
			}
		}.onClick(DocsFixture.activity());
		LMBCommande modele = (LMBCommande) DocHolder.getInstance().getCurrentDoc();
		org.json.JSONObject contenu = new org.json.JSONObject(modele.getParams());
		org.json.JSONArray lignes = contenu.getJSONArray("contenu");
		for (int i = 0; i < lignes.length(); i++) {
			lignes.getJSONObject(i).remove("id_commande_contenu");
			lignes.getJSONObject(i).remove("id_commande");
		}
		contenu.remove("id_commande");
		contenu.put(modele.getUuidCol(), "bo-cdc-0001");
		contenu.put("commande_statut", LMBCommande.CmdStatus.encours.name());
		contenu.put("id_livraison_mode", retrait);
		contenu.put("id_stock", RoverCashVariableInstance.DEFAULT_STOCK_ID.get());
		DocHolder.getInstance().clearCurrentDoc();
		fr.zalritia.core.connecteurs.esb2.event.EventDispacher.getInstance().dispachEvents(java.util.List.of(
				new fr.zalritia.core.connecteurs.esb2.LMBMessage(contenu, "commande.update", 900L, false)));
		DocsFixture.settle();

		assertEquals(1, GestionCommandeClickNCollectActivity.getNbCommandesMagasin());
		LMBCommande recue = GestionCommandeClickNCollectActivity.getCommandes(LMBModeLivraison.ModeLivraisonType.enlevement).get(0);
		assertEquals("bo-cdc-0001", recue.getLmUuid());

		android.content.Intent open = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), GestionCommandeClickNCollectActivity.class)
				.putExtra(GestionCommandeClickNCollectActivity.MODE_LIVRAISON, LMBModeLivraison.ModeLivraisonType.enlevement.name());
		GestionCommandeClickNCollectActivity screen = org.robolectric.Robolectric.buildActivity(GestionCommandeClickNCollectActivity.class, open).setup().get();
		DocsFixture.settle();
		screen.onSelected(recue);
		screen.findViewById(fr.zalritia.commons.R.id.detail_commande_fragment_deliver_button).performClick();
		DocsFixture.settle();
		android.content.Intent checkout = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertTrue("unpaid: the checkout opens", checkout != null);
		LMDocument aPayer = DocHolder.getInstance().getCurrentDoc();
		assertEquals("bo-cdc-0001", aPayer.getLmUuid());
		DocsFixture.assertAmount("24.00", aPayer.getMontantTTC());

		new fr.zalritia.commons.popup.payments.PaymentAddedListener(null, aPayer) {
		}.onPaymentAdded(new fr.zalritia.core.model.payment.reglements.ReglementEspeces(fr.zalritia.core.model.payment.ReglementMode.getEspecesEntrant(), aPayer.getToPayValue()), false);
		aPayer.doSaveOrUpdate(true);
		org.robolectric.Shadows.shadowOf(screen).receiveResult(checkout, 778, null);
		DocsFixture.settle();

		LMBCommande livree = fr.zalritia.core.database.UIFront.getByUuid(LMBCommande.class, "bo-cdc-0001");
		assertEquals(LMBCommande.CmdStatus.traitee, livree.getStatut());
		assertEquals(0, GestionCommandeClickNCollectActivity.getNbCommandesMagasin());
	}
}
