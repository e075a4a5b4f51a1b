/*
 * Checks archiving and restoring an article against a lite company that setUp rebuilds before each
 * test. Archiving sets the stored statut_dispo to 0, zeroes the stock, empties the favourites
 * table and hides the article from barcode search, and restoring brings both flag and search back.
 * Archiving the parent of a variant group also archives a child sharing its group id, while an
 * unrelated article stays available. The last test drives the tablet edition screen to rename a
 * parent, confirms propagation in the dialog, then reads both rows back with raw SQL.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.articleEdition.RCArticleEditionActivity;

/**
 * Deleting (archiving) and restoring an article, as ArticleEditionWindow's delete button does, and saving a parent
 * article there with its changes passed on to its variants.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleArchiveTest {

	/**
	 * Each test starts from a freshly configured lite company, so holder singletons carrying a
	 * previous test's values are cleared first.
	 */
	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	/**
	 * Reads the stored flag straight from the articles table, so the assertions see what the
	 * delete wrote rather than the object's fields; the fallback -9 is neither 0 nor 1 and so can
	 * satisfy none of them.
	 */
	private static int statutDispo(LMBArticle a) {
		return GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT statut_dispo FROM articles WHERE id_article = " + a.getKeyValue()), -9);
	}

	@Test
	public void deletedArticleLeavesSearchStockAndFavouritesAndComesBackWhenRestored() {
		LMBArticle gomme = CatalogueFixture.article("Gomme", "3000000000066", "0.80");
		gomme.setStock(new BigDecimal("6"));
		// Marked as a favourite so that the empty articles_favoris count after the delete shows
		// the delete removed it.
		RoverCashConfig.addFavoris(gomme);

		gomme.deleteArticle();

		assertEquals(0, statutDispo(gomme));
		// Reloaded through UIFront so the archived state is checked as persisted, not only on the
		// instance that was deleted.
		assertTrue(((LMBArticle) UIFront.getById(LMBArticle.class, gomme.getKeyValue())).isArchived());
		assertEquals(0, BigDecimal.ZERO.compareTo(gomme.getStock()));
		assertEquals("0", String.valueOf(QueryExecutor.rawSelectValue("SELECT COUNT(*) FROM articles_favoris")));
		assertTrue("an archived article is not found at the till", LMBArticle.simpleSearchCodeBarre("3000000000066").isEmpty());

		// Restoring must undo both the flag and the barcode search exclusion checked above.
		gomme.desarchiveArticle();

		assertEquals(1, statutDispo(gomme));
		assertEquals(1, LMBArticle.simpleSearchCodeBarre("3000000000066").size());
	}

	@Test
	public void deletingAParentArchivesItsVariants() {
		LMBArticle tshirt = CatalogueFixture.article("T-shirt", "3000000000073", "10.00");
		LMBArticle tshirtM = CatalogueFixture.article("T-shirt M", "3000000000080", "10.00");
		LMBArticle autre = CatalogueFixture.article("Casquette", "3000000000097", "8.00");
		// Both share group id 77 and the Casquette does not, so the group is what the delete below
		// should follow.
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
		// The unrelated article keeps statut_dispo 1 and is not archived, so the delete stays
		// within the variant group.
		assertEquals(1, statutDispo(autre));
		assertFalse(((LMBArticle) UIFront.getById(LMBArticle.class, autre.getKeyValue())).isArchived());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void parentSavedWithPropagationRenamesItsVariants() throws Exception {
		// A seller logged in, as the screen's session check asks.
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		VendeurHolder.getInstance().setConnected(true);
		LMBCategArticle textile = CatalogueFixture.categorie("Textile", 0L);
		LMBArticle tshirt = CatalogueFixture.article("T-shirt", "3000000000073", "10.00", textile);
		LMBArticle tshirtM = CatalogueFixture.article("T-shirt M", "3000000000080", "10.00", textile);
		// The group is built on the parent with an empty JSON array of criteria and saved first,
		// since its key is needed by both articles below.
		LMBDeclinaisonGroupe groupe = new LMBDeclinaisonGroupe<>(tshirt);
		groupe.setData(LMBDeclinaisonGroupe.CRITERES_DECLINAISON, "[]");
		groupe.save();
		// The parent is linked through the group object and the child only through the group id
		// and child status; both saves come after, so the rows carry the links.
		tshirt.setParent(groupe);
		tshirtM.setData(LMBArticle.ID_DECLINAISON_GROUPE, groupe.getKeyValue());
		tshirtM.setData(LMBArticle.STATUT_DECLINAISON, LMBArticle.STATUT_CHILD);
		tshirt.save();
		tshirtM.save();

		Intent open = new Intent(RuntimeEnvironment.getApplication(), RCArticleEditionActivity.class).putExtra(ArticleEditionActivity.EXTRA_ID_ARTICLE, tshirt.getKeyValue());
		Activity edition = Robolectric.buildActivity(RCArticleEditionActivity.class, open).setup().get();
		// Lets the edition screen load the article before its name field is looked up by the text
		// "T-shirt".
		StartDriver.settle(1000);
		((EditText) StartDriver.find(edition.getWindow().getDecorView(), "T-shirt")).setText("Polo");
		edition.findViewById(R.id.save).performClick();
		StartDriver.settle(500);
		// The save raises a confirmation dialog; its yes button accepts passing the change on to
		// the variants.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
		StartDriver.settle(500);

		assertEquals("Polo", QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = " + tshirt.getKeyValue()));
		// The child row read by SQL shows "Polo" too, so the rename reached the variant and not
		// only the parent.
		assertEquals("Polo", QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = " + tshirtM.getKeyValue()));
	}
}
