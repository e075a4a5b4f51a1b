package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.rovercash.StartDriver;

/** Quotes. Quote management is a licence feature (devis.gestion_devis_enregistrement) that the free tier doesn't give: the tablet menu hides "Gestion des devis". */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

	@Test
	public void freeTierRefusesQuoteManagement() {
		DocsFixture.liteCompany();
		// The feature row exists and stays locked: the refusal comes from the licence, not from a missing row.
		assertEquals(1, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM licences_fonctionnalites WHERE ref_licence_fonctionnalite = '"
				+ LMBLicencesFonctionnalites.REF_DEVIS_GESTION_DEVIS + "'"));
		assertFalse(LMBLicencesFonctionnalites.gestionDevis());
	}

	/**
	 * With quote management (licence feature set here): the basket's "Transformer en devis" makes a quote of its lines,
	 * "Devis prêt" saves it for its customer, the quote's "Imprimer" prints it on the favourite printer, and
	 * "Générer une vente" turns it into a sale with the same lines.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void quoteMadeSavedPrintedAndTurnedIntoASale() {
		fr.zalritia.core.model.document.LMBVente vente = DocsFixture.newBasket();
		fr.zalritia.core.CommonsCore.setTabletMode(); // as the start does on a tablet
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_DEVIS_GESTION_DEVIS);
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		DocsFixture.epsonPrinter();
		DocsFixture.add(vente, DocsFixture.article("Table", "120.00", "20"), 1);
		DocsFixture.add(vente, DocsFixture.article("Chaise", "45.00", "20"), 4);
		android.app.Activity activity = DocsFixture.activity();
		fr.zalritia.core.model.clients.LMBClient client = DocsFixture.client("Durand", "Jeanne");
		fr.zalritia.commons.utils.ListenerUtils.setClientForCurrentVente(activity, client, new fr.zalritia.commons.utils.ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(fr.zalritia.core.model.document.LMDocument.ResultSetClient error) {
			}
		});
		DocsFixture.settle();

		fr.zalritia.commons.activities.panier.PanierOptionsManager.OptionTransformDevis transform = new fr.zalritia.commons.activities.panier.PanierOptionsManager.OptionTransformDevis() {
			@Override
			protected void setDocTypeDevis() {
				fr.zalritia.core.holder.DocHolder.getInstance().setCurrentDocType(fr.zalritia.rovercash.RCDocHolder.RCDocTypes.devis);
			}

			@Override
			protected void onDocTransform() {
			}
		};
		org.junit.Assert.assertTrue(transform.mustBeDisplayed());
		transform.onClick(activity);
		fr.zalritia.core.holder.DocHolder holder = fr.zalritia.core.holder.DocHolder.getInstance();
		org.junit.Assert.assertTrue(holder.isDevis());
		fr.zalritia.core.model.document.LMBDevis devis = (fr.zalritia.core.model.document.LMBDevis) holder.getCurrentDoc();
		assertEquals(2, devis.getContentList().size());
		DocsFixture.assertAmount("300.00", devis.getMontantTTC());

		// "Devis prêt" (AccueilPanierFragment.onClickDevisPret)
		devis.setValidated();
		assertEquals(1, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM " + devis.getSQLTable() + " WHERE " + devis.getKeyName() + " = " + devis.getKeyValue()));

		int before = com.epson.eposprint.Print.getPrinted().size();
		new fr.zalritia.commons.activities.panier.DevisOptionsManager.OptionImprimerDevis() {
			@Override
			protected void refresh() {
			}
		}.onClick(activity);
		DocsFixture.settle();
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		org.junit.Assert.assertNotNull("print popup", popup);
		popup.findViewById(fr.zalritia.commons.R.id.validate).performClick();
		java.util.List<String> printed = DocsFixture.printedSince(before);
		org.junit.Assert.assertTrue(printed.toString(), DocsFixture.anyContains(printed, "Chaise"));

		new fr.zalritia.commons.activities.panier.DevisOptionsManager.OptionGenererVente() {
			@Override
			protected void refresh() {
			}
		}.onClick(activity);
		fr.zalritia.core.model.document.LMDocument sale = holder.getCurrentDoc();
		org.junit.Assert.assertTrue(sale instanceof fr.zalritia.core.model.document.LMBVente);
		assertEquals(2, sale.getContentList().size());
		DocsFixture.assertAmount("300.00", sale.getMontantTTC());
	}

	/** From the start with quote management: the home basket's option "Transformer en devis" heads the home with the quote's name and number. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void quoteFromTheHomeBasketIsNamedInTheHeader() throws Exception {
		android.app.Activity home = DocsFixture.home();
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_DEVIS_GESTION_DEVIS);
		Fonctionnalites.clearAll();
		for (String step : new String[] {"Café expresso", "Options", "Transformer en devis"}) {
			DocsFixture.tap(home.getWindow().getDecorView(), step);
		}
		assertTrue(StartDriver.texts(home.getWindow().getDecorView()).toString(), StartDriver.texts(home.getWindow().getDecorView()).contains("DEVIS 00001 - "));
	}
}
