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
}
