/*
 * Checks how RoverCashConfig keeps the articles_favoris table, with rows read straight from the
 * table, ordered by ordre. addFavoris appends with the next ordre and refuses an article already
 * present, replaceListFavoris numbers a given list from 1, and deleteFavoris removes one article
 * without renumbering the rest. The last test walks the screens: the RCPreferencesPanier line,
 * then RCConfigFavorisActivity, then RCAjoutProduitActivity. Each next activity is built from the
 * intent Robolectric recorded, and the test expects the picked article to be appended after the
 * existing favourites.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCAjoutProduitActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigFavorisActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences.RCPreferencesPanier;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.articles.LMBArticle;

/** Favourite articles (article sheet star, favourites grid of Preferences > Panier). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Three fresh articles made in setUp for each test; only their keys are compared against the
	 * table.
	 */
	private LMBArticle cafe, the, chocolat;

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		cafe = CatalogueFixture.article("Café", "3000000000011", "1.50");
		the = CatalogueFixture.article("Thé", "3000000000028", "2.00");
		chocolat = CatalogueFixture.article("Chocolat", "3000000000035", "2.50");
	}

	/**
	 * Each entry is {id_article, ordre}; rowid breaks ties in ordre so equal orders keep insertion
	 * order, and try-with-resources closes the cursor.
	 */
	private static List<long[]> rows() {
		List<long[]> rows = new ArrayList<>();
		try (Cursor c = DatabaseMaster.getInstance().getDatabase().rawQuery("SELECT id_article, ordre FROM articles_favoris ORDER BY ordre, rowid", null)) {
			while (c.moveToNext()) rows.add(new long[]{c.getLong(0), c.getLong(1)});
		}
		return rows;
	}

	@Test
	public void starOnTheArticleSheetAppendsAtTheEndOfTheGrid() {
		// Both adds must report success.
		assertTrue(RoverCashConfig.addFavoris(cafe));
		assertTrue(RoverCashConfig.addFavoris(the));
		List<long[]> rows = rows();
		assertEquals(2, rows.size());
		// Worked case: Café added first gets ordre 1, and Thé added next gets 2.
		assertEquals(cafe.getKeyValue(), rows.get(0)[0]);
		assertEquals(1, rows.get(0)[1]);
		assertEquals(the.getKeyValue(), rows.get(1)[0]);
		assertEquals("a new favourite goes after the last one", 2, rows.get(1)[1]);
	}

	@Test
	public void anArticleIsFavouriteOnlyOnce() {
		assertTrue(RoverCashConfig.addFavoris(cafe));
		// The second add of the same article returns false and leaves the table with one row.
		assertFalse(RoverCashConfig.addFavoris(cafe));
		assertEquals(1, rows().size());
	}

	@Test
	public void gridReorderRenumbersAndUnstarRemovesOnlyThatArticle() {
		// Chocolat, Café, Thé get ordre 1, 2, 3 from their list positions.
		RoverCashConfig.replaceListFavoris(Arrays.asList(chocolat, cafe, the));
		assertTrue(RoverCashConfig.deleteFavoris(cafe));
		// Deleting an article that is no longer stored reports false.
		assertFalse("not a favourite any more", RoverCashConfig.deleteFavoris(cafe));
		List<long[]> rows = rows();
		assertEquals(2, rows.size());
		assertEquals(chocolat.getKeyValue(), rows.get(0)[0]);
		assertEquals(1, rows.get(0)[1]);
		assertEquals(the.getKeyValue(), rows.get(1)[0]);
		// Thé keeps ordre 3 after Café's removal: the gap at 2 is not closed.
		assertEquals(3, rows.get(1)[1]);
	}

	/**
	 * Depth-first search returning the first TextView whose text equals lib exactly, or null when
	 * no descendant matches.
	 */
	private static View lineOf(View v, String lib) {
		if (v instanceof TextView && lib.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = lineOf(((ViewGroup) v).getChildAt(i), lib);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Préférences > Panier holds the favourites line; its button opens the editor on the grid of favourites. Its add
	 * button opens the article picker: an article ticked there and added goes after the favourites, which keep their order.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void basketPreferencesOpenTheFavouritesEditor() throws Exception {
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		// Thé is put before Café on purpose, so the final check shows the stored order is kept
		// rather than re-sorted.
		RoverCashConfig.replaceListFavoris(Arrays.asList(the, cafe));
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View panier = new RCPreferencesPanier(config, null, 1).getView();
		View lib = lineOf(panier, config.getString(R.string.articles_favoris));
		assertTrue("favourites line in Préférences > Panier", lib != null);
		((View) lib.getParent()).findViewById(R.id.config_button_edt).performClick();

		// getNextStartedActivity takes the recorded intent, and the editor is built from it so it
		// receives the same extras.
		Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RCConfigFavorisActivity.class.getName(), started.getComponent().getClassName());
		RCConfigFavorisActivity editor = Robolectric.buildActivity(RCConfigFavorisActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		RecyclerView grid = editor.findViewById(R.id.grid_articles_config_favoris);
		assertEquals(2, grid.getAdapter().getItemCount());

		// Sirop is created only after the editor has opened, so it exists when the picker loads,
		// and the fixture is given a Boissons category for it.
		LMBArticle sirop = CatalogueFixture.article("Sirop", "3000000000042", "1.00", CatalogueFixture.categorie("Boissons", 0L));
		editor.findViewById(R.id.add_articles_config_favoris).performClick();
		started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RCAjoutProduitActivity picker = Robolectric.buildActivity(RCAjoutProduitActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		GridView articles = picker.findViewById(R.id.fragment_menu_creation_grid_articles);
		// More than one column shows the picker lays articles out as a grid.
		assertTrue("articles side by side", articles.getNumColumns() > 1);
		for (int i = 0; i < articles.getAdapter().getCount(); i++) {
			View tile = articles.getAdapter().getView(i, null, articles);
			// Every tile whose views contain the label "Sirop" is clicked to tick it.
			if (lineOf(tile, "Sirop") != null) tile.performClick();
		}
		picker.findViewById(R.id.fragment_menu_creation_btn_add_to_menu).performClick();
		List<long[]> rows = rows();
		// Expected order: the two existing favourites in their stored order, then the picked
		// article at the end.
		assertEquals(Arrays.asList(the.getKeyValue(), cafe.getKeyValue(), sirop.getKeyValue()),
				Arrays.asList(rows.get(0)[0], rows.get(1)[0], rows.get(2)[0]));
	}
}
