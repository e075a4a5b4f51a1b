/*
 * Checks that categories created through CatalogueFixture.categorie are stored in
 * catalogue_categories as a nested-set tree, and that a brand added from the tablet configuration
 * screen shows up there. The first test reads the stored rows straight from the table through row
 * and col. It then compares depth, the left and right tree bounds and ordre_general between a
 * parent, its child and a sibling. The second test builds ConfigurationActivity, opens Catalogue,
 * climbs from the brand-list label to the row that holds "Configurer", and fills in the dialog
 * opened by the add-brand button.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.GetterUtil;

/** Categories made in Config > Catalogue (PopupManageCategArticle → LMBCategArticle.saveNewCateg + tree recalculation). */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Runs before each test, so every test starts from the fixture's lite company.
	 */
	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	/**
	 * Reads the persisted row rather than the model object, so the assertions see what was
	 * written; get(0) throws when no row has that key.
	 */
	private static HashMap<String, Object> row(LMBCategArticle c) {
		List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM catalogue_categories WHERE id_catalogue_categorie = " + c.getKeyValue());
		return rows.get(0);
	}

	/**
	 * -99 is the fallback value handed to GetterUtil.getInt when a column is read.
	 */
	private static int col(HashMap<String, Object> row, String name) {
		return GetterUtil.getInt(row.get(name), -99);
	}

	/**
	 * Worked case: if Papeterie had depth 0 and bounds 1..4, Gommes must have depth 1 and bounds
	 * strictly inside, such as 2..3, and Boissons must lie wholly before 1 or after 4.
	 */
	@Test
	public void subCategoriesNestInsideTheirParentsTree() throws Exception {
		// Papeterie and Boissons both get 0L as parent, which makes them the two siblings compared
		// below.
		LMBCategArticle papeterie = CatalogueFixture.categorie("Papeterie", 0L);
		LMBCategArticle gommes = CatalogueFixture.categorie("Gommes", papeterie.getKeyValue());
		LMBCategArticle boissons = CatalogueFixture.categorie("Boissons", 0L);

		HashMap<String, Object> p = row(papeterie), g = row(gommes), b = row(boissons);
		assertEquals(col(p, LMBCategArticle.PROFONDEUR) + 1, col(g, LMBCategArticle.PROFONDEUR));
		assertTrue("child inside parent", col(p, LMBCategArticle.ARBRE_GAUCHE) < col(g, LMBCategArticle.ARBRE_GAUCHE)
				&& col(g, LMBCategArticle.ARBRE_DROIT) < col(p, LMBCategArticle.ARBRE_DROIT));
		assertTrue("sibling outside", col(b, LMBCategArticle.ARBRE_GAUCHE) > col(p, LMBCategArticle.ARBRE_DROIT)
				|| col(b, LMBCategArticle.ARBRE_DROIT) < col(p, LMBCategArticle.ARBRE_GAUCHE));
		// ordered by label: Boissons before Papeterie
		assertTrue(col(b, LMBCategArticle.ORDRE_GENERAL) < col(p, LMBCategArticle.ORDRE_GENERAL));
		// The flag may read back as "1" or as a boolean true, and mapping "true" to "1" lets
		// either form pass.
		assertEquals("1", String.valueOf(p.get(LMBCategArticle.ACTIF)).replace("true", "1"));
	}

	/** Config > Catalogue > Liste des marques: its "Ajouter une marque" (the window's button) adds a brand, shown as a row. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void brandAddedFromTheCatalogueConfigurationIsListed() {
		// The screen is opened as the first active seller; get(0) throws if no seller is active.
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		// Tablet mode is set before the activity is built, so the activity is built with it
		// already on.
		CommonsCore.setTabletMode();
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		CatalogueFixture.tap(StartDriver.find(decor, "Catalogue"));
		// From the label, the loop climbs parent by parent until a view holding "Configurer" is
		// found; if none holds it, the cast of the decor view's non-View parent throws.
		View line = StartDriver.find(decor, activity.getString(R.string.config_catalogue_liste_marques));
		while (StartDriver.find(line, "Configurer") == null) line = (View) line.getParent();
		CatalogueFixture.tap(StartDriver.find(line, "Configurer"));

		CatalogueFixture.tap(StartDriver.find(decor, activity.getString(R.string.config_add_marque)));
		// The latest dialog is the popup opened by the add-brand button just tapped.
		View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) popup.findViewById(R.id.popup_gestion_config_edit_lib)).setText("Maison Lenoir");
		CatalogueFixture.tap(popup.findViewById(R.id.btn_enregistrer));

		// The brand only counts as listed if its label is found anywhere in the activity window
		// after saving.
		assertNotNull(StartDriver.find(decor, "Maison Lenoir"));
	}

}
