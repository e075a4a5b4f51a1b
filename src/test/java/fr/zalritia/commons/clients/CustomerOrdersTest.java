package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;

/** Job 45: the basket option "Transformer en commande" turns the sale into a customer order. */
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

	/**
	 * With order management (licence feature set here): the basket made an order for its customer goes through the
	 * order cycle (CycleDeCommande, as CycleDeCommandeActivity drives it): home delivery with its address, then a cash
	 * deposit; the order ends in progress, saved with its delivery and its deposit.
	 */
	@Test
	public void orderCycleWithHomeDeliveryAndADeposit() {
		LMBVente vente = DocsFixture.newBasket();
		fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(
				fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites.REF_CDC_GESTION_CDC);
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		DocsFixture.add(vente, DocsFixture.article("Canapé", "800.00", "20"), 1);
		android.app.Activity activity = DocsFixture.activity();
		fr.zalritia.commons.utils.ListenerUtils.setClientForCurrentVente(activity, DocsFixture.client("Durand", "Jeanne"), new fr.zalritia.commons.utils.ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(LMDocument.ResultSetClient error) {
			}
		});
		DocsFixture.settle();
		RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.set(true);
		option(new boolean[1]).onClick(activity);
		DocsFixture.settle();
		LMBCommande commande = (LMBCommande) DocHolder.getInstance().getCurrentDoc();
		fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO livraison_modes (type, lib) VALUES (?, ?)",
				new Object[]{fr.zalritia.core.model.document.LMBModeLivraison.ModeLivraisonType.livraison.name(), "Livraison à domicile"});
		fr.zalritia.core.model.document.LMBModeLivraison domicile = UIFront.getById(new LMBSimpleSelectById<>(fr.zalritia.core.model.document.LMBModeLivraison.class,
				fr.zalritia.core.database.QueryExecutor.rawSelectLong("SELECT MAX(id_livraison_mode) FROM livraison_modes")));

		java.util.List<String> steps = new java.util.ArrayList<>();
		fr.zalritia.core.model.document.CycleDeCommande cycle = new fr.zalritia.core.model.document.CycleDeCommande(commande, new fr.zalritia.core.model.document.CycleDeCommande.UICycleDeCommande() {
			public void onErrorDejaEnCours() { steps.add("deja en cours"); }
			public void onClientNull() { steps.add("sans client"); }
			public void afficherModeLivraison() { steps.add("livraison"); }
			public void addArticleLivraison(LMBCommande c, fr.zalritia.core.model.articles.LMBArticle a, fr.zalritia.core.model.document.LMBAbstractDocument.RCResultAddArticleListener l) { steps.add("frais"); }
			public void afficherStockDepart() { steps.add("stock"); }
			public void afficherSignature() { steps.add("signature"); }
			public void afficherAcompte() { steps.add("acompte"); }
			public void afficherFin() { steps.add("fin"); }
		});
		cycle.start();
		assertEquals(java.util.List.of("livraison"), steps);
		fr.zalritia.core.model.document.CycleDeCommande.ModeLivraisonHolder livraison = new fr.zalritia.core.model.document.CycleDeCommande.ModeLivraisonHolder();
		livraison.modeLivraison = domicile;
		livraison.adresse = "3 rue des Lilas";
		livraison.codePostal = "69003";
		livraison.ville = "Lyon";
		assertEquals(java.util.List.of(), cycle.setModeLivraison(livraison));
		assertEquals("acompte", steps.get(steps.size() - 1));

		new fr.zalritia.commons.popup.payments.PaymentAddedListener(null, commande) {
		}.onPaymentAdded(new fr.zalritia.core.model.payment.reglements.ReglementEspeces(fr.zalritia.core.model.payment.ReglementMode.getEspecesEntrant(), new java.math.BigDecimal("200")), false);
		DocsFixture.settle();
		assertEquals("", cycle.checkAcompte());
		assertEquals("fin", steps.get(steps.size() - 1));

		LMBCommande saved = UIFront.getById(new LMBSimpleSelectById<>(LMBCommande.class, commande.getKeyValue()));
		assertEquals(LMBCommande.CmdStatus.encours, saved.getStatut());
		assertEquals(domicile.getKeyValue(), saved.getIdLivraisonMode());
		assertEquals("Lyon", saved.getLivraisonVille());
		DocsFixture.assertAmount("200", saved.getReglements().getPaidValue());
	}
}
