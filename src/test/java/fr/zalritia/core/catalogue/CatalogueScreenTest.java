/*
 * Drives the tablet catalogue activity in a landscape 1280×800 configuration over a fresh lite
 * company with an active seller as the current one. An empty catalogue shows the no-article view,
 * a search for "gomme" lists two of three articles, and taps in the category list select a
 * grandchild category. One test skips the screen and counts the articles matched by
 * NewestArticleFilter's SQL. settle idles the main looper repeatedly so loading posted back to the
 * UI thread finishes before any assertion.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.articles.NewestArticleFilter;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.catalogue.CatalogueActivity;

/** The tablet catalogue screen (menu "Catalogue"): empty catalogue, then a text search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogueScreenTest {

	/**
	 * Picasso's singleton can be set only once per JVM, since a second setSingletonInstance
	 * throws, so this flag stays across tests.
	 */
	private static boolean picasso;

	@Before
	public void setUp() {
		// What Picasso's PicassoProvider does at start; under Robolectric its static context stays unset here.
		if (!picasso) {
			Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
			picasso = true;
		}
		CatalogueFixture.liteCompany();
		// The first active seller in the vendeurs table becomes the current seller for the screens
		// opened below.
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
	}

	/**
	 * Twenty rounds of idling plus a 25 ms sleep, about half a second, give background work time
	 * to post its results back to the main thread.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
	}

	@Test
	public void emptyCatalogueShowsTheNoArticleView() throws Exception {
		CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.catalogue_view_no_article).getVisibility());
	}

	/** The "Nouveautés" filter keeps an article whose availability starts today, and not one available since 2000. */
	@Test
	public void newestFilterKeepsAnArticleAvailableSinceToday() {
		LMBArticle neuf = CatalogueFixture.article("Agenda", "3000000000134", "9.00");
		LMBArticle ancien = CatalogueFixture.article("Calendrier", "3000000000141", "5.00");
		// Today's timestamp in the same yyyy-MM-dd HH:mm:ss form written to date_debut_dispo.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE).format(new java.util.Date());
		android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
		// The dates are written by plain SQL, so only the filter's own SQL decides the count.
		db.execSQL("UPDATE articles SET date_debut_dispo = ? WHERE id_article = ?", new Object[]{today, neuf.getKeyValue()});
		db.execSQL("UPDATE articles SET date_debut_dispo = '2000-01-01 00:00:00' WHERE id_article = ?", new Object[]{ancien.getKeyValue()});

		// With argument 7, only the article dated today is counted, so the count is 1.
		assertEquals(1, QueryExecutor.getCountOf("articles", new NewestArticleFilter(7).generateSqlitePart()));
	}

	@Test
	public void searchListsOnlyTheMatchingArticles() throws Exception {
		// Two of the three names contain "gomme" in another case, so the expected count of 2 also
		// shows the search ignores case.
		LMBCategArticle papeterie = CatalogueFixture.categorie("Papeterie", 0L);
		CatalogueFixture.article("Gomme blanche", "3000000000103", "0.80", papeterie);
		CatalogueFixture.article("Gomme mie de pain", "3000000000110", "1.20", papeterie);
		CatalogueFixture.article("Crayon HB", "3000000000127", "0.50", papeterie);
		CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
		settle();
		EditText search = activity.findViewById(R.id.catalogue_edt_search_bar);
		search.setText("gomme");
		// Sending IME_ACTION_DONE runs the search as the keyboard's done key would.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		GridView grid = activity.findViewById(R.id.catalogue_gridview_articles);
		assertEquals(View.GONE, activity.findViewById(R.id.catalogue_view_no_article).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
	}

	/**
	 * Categories list, Papeterie > Crayons > Couleur: Papeterie opened by its name, Crayons by its arrow, then a tap on
	 * Couleur's name selects Couleur (bold), which stays listed.
	 */
	@Test
	public void tappingAGrandchildOfTheOpenCategorySelectsIt() throws Exception {
		// A three-level tree, each category saved with the previous one's key as parent.
		LMBCategArticle papeterie = CatalogueFixture.categorie("Papeterie", 0L);
		LMBCategArticle crayons = CatalogueFixture.categorie("Crayons", papeterie.getKeyValue());
		LMBCategArticle couleur = CatalogueFixture.categorie("Couleur", crayons.getKeyValue());
		CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
		settle();
		android.widget.ListView list = activity.findViewById(R.id.catalogue_list_cata);
		// Papeterie is opened by tapping its name and Crayons by its expand arrow, which shows
		// Couleur.
		tap(list, papeterie, R.id.txt_categ);
		tap(list, crayons, R.id.moreOrLess);
		tap(list, couleur, R.id.txt_categ);
		// The row is rendered afresh through the adapter; row() throws if Couleur is no longer
		// listed, so this checks it stays visible and is shown in bold.
		android.widget.TextView lib = list.getAdapter().getView(row(list, couleur), null, list).findViewById(R.id.txt_categ);
		assertEquals(android.graphics.Typeface.BOLD, lib.getTypeface().getStyle());
	}

	/**
	 * Linear search of the adapter by category key; an AssertionError naming the category is
	 * thrown when it is absent.
	 */
	private static int row(android.widget.ListView list, LMBCategArticle categ) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((LMBCategArticle) list.getAdapter().getItem(i)).getKeyValue() == categ.getKeyValue()) return i;
		}
		throw new AssertionError(categ.getLibelle() + " is not listed");
	}

	/**
	 * Builds the category's row through the adapter with no recycled view, clicks its child with
	 * the given id, then lets the list update.
	 */
	private static void tap(android.widget.ListView list, LMBCategArticle categ, int id) throws InterruptedException {
		list.getAdapter().getView(row(list, categ), null, list).findViewById(id).performClick();
		settle();
	}
}
