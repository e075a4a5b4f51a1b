/*
 * Seeds a lite company with a few customers, then checks the local customer search in three ways:
 * the where clause ClientSearchUtils builds, run straight against the database; the split between
 * active and archived customers; and the tablet directory screen, by typing a search and tapping a
 * result. Each test calls seed first, because seed also sets up the company.
 */
package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;

/** The customer directory's local search (LMBClientRechercheFragment builds its where clause with ClientSearchUtils). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDirectoryTest {

	private static List<String> search(String typed, ClientSearchUtils.DisponibilityParam disp) {
		// The typed text is trimmed here, yet the padded search below still expects inner runs of
		// spaces to be handled by the filter itself.
		String where = ClientSearchUtils.getClientSearchFilter(typed.trim(), disp).generateWhereClause();
		List<String> noms = new ArrayList<>();
		for (LMBClient c : UIFront.<LMBClient>getListOf(new LMBSimpleSelect<>(LMBClient.class, where))) {
			noms.add(c.getNom_complet());
		}
		// Natural String order compares characters by their code, so "Dupont Élodie" sorts after
		// "Dupont Jean": É is above J. The expected lists follow that order.
		Collections.sort(noms);
		return noms;
	}

	/**
	 * Two customers share a surname and two share a first name, one spelled with an accent and one
	 * without, so each matching rule has a case that tells it apart.
	 */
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
		// Both words must match: only Dupont Élodie has both. Dupont Jean lacks elodie and Martin
		// Elodie lacks dupont.
		assertEquals(List.of("Dupont Élodie"), search("  elodie   DUPONT ", ClientSearchUtils.DisponibilityParam.ALL));
		assertEquals(List.of("Dupont Élodie", "Martin Elodie"), search("Élodie", ClientSearchUtils.DisponibilityParam.ALL));
	}

	/** Archived customers are left out of the active list and are the only ones in the archive list. */
	@Test
	public void archivedCustomersAreSplitFromActiveOnes() {
		seed();
		LMBClient archive = DocsFixture.client("Durand", "Luc");
		// The inactive flag is saved again, because the search reads the stored row.
		archive.setActif(false);
		archive.save();

		// With empty text, only the availability setting filters the result.
		assertEquals(List.of("Dupont Jean", "Dupont Élodie", "Martin Elodie"), search("", ClientSearchUtils.DisponibilityParam.DISPO));
		assertEquals(List.of("Durand Luc"), search("", ClientSearchUtils.DisponibilityParam.NON_DISPO));
		assertEquals(List.of("Durand Luc"), search("durand", ClientSearchUtils.DisponibilityParam.ALL));
	}

	/** The directory screen: a search lists the customers in a list that has a height; a customer tapped shows its data beside it. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void searchListsTheCustomersAndATappedOneIsShown() throws Exception {
		seed();
		Activity directory = Robolectric.buildActivity(ClientsActivity.class).setup().get();
		StartDriver.settle(1000);
		EditText search = directory.findViewById(R.id.layout_recherche_edit_search);
		search.setText("dupont");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StartDriver.settle(1000);

		ListView list = directory.findViewById(R.id.annuaire_recherche_liste_clients);
		// Two rows, one for each Dupont in seed.
		assertEquals(2, list.getChildCount());
		assertTrue("the list has a height", list.getHeight() > 100);
		// The name is read before the tap so the detail panel can be checked against it.
		String tapped = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.txt_nom_complet_client)).getText().toString();
		list.getChildAt(0).performClick();
		StartDriver.settle(1000);
		List<String> shown = StartDriver.texts(directory.findViewById(R.id.info_client_list_view));
		assertTrue(shown.toString(), shown.contains(tapped) && shown.contains(directory.getString(R.string.phone)));
	}
}
