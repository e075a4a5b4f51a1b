package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

/** Job 44: quotes. Quote management is a licence feature (devis.gestion_devis_enregistrement) that the free tier doesn't give: the tablet menu hides "Gestion des devis". */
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
}
