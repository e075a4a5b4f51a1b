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
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.articles.LMBArticle;

/** Job 52: favourite articles (article sheet star, favourites grid of Preferences > Panier). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private LMBArticle cafe, the, chocolat;

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		cafe = CatalogueFixture.article("Café", "3000000000011", "1.50");
		the = CatalogueFixture.article("Thé", "3000000000028", "2.00");
		chocolat = CatalogueFixture.article("Chocolat", "3000000000035", "2.50");
	}

	private static List<long[]> rows() {
		List<long[]> rows = new ArrayList<>();
		try (Cursor c = DatabaseMaster.getInstance().getDatabase().rawQuery("SELECT id_article, ordre FROM articles_favoris ORDER BY ordre, rowid", null)) {
			while (c.moveToNext()) rows.add(new long[]{c.getLong(0), c.getLong(1)});
		}
		return rows;
	}

	@Test
	public void starOnTheArticleSheetAppendsAtTheEndOfTheGrid() {
		assertTrue(RoverCashConfig.addFavoris(cafe));
		assertTrue(RoverCashConfig.addFavoris(the));
		List<long[]> rows = rows();
		assertEquals(2, rows.size());
		assertEquals(cafe.getKeyValue(), rows.get(0)[0]);
		assertEquals(1, rows.get(0)[1]);
		assertEquals(the.getKeyValue(), rows.get(1)[0]);
		assertEquals("a new favourite goes after the last one", 2, rows.get(1)[1]);
	}

	@Test
	public void anArticleIsFavouriteOnlyOnce() {
		assertTrue(RoverCashConfig.addFavoris(cafe));
		assertFalse(RoverCashConfig.addFavoris(cafe));
		assertEquals(1, rows().size());
	}

	@Test
	public void gridReorderRenumbersAndUnstarRemovesOnlyThatArticle() {
		RoverCashConfig.replaceListFavoris(Arrays.asList(chocolat, cafe, the));
		assertTrue(RoverCashConfig.deleteFavoris(cafe));
		assertFalse("not a favourite any more", RoverCashConfig.deleteFavoris(cafe));
		List<long[]> rows = rows();
		assertEquals(2, rows.size());
		assertEquals(chocolat.getKeyValue(), rows.get(0)[0]);
		assertEquals(1, rows.get(0)[1]);
		assertEquals(the.getKeyValue(), rows.get(1)[0]);
		assertEquals(3, rows.get(1)[1]);
	}
}
