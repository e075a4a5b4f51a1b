package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;
import fr.zalritia.core.printer.wrappers.EtiquetteArticleWrapper;

/**
 * Job 50: the article label that the label panel (LayoutImpressionEtiquetteArticle.printEtiquette) sends to the printer,
 * as the JSON document the printer services decode. No label printer can be set up in the free tier here, so the printing
 * itself is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleLabelTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void labelCarriesBarcodeReferenceLabelAndPrice() {
		LMBArticle gomme = CatalogueFixture.article("Gomme blanche", "3000000000134", "0.80");
		gomme.setData(LMBArticle.REFERENCE1, "GOM-01");
		gomme.save();
		// The label panel is opened from the article sheet, on the article read from the database.
		gomme = (LMBArticle) UIFront.getById(LMBArticle.class, gomme.getKeyValue());

		String label = new EtiquetteArticleWrapper(app, "3000000000134", gomme).getJsonWrapper(app).getFinalForm().toString();

		assertTrue(label.contains("3000000000134"));
		assertTrue(label.contains("GOM-01 Gomme blanche"));
		assertTrue(label, label.matches("(?s).*\"" + app.getString(R.string.pv_non_remise, "0[.,]96 [^\"]+") + "\".*"));
	}
}
