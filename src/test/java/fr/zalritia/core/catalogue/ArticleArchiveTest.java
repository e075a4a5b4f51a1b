package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

/** Deleting (archiving) and restoring an article, as ArticleEditionWindow's delete button does. */
@RunWith(RobolectricTestRunner.class)
public class ArticleArchiveTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	private static int statutDispo(LMBArticle a) {
		return GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT statut_dispo FROM articles WHERE id_article = " + a.getKeyValue()), -9);
	}

	@Test
	public void deletedArticleLeavesSearchStockAndFavouritesAndComesBackWhenRestored() {
		LMBArticle gomme = CatalogueFixture.article("Gomme", "3000000000066", "0.80");
		gomme.setStock(new BigDecimal("6"));
		RoverCashConfig.addFavoris(gomme);

		gomme.deleteArticle();

		assertEquals(0, statutDispo(gomme));
		assertTrue(((LMBArticle) UIFront.getById(LMBArticle.class, gomme.getKeyValue())).isArchived());
		assertEquals(0, BigDecimal.ZERO.compareTo(gomme.getStock()));
		assertEquals("0", String.valueOf(QueryExecutor.rawSelectValue("SELECT COUNT(*) FROM articles_favoris")));
		assertTrue("an archived article is not found at the till", LMBArticle.simpleSearchCodeBarre("3000000000066").isEmpty());

		gomme.desarchiveArticle();

		assertEquals(1, statutDispo(gomme));
		assertEquals(1, LMBArticle.simpleSearchCodeBarre("3000000000066").size());
	}

	@Test
	public void deletingAParentArchivesItsVariants() {
		LMBArticle tshirt = CatalogueFixture.article("T-shirt", "3000000000073", "10.00");
		LMBArticle tshirtM = CatalogueFixture.article("T-shirt M", "3000000000080", "10.00");
		LMBArticle autre = CatalogueFixture.article("Casquette", "3000000000097", "8.00");
		for (LMBArticle a : new LMBArticle[]{tshirt, tshirtM}) {
			a.setData(LMBArticle.ID_DECLINAISON_GROUPE, 77);
		}
		tshirt.setData(LMBArticle.STATUT_DECLINAISON, LMBArticle.STATUT_PARENT);
		tshirtM.setData(LMBArticle.STATUT_DECLINAISON, LMBArticle.STATUT_CHILD);
		tshirt.save();
		tshirtM.save();

		tshirt.deleteArticle();

		assertEquals(0, statutDispo(tshirt));
		assertEquals(0, statutDispo(tshirtM));
		assertEquals(1, statutDispo(autre));
		assertFalse(((LMBArticle) UIFront.getById(LMBArticle.class, autre.getKeyValue())).isArchived());
	}
}
