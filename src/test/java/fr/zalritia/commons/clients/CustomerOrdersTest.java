package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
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
	 * From the start on the tablet: the coffee sold to Sophie Bernard made an order, "Suivant" opens the order cycle
	 * with the back office's delivery modes; "Suivant" before a mode is chosen is refused, then home delivery to her
	 * address; a deposit of 1.00 € on the 1.50 € ("Encaisser un acompte") is what the payment asks for and the cash
	 * popup offers; once paid the cycle goes on to "Terminer": the order is in progress, delivered home, with its
	 * deposit, and 0.50 € still due.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void orderGoesThroughItsCycleWithADeliveryModeAndADeposit() throws Exception {
		Activity home = DocsFixture.home();
		PayFixture.tap(home, "Café expresso");
		PayFixture.attach(home, UIFront.getByUuid(LMBClient.class, BackOfficeData.UUID_SOPHIE));
		PayFixture.tap(home, "Options");
		PayFixture.tap(home, "Transformer en commande");
		LMBCommande commande = (LMBCommande) DocHolder.getInstance().getCurrentDoc();
		PayFixture.tap(home, "Suivant");
		Activity cycle = PayFixture.next();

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
