package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.LMBClient;

/** Job 39: the customer directory's local search (LMBClientRechercheFragment builds its where clause with ClientSearchUtils). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDirectoryTest {

	private static List<String> search(String typed, ClientSearchUtils.DisponibilityParam disp) {
		String where = ClientSearchUtils.getClientSearchFilter(typed.trim(), disp).generateWhereClause();
		List<String> noms = new ArrayList<>();
		for (LMBClient c : UIFront.<LMBClient>getListOf(new LMBSimpleSelect<>(LMBClient.class, where))) {
			noms.add(c.getNom_complet());
		}
		Collections.sort(noms);
		return noms;
	}

	private static void seed() {
		DocsFixture.liteCompany();
		DocsFixture.client("Dupont", "Élodie");
		DocsFixture.client("Dupont", "Jean");
		DocsFixture.client("Martin", "Elodie");
	}

	/** Every typed word must match, accents don't matter. */
	@Test
	public void everyWordMustMatchWithoutAccents() {
		seed();
		assertEquals(List.of("Dupont Jean", "Dupont Élodie"), search("dupont", ClientSearchUtils.DisponibilityParam.ALL));
		assertEquals(List.of("Dupont Élodie"), search("  elodie   DUPONT ", ClientSearchUtils.DisponibilityParam.ALL));
		assertEquals(List.of("Dupont Élodie", "Martin Elodie"), search("Élodie", ClientSearchUtils.DisponibilityParam.ALL));
	}

	/** Archived customers are left out of the active list and are the only ones in the archive list. */
	@Test
	public void archivedCustomersAreSplitFromActiveOnes() {
		seed();
		LMBClient archive = DocsFixture.client("Durand", "Luc");
		archive.setActif(false);
		archive.save();

		assertEquals(List.of("Dupont Jean", "Dupont Élodie", "Martin Elodie"), search("", ClientSearchUtils.DisponibilityParam.DISPO));
		assertEquals(List.of("Durand Luc"), search("", ClientSearchUtils.DisponibilityParam.NON_DISPO));
		assertEquals(List.of("Durand Luc"), search("durand", ClientSearchUtils.DisponibilityParam.ALL));
	}
}
