package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.LivraisonCommandePopup;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.gestion_commandes.GestionCommandeClickNCollectActivity;

/** Order management. It rests on the licence feature cdc.gestion_cdc_enregistrement, which the free tier doesn't give. */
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

	/** A basket of one Vin at 12.00 turned into a delivery note (BLC) by the basket option. */
	private static LMDocument deliveryNoteFromABasket() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		new RCPanierOptionsManager.OptionTranformBlc() {
			@Override
			protected void onDocTransform() {
			}
		}.onClick(DocsFixture.activity());
		LMDocument blc = DocHolder.getInstance().getCurrentDoc();
		assertTrue(blc instanceof LMBBlc);
		return blc;
	}

	/** A delivery note (BLC) made from the basket is not validated without the customer's signature. */
	@Test
	public void deliveryNoteNeedsASignature() {
		LMDocument blc = deliveryNoteFromABasket();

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

	/** A delivery note (BLC) made from the basket and part paid in cash still owes its total less that payment. */
	@Test
	public void partPaidDeliveryNoteOwesItsTotalLessThePayment() {
		LMDocument blc = deliveryNoteFromABasket();

		blc.getReglements().addReglement(new fr.zalritia.core.model.payment.reglements.ReglementEspeces(
				fr.zalritia.core.model.payment.ReglementMode.getEspecesEntrant(), new java.math.BigDecimal("5.00")));

		DocsFixture.assertAmount("7.00", blc.getToPayValue());
	}

	/** The delivery pop-up of an order (LivraisonCommandePopup, "Gérer la livraison") offers the active home delivery modes. */
	@Test
	public void deliveryPopupOffersTheActiveDeliveryModes() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO livraison_modes (type, lib, actif) VALUES (?, ?, 1)",
				new Object[]{LMBModeLivraison.ModeLivraisonType.livraison.name(), "Livraison à domicile"});
		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(true);
		new RCPanierOptionsManager.OptionTranformCmd() {
			@Override
			protected void onDocTransform() {
			}
		}.onClick(DocsFixture.activity());

		Activity popup = org.robolectric.Robolectric.buildActivity(LivraisonCommandePopup.class).setup().get();
		DocsFixture.settle();
		assertTrue(StartDriver.texts(popup.getWindow().getDecorView()).contains(popup.getString(R.string.adresse_livraison)));
	}

	/**
	 * From the start on the tablet, with order management (its licence feature set here): a click & collect order the
	 * back office queues shows in the home's badge; the badge opens the pickup orders, the order's row shows its lines
	 * to prepare, "Livrer" on the unpaid order opens the checkout, and once paid in cash the order is delivered.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void clickAndCollectOrderOpensFromTheHomeBadgeAndIsDelivered() throws Exception {
		Activity home = DocsFixture.home();
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_CDC_GESTION_CDC);
		receiveOrder("bo-cdc-0001");
		View badge = home.findViewById(R.id.layout_commandes_en_cours);
		// the badge's poll counts the orders every 30 s
		for (long end = System.currentTimeMillis() + 65000; !badge.isShown(); StartDriver.settle(200)) {
			assertTrue("the home's badge shows the order", System.currentTimeMillis() < end);
		}
		assertEquals("1", ((TextView) badge.findViewById(R.id.txt_qte_commandes_en_cours)).getText().toString());

		badge.performClick();
		Activity commandes = PayFixture.next();
		PayFixture.tap(commandes, "Réf. : 00001");
		assertTrue(StartDriver.texts(commandes.getWindow().getDecorView()).toString().contains("Confiture fraise 370g"));
		PayFixture.tap(commandes, "Livrer");
		Activity checkout = PayFixture.next();
		PayFixture.pay(checkout, "Espèces", popup -> {
		});
		PayFixture.backTo(commandes, checkout);

		assertEquals(LMBCommande.CmdStatus.traitee, ((LMBCommande) UIFront.getByUuid(LMBCommande.class, "bo-cdc-0001")).getStatut());
		assertEquals(0, GestionCommandeClickNCollectActivity.getNbCommandesMagasin());
	}

	/**
	 * The back office queues a click & collect order for Sophie Bernard (a commande.update message): two jars of jam,
	 * pickup at its shop; returns it once the app has pulled it (every 15 to 60 s).
	 */
	public static LMBCommande receiveOrder(String uuid) throws InterruptedException {
		BackOfficeServer bo = BackOfficeServer.getRunning();
		bo.queueMessage(bo.getCanaux().get(0).getIdConnecteur(), "commande.update", "{\"uuid_lm\":\"" + uuid + "\",\"commande_statut\":\"encours\","
				+ "\"client_uuid_lm\":\"" + BackOfficeData.UUID_SOPHIE + "\",\"id_livraison_mode\":" + BackOfficeData.LIVRAISON_RETRAIT
				+ ",\"id_stock\":1,\"livraison_id_magasin\":1,\"montant_ttc\":7.8,\"contenu\":[{\"type_of_line\":\"article\",\"id_article\":7,"
				+ "\"lib\":\"Confiture fraise 370g\",\"qte\":\"2\",\"pu_ttc\":\"3.90\",\"pu_ht\":\"3.70\",\"price_nb_decimales\":2,"
				+ "\"detail_taxes\":[{\"ref_taxe\":\"TVA5.5\",\"mt_taxe\":\"0.20\"}]}]}");
		for (long end = System.currentTimeMillis() + 240000; UIFront.getByUuid(LMBCommande.class, uuid) == null; StartDriver.settle(200)) {
			assertTrue("the order was not pulled", System.currentTimeMillis() < end);
		}
		StartDriver.settle(1000);
		return UIFront.getByUuid(LMBCommande.class, uuid);
	}
}
