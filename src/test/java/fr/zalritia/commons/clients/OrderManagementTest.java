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
}
